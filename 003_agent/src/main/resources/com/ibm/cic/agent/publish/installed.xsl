<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the agent's installed.xml: the agent and shared resources directories, and each package
     group with its installed packages, their features and fixes. InstallPublication copies this file
     beside installed.xml and replaces the %names with their localized text and a package group's
     architecture row. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>

	<xsl:template match="/installInfo">
		<html>
			<head><title>%InstallPublication_Title</title></head>
			<body>
				<h1>%InstallPublication_Title</h1>
				<table border="1" cellpadding="2">
					<tr><th>%InstallPublication_AgentDirectory</th><td><xsl:value-of select="property[@name='agent.install.location']/@value"/></td></tr>
					<tr><th>%InstallPublication_SharedResourceDirectory</th><td><xsl:value-of select="property[@name='cacheLocation']/@value"/></td></tr>
				</table>
				<xsl:apply-templates select="location"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="location">
		<h2>%InstallPublication_Installation_Location: <xsl:value-of select="@path"/></h2>
		<table border="1" cellpadding="2">
			<tr><th>%InstallPublication_Package_Group_Name</th><td><xsl:value-of select="@id"/></td></tr>
			<tr><th>%InstallPublication_Package_Group_Location</th><td><xsl:value-of select="@path"/></td></tr>
			<tr><th>%InstallPublication_Package_Group_Eclipse_IDE</th><td><xsl:value-of select="property[@name='eclipseLocation']/@value"/></td></tr>
			<tr><th>%InstallPublication_Package_Group_Languages</th><td><xsl:value-of select="property[@name='cic.selector.nl']/@value"/></td></tr>
%InstallPublication_Package_Group_Arch_Xsl
		</table>
		<table border="1" cellpadding="2">
			<tr><th>%InstallPublication_Packages</th><th>%InstallPublication_Version</th><th>%InstallPublication_Features</th><th>%InstallPublication_Fixes</th><th>%InstallPublication_Repository</th></tr>
			<xsl:for-each select="package[@kind='offering']">
				<tr>
					<td><xsl:value-of select="@name"/></td>
					<td><xsl:value-of select="@version"/></td>
					<td><xsl:for-each select="package[@kind='feature']"><xsl:value-of select="property[@name='cic.info.name']/@value"/><br/></xsl:for-each></td>
					<td><xsl:for-each select="package[@kind='fix']"><xsl:value-of select="@name"/>&#160;<xsl:value-of select="@version"/><br/></xsl:for-each></td>
					<td><xsl:value-of select="property[@name='agent.sourceRepositoryLocation']/@value"/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
