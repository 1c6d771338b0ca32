<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the timing description <FEC>Timing.xml of a new FEC
     of a deploy unit; its timing network is the local one until the user changes it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="FEC-NAME"/>
	<xsl:param name="FEC-TIMING-FILE" select="concat($FEC-NAME, 'Timing.xml')"/>

	<xsl:template match="/deploy-unit">
		<fec-timing fec-name="{$FEC-NAME}" file="{$FEC-TIMING-FILE}"
			deploy-unit-name="{information/deploy-unit-name}" fesa-version="{information/fesa-version}">
			<timing-network name="LOCAL"/>
		</fec-timing>
	</xsl:template>
</xsl:stylesheet>
