<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the entry class of a class's test client. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="JavaTypes.xsl"/>
	<xsl:output method="text"/>

	<xsl:template match="/">package <xsl:value-of select="$package"/>;

import <xsl:value-of select="$package"/>.dm.impl.<xsl:value-of select="$class"/>DeviceManager;

/** Test client of the FESA class <xsl:value-of select="$class"/>: lists the properties of a device. */
public class <xsl:value-of select="$class"/>Client {
    public static final String DEVICE_CLASS = "<xsl:value-of select="$class"/>";

    public static void main(String[] args) {
        <xsl:value-of select="$class"/>DeviceManager manager = new <xsl:value-of select="$class"/>DeviceManager(args.length > 0 ? args[0] : DEVICE_CLASS);
        for (String property : <xsl:value-of select="$class"/>DeviceManager.PROPERTIES) {
            System.out.println(manager.getDevice() + "/" + property);
        }
    }
}
</xsl:template>
</xsl:stylesheet>
