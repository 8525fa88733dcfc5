/*
 * Turns the reply code left on an FTPClient by its last command into an FtpException when that
 * code is a negative permanent (5xx) or negative transient (4xx) reply, carrying the code and the
 * reply lines.
 */
package com.ibm.cic.common.transports.commons.net;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClientUtil {

	/**
	 * Checks both kinds in turn; positive and intermediate replies pass without any effect.
	 */
	public static void checkNegativeReply(FTPClient client) throws FtpException {
		checkNegativePermanent(client);
		checkNegativeTransient(client);
	}

	public static void checkNegativePermanent(FTPClient client) throws FtpException {
		int reply = client.getReplyCode();
		if (FTPReply.isNegativePermanent(reply)) {
			throw new FtpException(reply, client.getReplyStrings());
		}
	}

	public static void checkNegativeTransient(FTPClient client) throws FtpException {
		int reply = client.getReplyCode();
		if (FTPReply.isNegativeTransient(reply)) {
			throw new FtpException(reply, client.getReplyStrings());
		}
	}
}
