<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the adapter between the bean of the property
     propertyName and the name/value map a JAPC call carries. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="JavaTypes.xsl"/>
	<xsl:output method="text"/>
	<xsl:param name="propertyName"/>

	<xsl:template match="/">package <xsl:value-of select="$package"/>.adapters;

import <xsl:value-of select="concat($package, '.bean.', $propertyName)"/>Bean;
import java.util.LinkedHashMap;
import java.util.Map;

/** Converts the property <xsl:value-of select="$propertyName"/> of <xsl:value-of select="$class"/> into its value map. */
public class <xsl:value-of select="$propertyName"/>Adapter {
    public static final String PROPERTY = "<xsl:value-of select="$propertyName"/>";

    public Map&lt;String, Object&gt; toValue(<xsl:value-of select="$propertyName"/>Bean bean) {
        Map&lt;String, Object&gt; value = new LinkedHashMap&lt;String, Object&gt;();
<xsl:for-each select="/equipment-model/interface/*/*/property[@name = $propertyName]/data-field-ref">        value.put("<xsl:value-of select="@field-name-ref"/>", bean.get<xsl:value-of select="concat(translate(substring(@field-name-ref, 1, 1), 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ'), substring(@field-name-ref, 2))"/>());
</xsl:for-each>        return value;
    }
}
</xsl:template>
</xsl:stylesheet>
