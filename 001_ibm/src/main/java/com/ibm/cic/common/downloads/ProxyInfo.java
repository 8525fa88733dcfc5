package com.ibm.cic.common.downloads;

/**
 * A proxy to go through: protocol, host, port and whether it is a SOCKS proxy. An info without a
 * host (like {@link #NO_PROXY}) means a direct connection.
 */
public class ProxyInfo extends AuthInfo {

	public static final ProxyInfo NO_PROXY = new ProxyInfo();

	private String protocol;
	private boolean useSocks;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean useSocks() {
		return useSocks;
	}

	public void setUseSocks(boolean useSocks) {
		this.useSocks = useSocks;
	}

	/** @return true when there is no proxy host, so connections are direct */
	public boolean isNoProxy() {
		return getHost() == null;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ProxyInfo))
			return false;
		ProxyInfo that = (ProxyInfo) obj;
		return getPort() == that.getPort() && useSocks == that.useSocks && equals(protocol, that.protocol) && equals(getHost(), that.getHost());
	}

	private static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return (protocol == null ? 0 : protocol.hashCode()) * 31 + (getHost() == null ? 0 : getHost().hashCode()) * 17 + getPort() + (useSocks ? 1 : 0);
	}

	public String toString() {
		if (isNoProxy())
			return "no proxy"; //$NON-NLS-1$
		return (useSocks ? "socks " : "") + protocol + "://" + super.toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
