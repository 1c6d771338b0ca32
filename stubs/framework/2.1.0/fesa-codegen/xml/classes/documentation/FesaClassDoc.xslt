<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the HTML documentation of a class, from its class
     documentation (.xmldoc) and its design, whose file FesaClassDesign names. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" indent="yes"/>
	<xsl:param name="FesaClassDesign"/>

	<xsl:template match="/class-documentation">
		<xsl:variable name="doc" select="."/>
		<xsl:variable name="design" select="document($FesaClassDesign)/equipment-model"/>
		<html>
			<head><title><xsl:value-of select="$design/information/class-name"/></title></head>
			<body>
				<h1><xsl:value-of select="$design/information/class-name"/></h1>
				<p><xsl:value-of select="overview"/></p>
				<h2>Properties</h2>
				<table>
					<xsl:for-each select="$design/interface/*/*/property">
						<tr>
							<td><xsl:value-of select="@name"/></td>
							<td><xsl:value-of select="local-name(..)"/></td>
							<td><xsl:value-of select="$doc/property-doc[@name = current()/@name]"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
