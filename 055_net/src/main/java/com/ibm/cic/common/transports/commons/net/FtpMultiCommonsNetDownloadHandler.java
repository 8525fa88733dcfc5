package com.ibm.cic.common.transports.commons.net;

public class FtpMultiCommonsNetDownloadHandler extends FtpCommonsNetDownloadHandler {
	
	//multiple of these cannot see each other connections (ie must be static)
	static final FTPClientConnections fClientConnections = new FTPMultiClientConnections();
	
	/**
	 * Returns the one static instance, so every handler shares the same connection pool across
	 * instances.
	 */
	protected FTPClientConnections getClientConnections() {
		return fClientConnections;
	}

}
