<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the index of the log files that FileLog keeps in a log directory, each linked to its
     file. FileLog copies this file beside the index and replaces the %names with their localized
     text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>

	<xsl:template match="/logs">
		<html>
			<head><title>%Index_Title</title></head>
			<body>
				<h1>%Index_Title</h1>
				<table border="1" cellpadding="2">
					<tr><th>%Date</th><th>%Log_File</th><th>%Entries</th><th>%Errors</th><th>%Warnings</th></tr>
					<xsl:for-each select="log">
						<tr>
							<td><xsl:value-of select="@date"/>&#160;<xsl:value-of select="@time"/></td>
							<td><a href="{.}"><xsl:value-of select="."/></a></td>
							<td><xsl:value-of select="@entries"/></td>
							<td><xsl:value-of select="@errors"/></td>
							<td><xsl:value-of select="@warnings"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
