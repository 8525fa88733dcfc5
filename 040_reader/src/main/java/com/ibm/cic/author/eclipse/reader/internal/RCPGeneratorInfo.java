package com.ibm.cic.author.eclipse.reader.internal;

/**
 * Generator information for an RCP application: its name and version.
 */
public class RCPGeneratorInfo extends EclipseInstallGeneratorInfo {

	public String getAppName() {
		return (String) getParameter(RCP_APP_NAME);
	}

	public void setAppName(String appName) {
		setParameter(RCP_APP_NAME, appName);
	}

	public String getAppVersion() {
		return (String) getParameter(RCP_APP_VER);
	}

	public void setAppVersion(String appVersion) {
		setParameter(RCP_APP_VER, appVersion);
	}
}
