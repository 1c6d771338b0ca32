<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in (README, "Stand-ins under stubs/"): the Ant build of a class's test client, written next to
     its src folder (outputDir): clean, getjars (the libraries folder lib, whose jars are put on the class
     path) and dist (compiles src/java and jars it into dist/<class>-client.jar). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="outputDir"/>

	<xsl:template match="/equipment-model">
		<project name="{information/class-name}-client" default="dist">
			<property name="src" location="{$outputDir}/java"/>
			<target name="clean">
				<delete dir="build"/>
				<delete dir="dist"/>
			</target>
			<target name="getjars">
				<mkdir dir="lib"/>
			</target>
			<target name="dist">
				<mkdir dir="build/classes"/>
				<javac srcdir="${{src}}" destdir="build/classes" includeantruntime="false">
					<classpath><fileset dir="lib" includes="*.jar"/></classpath>
				</javac>
				<jar destfile="dist/{information/class-name}-client.jar" basedir="build/classes"/>
			</target>
		</project>
	</xsl:template>
</xsl:stylesheet>
