<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): imports a FESA 2.10 class design into a design of
     this version. A 2.10 design is <class name="..." version="n" fesa-version="2.10"> holding an optional
     <description>, <setting-property name="..."> and <acquisition-property name="..."> elements with
     <field name="..." type="bool|int32_t|int64_t|double|char"/> children, and <rt-action name="..."/>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="FESA_VERSION"/>
	<xsl:param name="CLASS_SCHEMA_PATH"/>

	<xsl:template match="/class">
		<equipment-model xsi:noNamespaceSchemaLocation="{$CLASS_SCHEMA_PATH}">
			<information>
				<class-name><xsl:value-of select="@name"/></class-name>
				<class-major-version><xsl:value-of select="@version"/></class-major-version>
				<class-minor-version>0</class-minor-version>
				<class-tiny-version>0</class-tiny-version>
				<type>Final</type>
				<state>development</state>
				<description><xsl:value-of select="description"/></description>
				<fesa-version><xsl:value-of select="$FESA_VERSION"/></fesa-version>
			</information>
			<interface>
				<device-interface>
					<xsl:apply-templates select="." mode="properties"><xsl:with-param name="kind" select="'setting'"/></xsl:apply-templates>
					<xsl:apply-templates select="." mode="properties"><xsl:with-param name="kind" select="'acquisition'"/></xsl:apply-templates>
				</device-interface>
			</interface>
			<data>
				<device-data>
					<xsl:apply-templates select="." mode="fields"><xsl:with-param name="kind" select="'setting'"/></xsl:apply-templates>
					<xsl:apply-templates select="." mode="fields"><xsl:with-param name="kind" select="'acquisition'"/></xsl:apply-templates>
				</device-data>
			</data>
			<xsl:if test="rt-action">
				<actions>
					<xsl:for-each select="rt-action"><rt-action name="{@name}"/></xsl:for-each>
				</actions>
			</xsl:if>
		</equipment-model>
	</xsl:template>

	<xsl:template match="class" mode="properties">
		<xsl:param name="kind"/>
		<xsl:variable name="properties" select="*[local-name() = concat($kind, '-property')]"/>
		<xsl:if test="$properties">
			<xsl:element name="{$kind}">
				<xsl:for-each select="$properties">
					<property name="{@name}">
						<xsl:for-each select="field"><data-field-ref field-name-ref="{@name}"/></xsl:for-each>
					</property>
				</xsl:for-each>
			</xsl:element>
		</xsl:if>
	</xsl:template>

	<xsl:template match="class" mode="fields">
		<xsl:param name="kind"/>
		<xsl:variable name="fields" select="*[local-name() = concat($kind, '-property')]/field"/>
		<xsl:if test="$fields">
			<xsl:element name="{$kind}">
				<xsl:for-each select="$fields">
					<field name="{@name}"><scalar type="{@type}"/></field>
				</xsl:for-each>
			</xsl:element>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
