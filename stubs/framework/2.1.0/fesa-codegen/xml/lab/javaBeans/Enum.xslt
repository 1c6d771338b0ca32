<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the Java enum of the custom enum type enumName. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="JavaTypes.xsl"/>
	<xsl:output method="text"/>
	<xsl:param name="enumName"/>

	<xsl:template match="/">package <xsl:value-of select="$package"/>.enums;

/** The enum <xsl:value-of select="$enumName"/> of <xsl:value-of select="$class"/>. */
public enum <xsl:value-of select="$enumName"/> {
<xsl:for-each select="/equipment-model/custom-types/enum[@name = $enumName]/item">    <xsl:value-of select="concat(@symbol, '(', @value, ')')"/><xsl:if test="position() != last()">,</xsl:if>
</xsl:for-each>    ;

    private final int value;

    <xsl:value-of select="$enumName"/>(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
</xsl:template>
</xsl:stylesheet>
