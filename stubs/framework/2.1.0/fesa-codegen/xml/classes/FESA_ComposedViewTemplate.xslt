<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the composed view of a class lists the classes it is
     composed of, followed by those of its parent, read from the parent's delivered design
     <COMPOSED_PATH>/<parent>.design when the class extends another one. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="COMPOSED_PATH" select="''"/>

	<xsl:template match="/equipment-model">
		<xsl:variable name="parent" select="relationship/inheritance/class-name"/>
		<composed-view class-name="{information/class-name}">
			<xsl:apply-templates select="relationship/composition"/>
			<xsl:if test="$parent and $COMPOSED_PATH != ''">
				<xsl:apply-templates select="document(concat($COMPOSED_PATH, '/', $parent, '.design'))/equipment-model/relationship/composition"/>
			</xsl:if>
		</composed-view>
	</xsl:template>

	<xsl:template match="composition">
		<component class-name="{class-name}" owner="{/equipment-model/information/class-name}"
			version="{concat(class-major-version, '.', class-minor-version, '.', class-tiny-version)}"/>
	</xsl:template>
</xsl:stylesheet>
