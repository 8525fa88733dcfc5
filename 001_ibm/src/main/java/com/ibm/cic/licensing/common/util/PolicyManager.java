package com.ibm.cic.licensing.common.util;

import java.io.File;

/**
 * Holds the license policy read from the license policy file and answers the floating license
 * settings from it.
 */
public class PolicyManager {

	private static LicensePolicyData policyData = null;

	private static String policyFilePath = null;

	/** Reads the license policy again from the given file. */
	public static synchronized void reload(String path) {
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		parser.parse(path);
		policyData = parser.getLicensePolicyData();
		policyFilePath = path;
	}

	private static synchronized LicensePolicyData getPolicyData() {
		if (policyData == null) {
			reload(getLicensePolicyFilePath());
		}
		return policyData;
	}

	/** The file last loaded, else the run time license policy file. */
	public static synchronized String getLicensePolicyFilePath() {
		if (policyFilePath != null) {
			return policyFilePath;
		}
		return LicUserUtils.getRuntimeLicensePolicyFile().toOSString();
	}

	public static boolean isLicPolicyWritable() {
		File file = new File(getLicensePolicyFilePath());
		if (file.exists()) {
			return file.canWrite();
		}
		File dir = file.getAbsoluteFile().getParentFile();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.canWrite();
	}

	public static boolean isFlexEnabled() {
		return getPolicyData().getFlexData().isEnabled();
	}

	public static LicensePolicyData.ServerData[] getFlexServers() {
		return getPolicyData().getFlexData().getServers();
	}

	/**
	 * The server as port@host; a redundant cluster gives its three port@host entries comma
	 * separated, pairing the n-th host with the n-th port.
	 */
	public static String getFlexSvrStr(LicensePolicyData.ServerData server) {
		String[] names = server.getName().split(","); //$NON-NLS-1$
		String[] ports = server.getPort().split(","); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			String port = i < ports.length ? ports[i].trim() : ""; //$NON-NLS-1$
			sb.append(port).append('@').append(names[i].trim());
		}
		return sb.toString();
	}

	/** The license path of the servers, in their order, separated by the path separator. */
	public static String getFlexLicensePath(LicensePolicyData.ServerData[] servers) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < servers.length; i++) {
			if (i > 0) {
				sb.append(File.pathSeparatorChar);
			}
			sb.append(getFlexSvrStr(servers[i]));
		}
		return sb.toString();
	}

	public static String getLicSource() {
		return getFlexLicensePath(getFlexServers());
	}
}
