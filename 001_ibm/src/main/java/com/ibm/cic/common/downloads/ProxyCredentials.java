/*
 * Maps a proxy's protocol, host and port to the credential target under which its login is stored.
 * It then looks that target up in CredentialStore.INSTANCE.
 */
package com.ibm.cic.common.downloads;

import java.net.MalformedURLException;
import java.net.URL;

public class ProxyCredentials {

	private static String PROXY_REALM = "proxy"; //$NON-NLS-1$
	private static String PROXY_AUTHSCHEME = ""; //$NON-NLS-1$
	private static URL DUMMY_URL = initDummyURL();

	static URL initDummyURL() {
		try {
			return new URL("http://com.ibm.cic.common.core.ProxyCredentials"); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			throw new AssertionError();
		}
	}

	private static String getProxyRealm(ProxyInfo pi) {
		StringBuffer sb = new StringBuffer();
		sb.append(pi.getProtocol());
		sb.append("://"); //$NON-NLS-1$
		sb.append(pi.getHost());
		sb.append(':');
		sb.append(pi.getPort());
		sb.append('/');
		sb.append(PROXY_REALM);
		return sb.toString();
	}

	public static CredentialTarget getCredentialTarget(ProxyInfo pi) {

		String proxyRealm = getProxyRealm(pi);

		// Every proxy target shares the same fixed URL and the same empty scheme, so targets
		// differ only by the realm string.
		CredentialTarget ct = new CredentialTarget(DUMMY_URL, proxyRealm, PROXY_AUTHSCHEME);
		return ct;
	}

	public static CredentialInfo getCredentials(ProxyInfo pi) {
		CredentialTarget ct = getCredentialTarget(pi);
		CredentialInfo creds = CredentialStore.INSTANCE.retrieveCredentials(ct);
		return creds;
	}
}
