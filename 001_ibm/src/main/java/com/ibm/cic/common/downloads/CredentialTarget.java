/*
 * Identifies one entry of the platform authorization store by its three keys: URL, realm and
 * scheme. A target can be built directly or, for a proxy, from a proxy description. The
 * constructor turns a null realm or scheme into an empty string, so equals, hashCode and toString
 * never meet null fields. Two targets that differ only by null versus "" are the same key, which
 * maps keyed on targets, such as CredentialStore's session map, rely on.
 */
package com.ibm.cic.common.downloads;

import java.net.URL;

/**
 * Encapsulates the parameters used by eclipse to store/retrieve authorization.
 */

public class CredentialTarget {
	private URL url;
	private String realm;
	private String authScheme;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Host and port come from the request, while the protocol and SOCKS flag come from the caller;
	 * ProxyCredentials builds the target from that proxy description.
	 */
	public static CredentialTarget makeFromRequest(CredentialRequested credRequested, String protocol, boolean isSocks) {
		ProxyInfo proxyInfo = new ProxyInfo();
		proxyInfo.setHost(credRequested.getHost());
		proxyInfo.setPort(credRequested.getPort());
		proxyInfo.setProtocol(protocol);
		proxyInfo.setUseSocks(isSocks);
		
		CredentialTarget ct = ProxyCredentials.getCredentialTarget(proxyInfo);
		return ct;
	}
	
	/**
	 * The target of a request to a server ("http://host:port"), or, for a proxy request, the
	 * target of an HTTP proxy at the requested host.
	 */
	public static CredentialTarget makeFromRequest(CredentialRequested credRequested) {
		// A null isProxy counts as false, so such a request takes the server branch below.
		if (Boolean.TRUE.equals(credRequested.isProxy()))
			return makeFromRequest(credRequested, "http", false); //$NON-NLS-1$
		try {
			return new CredentialTarget(new URL("http://" + credRequested.getLocation()), credRequested.getRealm(), credRequested.getScheme()); //$NON-NLS-1$
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public CredentialTarget(URL url, String realm, String authScheme) {
		if (url == null) {
			throw new NullPointerException();
		}
		this.url = url;
		this.realm = (realm == null ? EMPTY_STRING : realm); 
		this.authScheme = (authScheme == null ? EMPTY_STRING : authScheme);
	}
	
	public String getAuthScheme() {
		return authScheme;
	}
	
	public String getRealm() {
		return realm;
	}
	
	public URL getUrl() {
		return url;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof CredentialTarget)) {
			return false;
		}
		CredentialTarget rhs = (CredentialTarget)obj;
		if (rhs.url.equals(url) && rhs.realm.equals(realm) && rhs.authScheme.equals(authScheme)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the same three fields as equals, so equal targets hash alike.
	 */
	public int hashCode() {
		int hash = url.hashCode();
		hash = 17 * hash + realm.hashCode();
		hash = 17* hash + authScheme.hashCode();
		return hash;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CredentialTarget url='"); //$NON-NLS-1$
		sb.append(url.toString());
		sb.append("' realm='"); //$NON-NLS-1$
		sb.append(realm);
		sb.append("' authScheme='"); //$NON-NLS-1$
		sb.append(authScheme);
		sb.append("'"); //$NON-NLS-1$
		return sb.toString();
	}
}
