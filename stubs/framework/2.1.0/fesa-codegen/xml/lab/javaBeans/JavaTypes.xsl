<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): shared by the JAPC stylesheets; the Java package of a
     class and the Java type of a design field. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:variable name="class" select="/equipment-model/information/class-name"/>
	<xsl:variable name="package" select="concat('cern.fesa.japc.', translate($class, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz'))"/>

	<xsl:template name="java-type">
		<xsl:param name="field"/>
		<xsl:variable name="type" select="/equipment-model/data/device-data/*/field[@name = $field]/scalar/@type"/>
		<xsl:choose>
			<xsl:when test="$type = 'bool'">boolean</xsl:when>
			<xsl:when test="$type = 'int32_t'">int</xsl:when>
			<xsl:when test="$type = 'int64_t'">long</xsl:when>
			<xsl:when test="$type = 'char'">char</xsl:when>
			<xsl:otherwise>double</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
