<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the start script of one executable of a deploy unit
     on a FEC; it runs the delivered binary with the FEC's instance file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:param name="EXECUTABLE"/>
	<xsl:param name="DU_NAME"/>
	<xsl:param name="DU_VERSION"/>
	<xsl:param name="FESA_VERSION"/>
	<xsl:param name="DU_STATE"/>
	<xsl:param name="CPU"/>

	<xsl:template match="/deploy-unit">#!/bin/sh
# Start script of <xsl:value-of select="concat($DU_NAME, $EXECUTABLE)"/>, deploy unit <xsl:value-of select="$DU_NAME"/> <xsl:value-of select="concat(' ', $DU_VERSION)"/> (<xsl:value-of select="$DU_STATE"/>), FESA <xsl:value-of select="$FESA_VERSION"/>, CPU <xsl:value-of select="$CPU"/>.
FEC=${FEC:-$(hostname -s)}
exec /opt/fesa/<xsl:value-of select="concat($DU_NAME, '/', $DU_STATE, '/', $DU_NAME, $EXECUTABLE)"/> -instance /opt/fesa/data/<xsl:value-of select="$DU_STATE"/>/fesa-data/DeviceData_<xsl:value-of select="$DU_NAME"/>.instance "$@"
</xsl:template>
</xsl:stylesheet>
