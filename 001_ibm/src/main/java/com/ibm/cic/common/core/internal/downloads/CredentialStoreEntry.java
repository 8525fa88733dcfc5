package com.ibm.cic.common.core.internal.downloads;

/**
 * One entry of a credential store file: the URL protocol, host and port, the realm and
 * authentication scheme asked for, and whether the asker is a proxy. A port of -1 means none
 * was given.
 */
public class CredentialStoreEntry {

	/**
	 * The kind of asker an entry is for: a server (NO_PROXY) or a proxy.
	 */
	public static class ProxyType {
		public static final ProxyType NO_PROXY = new ProxyType("NO_PROXY"); //$NON-NLS-1$
		public static final ProxyType HTTP = new ProxyType("HTTP"); //$NON-NLS-1$
		public static final ProxyType SOCKS = new ProxyType("SOCKS"); //$NON-NLS-1$

		private static final ProxyType[] ALL = { NO_PROXY, HTTP, SOCKS };

		private final String name;

		private ProxyType(String name) {
			this.name = name;
		}

		/**
		 * @return the type of that name (case ignored), null when there is none
		 */
		public static ProxyType valueOf(String name) {
			for (int i = 0; i < ALL.length; i++) {
				if (ALL[i].name.equalsIgnoreCase(name))
					return ALL[i];
			}
			return null;
		}

		public String toString() {
			return name;
		}
	}

	private String protocol;
	private String host;
	private int port = -1;
	private String realm;
	private String scheme;
	private ProxyType proxyType;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	/**
	 * @return the authentication scheme, such as basic
	 */
	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * @return null when the entry names no proxy type
	 */
	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public String toString() {
		return protocol + "://" + host + ':' + port + ' ' + realm + ' ' + scheme + ' ' + proxyType; //$NON-NLS-1$
	}
}
