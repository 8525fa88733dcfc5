/*
 * Builds FTP client connections backed by a per-thread connection manager.
 */
package com.ibm.cic.common.transports.commons.net;

public class FTPMultiClientConnections extends FTPClientConnections {

	protected FtpConnectionManager createConnectionManager() {
		return new FtpMultiConnectionManager();
	}

}
