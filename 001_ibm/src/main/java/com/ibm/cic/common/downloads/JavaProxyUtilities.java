/*
 * Writes or clears JVM-wide proxy settings in the system properties for four protocols: http,
 * https, ftp and SOCKS. Each protocol has its own group of three keys. Every public set and clear
 * method passes its key group to one private worker, which writes all three keys or removes all
 * three, then traces what the system properties hold afterwards. System properties are global to
 * the JVM, so the last call for a protocol applies to every caller.
 */
package com.ibm.cic.common.downloads;

import java.util.Properties;

public class JavaProxyUtilities {

	/**
	 * These are the enabled, host and port keys for http. The host and port names are the JDK
	 * networking property names. The https, ftp and SOCKS groups below follow the same pattern.
	 */
	private static final String S_HTTP_ENABLED = "http.proxySet"; //$NON-NLS-1$
	private static final String S_HTTP_HOST = "http.proxyHost"; //$NON-NLS-1$
	private static final String S_HTTP_PORT = "http.proxyPort"; //$NON-NLS-1$

	private static final String S_HTTPS_ENABLED = "https.proxySet"; //$NON-NLS-1$
	private static final String S_HTTPS_HOST = "https.proxyHost"; //$NON-NLS-1$
	private static final String S_HTTPS_PORT = "https.proxyPort"; //$NON-NLS-1$

	private static final String S_FTP_ENABLED = "ftp.proxySet"; //$NON-NLS-1$
	private static final String S_FTP_HOST = "ftp.proxyHost"; //$NON-NLS-1$
	private static final String S_FTP_PORT = "ftp.proxyPort"; //$NON-NLS-1$

	private static final String S_SOCKS_ENABLED = "socks.proxySet"; //$NON-NLS-1$
	private static final String S_SOCKS_HOST = "socksProxyHost"; //$NON-NLS-1$
	private static final String S_SOCKS_PORT = "socksProxyPort"; //$NON-NLS-1$

	/**
	 * Within this method the three keys change together, so a protocol is never left with a host
	 * key but no port key. Example: enabled true with host "" removes all three keys and ignores
	 * the port. Enabled true with a non-empty host and a null port stores the host, an empty port
	 * and the string "true".
	 */
	private static void setProxySystemProperties(String protocol, String keyEnabled,
			String keyHost, String keyPort, boolean enabled, String host, String port) {

		// Never add a property with a null value; that leads to NPEs.
		// Without a host the proxy is treated as disabled.
		if (host == null)
			host = ""; //$NON-NLS-1$

		if (port == null)
			port = ""; //$NON-NLS-1$

		if (host.length() == 0)
			enabled = false;

		Properties sys = System.getProperties();

		if (enabled) {
			sys.setProperty(keyEnabled, Boolean.toString(enabled));
			sys.setProperty(keyHost, host);
			sys.setProperty(keyPort, port);
		} else {
			sys.remove(keyEnabled);
			sys.remove(keyHost);
			sys.remove(keyPort);
		}

		// The trace reads back from System.getProperties, so it shows the state after this update
		// rather than the arguments passed in.
		logInfo(protocol, keyEnabled, keyHost, keyPort);
	}

	public static void setHttpProxySystemProperties(boolean enabled, String host, String port) {
		setProxySystemProperties("http", S_HTTP_ENABLED, S_HTTP_HOST, S_HTTP_PORT, enabled, host, port); //$NON-NLS-1$
	}

	public static void clearHttpProxySystemProperties() {
		// Clearing is a set call with enabled false and null host and port, which always ends in
		// the remove branch.
		setProxySystemProperties("http", S_HTTP_ENABLED, S_HTTP_HOST, S_HTTP_PORT, false, null, null); //$NON-NLS-1$
	}

	public static void setHttpsProxySystemProperties(boolean enabled, String host, String port) {
		setProxySystemProperties("https", S_HTTPS_ENABLED, S_HTTPS_HOST, S_HTTPS_PORT, enabled, host, port); //$NON-NLS-1$
	}

	public static void clearHttpsProxySystemProperties() {
		setProxySystemProperties("https", S_HTTPS_ENABLED, S_HTTPS_HOST, S_HTTPS_PORT, false, null, null); //$NON-NLS-1$
	}

	public static void setFtpProxySystemProperties(boolean enabled, String host, String port) {
		setProxySystemProperties("ftp", S_FTP_ENABLED, S_FTP_HOST, S_FTP_PORT, enabled, host, port); //$NON-NLS-1$
	}

	public static void clearFtpProxySystemProperties() {
		setProxySystemProperties("ftp", S_FTP_ENABLED, S_FTP_HOST, S_FTP_PORT, false, null, null); //$NON-NLS-1$
	}

	public static void setSocksProxySystemProperties(boolean enabled, String host, String port) {
		setProxySystemProperties("SOCKS", S_SOCKS_ENABLED, S_SOCKS_HOST, S_SOCKS_PORT, enabled, host, port); //$NON-NLS-1$
	}

	public static void clearSocksProxySystemProperties() {
		setSocksProxySystemProperties(false, null, null);
	}

	private static void logInfo(String protocol, String keyEnabled, String keyHost, String keyPort) {
		Properties sys = System.getProperties();

		if (sys.getProperty(keyEnabled) == null) {
			DownloadHandler.traceProxySettings.println(
					"{0} proxy info: System.getProperty({1})==none", protocol, keyEnabled); //$NON-NLS-1$
		} else {
			DownloadHandler.traceProxySettings
					.println(
							"{0} proxy info: sys.prop({1})={2} sys.prop({3})={4} sys.prop({5})={6}", new String[] { //$NON-NLS-1$
									protocol, keyEnabled, sys.getProperty(keyEnabled),
									keyHost, sys.getProperty(keyHost),
									keyPort, sys.getProperty(keyPort) });
		}
	}
}
