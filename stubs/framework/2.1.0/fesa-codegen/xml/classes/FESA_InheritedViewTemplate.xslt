<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the inherited view of a class lists its properties,
     fields and actions, followed by those of its parent, read from <INHERITED_PATH>/<parent>InheritedView.xml
     (the parent's delivered views) when the class extends another one. Its root, base-class, is what the class
     editor includes of a parent class and shows in the inherited view (//include/base-class/class). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="INHERITED_PATH" select="''"/>

	<xsl:template match="/equipment-model">
		<xsl:variable name="parent" select="relationship/inheritance/class-name"/>
		<base-class class-name="{information/class-name}">
			<class name="{information/class-name}">
				<xsl:for-each select="interface/*/*/property"><property name="{@name}"/></xsl:for-each>
				<xsl:for-each select="data/*/*/field"><field name="{@name}"/></xsl:for-each>
				<xsl:for-each select="actions/*"><action name="{@name}" kind="{local-name()}"/></xsl:for-each>
			</class>
			<xsl:if test="$parent and $INHERITED_PATH != ''">
				<xsl:copy-of select="document(concat($INHERITED_PATH, '/', $parent, 'InheritedView.xml'))/base-class/class"/>
			</xsl:if>
		</base-class>
	</xsl:template>
</xsl:stylesheet>
