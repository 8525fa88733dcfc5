package com.ibm.cic.common.downloads;

/**
 * The protocols a proxy can be set for; the key is the name used in the proxy preference keys.
 */
public class ProxyProtocol {

	public static final ProxyProtocol HTTP = new ProxyProtocol("http"); //$NON-NLS-1$

	public static final ProxyProtocol SOCKS = new ProxyProtocol("socks"); //$NON-NLS-1$

	private final String key;

	private ProxyProtocol(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		return key;
	}
}
