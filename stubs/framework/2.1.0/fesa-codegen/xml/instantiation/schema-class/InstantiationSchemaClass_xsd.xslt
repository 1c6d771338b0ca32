<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the instantiation schema of a class, from its design.
     The class element holds its device instances (all their configuration and setting fields, each with its
     value typed as in the design) and one global instance. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xsd="http://www.w3.org/2001/XMLSchema">
	<xsl:output method="xml" indent="yes"/>

	<xsl:template match="/equipment-model">
		<xsd:schema>
			<xsd:element name="{information/class-name}">
				<xsd:complexType>
					<xsd:sequence>
						<xsd:element name="device-instance" maxOccurs="unbounded">
							<xsd:complexType>
								<xsd:sequence>
									<xsl:apply-templates select="data/device-data/configuration | data/device-data/setting"/>
								</xsd:sequence>
								<xsd:attribute name="name" type="xsd:string" use="required"/>
							</xsd:complexType>
						</xsd:element>
						<xsd:element name="global-instance">
							<xsd:complexType>
								<xsd:sequence>
									<xsd:element name="configuration"><xsd:complexType/></xsd:element>
								</xsd:sequence>
								<xsd:attribute name="name" type="xsd:string" use="required"/>
							</xsd:complexType>
						</xsd:element>
					</xsd:sequence>
				</xsd:complexType>
				<xsd:unique name="{information/class-name}_Device_Name">
					<xsd:selector xpath="device-instance"/>
					<xsd:field xpath="@name"/>
				</xsd:unique>
			</xsd:element>
		</xsd:schema>
	</xsl:template>

	<xsl:template match="configuration | setting">
		<xsd:element name="{local-name()}">
			<xsd:complexType>
				<xsd:sequence>
					<xsl:for-each select="field">
						<xsd:element name="{@name}">
							<xsd:complexType>
								<xsd:sequence>
									<xsd:element name="value">
										<xsl:attribute name="type">
											<xsl:choose>
												<xsl:when test="scalar/@type = 'bool'">xsd:boolean</xsl:when>
												<xsl:when test="scalar/@type = 'int32_t'">xsd:int</xsl:when>
												<xsl:when test="scalar/@type = 'int64_t'">xsd:long</xsl:when>
												<xsl:when test="scalar/@type = 'double'">xsd:double</xsl:when>
												<xsl:otherwise>xsd:string</xsl:otherwise>
											</xsl:choose>
										</xsl:attribute>
									</xsd:element>
								</xsd:sequence>
							</xsd:complexType>
						</xsd:element>
					</xsl:for-each>
				</xsd:sequence>
			</xsd:complexType>
		</xsd:element>
	</xsl:template>
</xsl:stylesheet>
