package com.ibm.cic.common.downloads;

/**
 * Asks the user whether a connection whose security cannot be verified may be used.
 */
public interface INonsecureConnectionPrompter {

	/**
	 * @param location the server, as "host:port"
	 * @param reason why the connection is not secure
	 * @return true to use the connection
	 */
	boolean acceptNonsecureConnection(String location, String reason);
}
