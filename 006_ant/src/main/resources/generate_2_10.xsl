<?xml version="1.0" encoding="UTF-8"?>
<!--
  JAPC code generation for FESA 2.10 device descriptors (<model fwk-version="2.10" name="Class">): the
  FESA 2.9 stylesheet, with its version set to 2.10.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="generate_2_9.xsl"/>
  <xsl:variable name="fesaVersion" select="'2.10'"/>
</xsl:stylesheet>
