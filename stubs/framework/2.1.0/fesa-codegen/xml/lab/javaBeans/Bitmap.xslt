<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the Java constants of the bit enum bitmapName. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="JavaTypes.xsl"/>
	<xsl:output method="text"/>
	<xsl:param name="bitmapName"/>

	<xsl:template match="/">package <xsl:value-of select="$package"/>.bitmaps;

/** The bits of <xsl:value-of select="$bitmapName"/> of <xsl:value-of select="$class"/>. */
public final class <xsl:value-of select="$bitmapName"/> {
<xsl:for-each select="/equipment-model/custom-types/*[@name = $bitmapName]/item">    public static final int <xsl:value-of select="concat(@symbol, ' = ', @value)"/>;
</xsl:for-each>
    private <xsl:value-of select="$bitmapName"/>() {
    }

    public static boolean isSet(int bits, int bit) {
        return (bits &amp; bit) != 0;
    }
}
</xsl:template>
</xsl:stylesheet>
