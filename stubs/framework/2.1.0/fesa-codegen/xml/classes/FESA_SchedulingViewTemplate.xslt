<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the scheduling view of a class lists its scheduling
     units with the real-time action each one runs (and its priority order), followed by those of its parent, read from
     <INHERITED_PATH>/<parent>SchedulingView.xml when the class extends another one. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="INHERITED_PATH" select="''"/>

	<xsl:template match="/equipment-model">
		<xsl:variable name="parent" select="relationship/inheritance/class-name"/>
		<class-scheduling-view class-name="{information/class-name}">
			<xsl:for-each select="scheduling-units/scheduling-unit">
				<scheduling-unit name="{@name}" rt-action-name-ref="{@rt-action-name-ref}" class-name="{/equipment-model/information/class-name}">
					<xsl:copy-of select="@prio-order"/>
				</scheduling-unit>
			</xsl:for-each>
			<xsl:if test="$parent and $INHERITED_PATH != ''">
				<xsl:copy-of select="document(concat($INHERITED_PATH, '/', $parent, 'SchedulingView.xml'))/class-scheduling-view/scheduling-unit"/>
			</xsl:if>
		</class-scheduling-view>
	</xsl:template>
</xsl:stylesheet>
