<?xml version="1.0" encoding="UTF-8"?>
<!--
  JAPC code generation for FESA 2.10 device descriptors, run by FesaJapcCodegenTask through
  org.apache.xalan.xslt.Process. A descriptor is <model fwk-version="2.10" name="Class"> holding
  <property name="..."> elements with <field name="..." type="java type"/> children. Writes
  <outputDir>/cern/fesa/japc/<class in lower case>/<Class>.java with xalan's redirect extension.
  The system property japc.fesa.gen.standalone=true marks the generated class as standalone.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:redirect="http://xml.apache.org/xalan/redirect" extension-element-prefixes="redirect">
  <xsl:output method="text"/>
  <xsl:param name="outputDir" select="'.'"/>
  <xsl:variable name="fesaVersion" select="'2.10'"/>

  <xsl:template match="/model">
    <xsl:variable name="package" select="translate(@name, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/>
    <xsl:variable name="file" select="concat($outputDir, '/cern/fesa/japc/', $package, '/', @name, '.java')"/>
    <xsl:variable name="standalone" select="system-property('japc.fesa.gen.standalone') = 'true'"/>
    <redirect:write file="{$file}">package cern.fesa.japc.<xsl:value-of select="$package"/>;

/**
 * JAPC access to the FESA <xsl:value-of select="$fesaVersion"/> class <xsl:value-of select="@name"/>, generated from its device descriptor.
 */
public class <xsl:value-of select="@name"/> {
    public static final String DEVICE_CLASS = "<xsl:value-of select="@name"/>";
    public static final String FESA_VERSION = "<xsl:value-of select="$fesaVersion"/>";
    public static final boolean STANDALONE = <xsl:value-of select="$standalone"/>;
<xsl:for-each select="property">
    /** Value of the property <xsl:value-of select="@name"/>. */
    public static class <xsl:value-of select="@name"/> {
        public static final String PROPERTY = "<xsl:value-of select="@name"/>";
<xsl:for-each select="field">        public <xsl:value-of select="concat(@type, ' ', @name)"/>;
</xsl:for-each>    }
</xsl:for-each>}
</redirect:write>
    <xsl:value-of select="concat('Generated ', $file, '&#10;')"/>
  </xsl:template>
</xsl:stylesheet>
