<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the timing configuration a deploy unit's executables
     read on one FEC, from the FEC's timing description <FEC>Timing.xml. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>

	<xsl:template match="/fec-timing">
		<timing-config fec-name="{@fec-name}" deploy-unit-name="{@deploy-unit-name}">
			<xsl:for-each select="timing-network"><network name="{@name}"/></xsl:for-each>
		</timing-config>
	</xsl:template>
</xsl:stylesheet>
