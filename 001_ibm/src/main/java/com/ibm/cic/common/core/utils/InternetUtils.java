package com.ibm.cic.common.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network addresses of this machine.
 */
public class InternetUtils {

	/** The setting naming the host the HTTP service listens on. */
	private static final String HTTP_HOST = "org.eclipse.equinox.http.jetty.http.host"; //$NON-NLS-1$

	/**
	 * Returns the IP address the agent's HTTP service is reached at on this machine: the address of
	 * the host the HTTP service setting names, else the address of the local host.
	 */
	public static String getCurrentHostIp() {
		String host = System.getProperty(HTTP_HOST);
		try {
			InetAddress address = host != null ? InetAddress.getByName(host) : InetAddress.getLocalHost();
			return address.getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
