/*
 * Holds three independent, mutable capability flags, for proxy authentication, per-protocol
 * proxies and SOCKS proxies, each with its own getter and setter.
 */
package com.ibm.cic.common.downloads;

public class ProxySupport {

	private boolean supportsAuthentication;
	private boolean supportsProtocolProxy;
	private boolean supportsSocksProxy;
	
	/**
	 * The arguments come in the same order as the fields: authentication, protocol proxy, SOCKS
	 * proxy.
	 */
	public ProxySupport(boolean supportsAuthentication, boolean supportsProtocolProxy, boolean supportsSocksProxy) {
		this.supportsAuthentication = supportsAuthentication;
		this.supportsProtocolProxy = supportsProtocolProxy;
		this.supportsSocksProxy = supportsSocksProxy;
	}	
	
	/**
	 * The no-argument form reports no proxy support at all until a setter turns a flag on.
	 */
	public ProxySupport() {
		this(false, false, false);
	}

	public boolean supportsAuthentication() {
		return supportsAuthentication;
	}
	
	public void setSupportsAuthentication(boolean authentication) {
		this.supportsAuthentication = authentication;
	}
	
	/**
	 * @return Returns the socks.
	 */
	public boolean supportsSocksProxy() {
		return supportsSocksProxy;
	}
	
	/**
	 * @return Returns the protocol.
	 */
	public boolean supportsProtocolProxy() {
		return supportsProtocolProxy;
	}
	/**
	 * @param socks The socks to set.
	 */
	public void setSupportsSocksProxy(boolean socks) {
		this.supportsSocksProxy = socks;
	}
	/**
	 * @param protocol The protocol to set.
	 */
	public void setSupportsProtocolProxy(boolean protocol) {
		this.supportsProtocolProxy = protocol;
	}	
	
}
