/*
 * Identifies a host and port. Equality ignores the case of the host, and the hash uses the
 * lowercased host, so infos that are equal also hash alike as map keys.
 */
package com.ibm.cic.common.downloads;

/**
 * The host and port a request goes to.
 */
public class HostInfo extends AuthInfo {

	public HostInfo(String host, int port) {
		setHost(host);
		setPort(port);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof HostInfo))
			return false;
		HostInfo that = (HostInfo) obj;
		return getPort() == that.getPort() && (getHost() == null ? that.getHost() == null : getHost().equalsIgnoreCase(that.getHost()));
	}

	public int hashCode() {
		return (getHost() == null ? 0 : getHost().toLowerCase().hashCode()) * 31 + getPort();
	}
}
