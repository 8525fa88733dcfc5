package com.ibm.cic.common.downloads;

/**
 * What a server or proxy asked credentials for: scheme, host, port, realm, and whether the asker
 * is a proxy (null when not known).
 */
public class CredentialRequested {

	private final String scheme;
	private final String host;
	private final int port;
	private final String realm;
	private Boolean proxy;

	public CredentialRequested(String scheme, String host, int port, String realm, Boolean proxy) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.realm = realm;
		this.proxy = proxy;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getRealm() {
		return realm;
	}

	/** @return TRUE for a proxy, FALSE for a server, null when not known */
	public Boolean isProxy() {
		return proxy;
	}

	public void setProxy(Boolean proxy) {
		this.proxy = proxy;
	}

	/** @return "host:port", or the host alone when no port is given */
	public String getLocation() {
		return port < 0 ? host : host + ':' + port;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CredentialRequested))
			return false;
		CredentialRequested that = (CredentialRequested) obj;
		return port == that.port && eq(scheme, that.scheme) && eq(host, that.host) && eq(realm, that.realm) && eq(proxy, that.proxy);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return (host == null ? 0 : host.hashCode()) * 31 + port;
	}

	public String toString() {
		return scheme + ' ' + getLocation() + ' ' + realm + (proxy == null ? "" : proxy.booleanValue() ? " proxy" : " server"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
