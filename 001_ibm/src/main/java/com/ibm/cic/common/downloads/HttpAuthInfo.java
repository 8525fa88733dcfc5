/*
 * Adds an HTTP authentication scheme and realm to the host data that AuthInfo keeps.
 */
package com.ibm.cic.common.downloads;

/**
 * An HTTP server authentication: host, port, scheme and realm.
 */
public class HttpAuthInfo extends AuthInfo {

	private String scheme;
	private String realm;

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String toString() {
		// Joins the scheme, the inherited text and the realm with spaces; a null scheme or realm
		// prints as "null".
		return scheme + ' ' + super.toString() + ' ' + realm;
	}
}
