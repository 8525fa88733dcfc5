<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a log file written by FileLog as a table of its entries. FileLog copies this file beside
     the log and replaces the %names with their localized text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>

	<xsl:template match="/log">
		<html>
			<head><title>%Log_Title</title></head>
			<body>
				<h1>%Log_Title</h1>
				<p>%Started_At <xsl:value-of select="@start"/></p>
				<table border="1" cellpadding="2">
					<tr><th>%Level</th><th>%Time</th><th>%Message</th></tr>
					<xsl:apply-templates select="entry"/>
				</table>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="entry">
		<tr valign="top">
			<td><xsl:value-of select="@level"/></td>
			<td><xsl:value-of select="@elapsed"/></td>
			<td>
				<xsl:choose>
					<xsl:when test="message/key">
						<xsl:value-of select="message/key"/>
						<xsl:for-each select="message/arg">
							<br/>{<xsl:value-of select="position() - 1"/>} = <xsl:value-of select="."/>
						</xsl:for-each>
					</xsl:when>
					<xsl:otherwise><xsl:value-of select="message"/></xsl:otherwise>
				</xsl:choose>
				<xsl:for-each select="exception">
					<pre><xsl:value-of select="text()"/><xsl:for-each select="stack"><xsl:text>&#10;    </xsl:text><xsl:value-of select="."/></xsl:for-each></pre>
				</xsl:for-each>
			</td>
		</tr>
	</xsl:template>
</xsl:stylesheet>
