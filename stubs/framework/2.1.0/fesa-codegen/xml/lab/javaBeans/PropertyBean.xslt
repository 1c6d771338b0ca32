<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the Java bean of the property propertyName. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="JavaTypes.xsl"/>
	<xsl:output method="text"/>
	<xsl:param name="propertyName"/>

	<xsl:template match="/">package <xsl:value-of select="$package"/>.bean;

/** Value of the property <xsl:value-of select="$propertyName"/> of <xsl:value-of select="$class"/>. */
public class <xsl:value-of select="$propertyName"/>Bean {
<xsl:for-each select="/equipment-model/interface/*/*/property[@name = $propertyName]/data-field-ref">
<xsl:variable name="type"><xsl:call-template name="java-type"><xsl:with-param name="field" select="@field-name-ref"/></xsl:call-template></xsl:variable>
<xsl:variable name="suffix" select="concat(translate(substring(@field-name-ref, 1, 1), 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ'), substring(@field-name-ref, 2))"/>
    private <xsl:value-of select="concat($type, ' ', @field-name-ref)"/>;

    public <xsl:value-of select="concat($type, ' get', $suffix)"/>() {
        return <xsl:value-of select="@field-name-ref"/>;
    }

    public void set<xsl:value-of select="concat($suffix, '(', $type, ' value')"/>) {
        this.<xsl:value-of select="@field-name-ref"/> = value;
    }
</xsl:for-each>}
</xsl:template>
</xsl:stylesheet>
