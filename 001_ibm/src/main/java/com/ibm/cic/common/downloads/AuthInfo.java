package com.ibm.cic.common.downloads;

/**
 * The host and port that an authentication is for.
 */
public class AuthInfo {

	private String host;
	private int port = -1;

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

	public String toString() {
		return host + ':' + port;
	}
}
