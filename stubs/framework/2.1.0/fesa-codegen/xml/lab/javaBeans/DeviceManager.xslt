<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the device manager of a class's test client; it holds
     the last value of each property of a device. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="JavaTypes.xsl"/>
	<xsl:output method="text"/>

	<xsl:template match="/">package <xsl:value-of select="$package"/>.dm.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the values of the properties of one <xsl:value-of select="$class"/> device. */
public class <xsl:value-of select="$class"/>DeviceManager {
    public static final String[] PROPERTIES = {<xsl:for-each select="/equipment-model/interface/*/*/property"> "<xsl:value-of select="@name"/>"<xsl:if test="position() != last()">,</xsl:if></xsl:for-each> };

    private final String device;
    private final Map&lt;String, Object&gt; values = new LinkedHashMap&lt;String, Object&gt;();

    public <xsl:value-of select="$class"/>DeviceManager(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public Object get(String property) {
        return values.get(property);
    }
}
</xsl:template>
</xsl:stylesheet>
