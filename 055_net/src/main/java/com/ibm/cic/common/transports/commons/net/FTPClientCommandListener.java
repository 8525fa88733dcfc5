/*
 * Writes each FTP command sent and each reply received to the debug log, with a trailing line
 * ending removed and any PASS command shown masked. Both callbacks add the control socket when the
 * event source is a RevealingFTPClient, and otherwise log only the message.
 */
package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.logging.Logger;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

/**
 * Logs FTP commands and replies for easier diagnosing of the FTP connections.
 */
public class FTPClientCommandListener implements ProtocolCommandListener {

	/**
	 * Taken once from the trace object given to the constructor, so that object must not be null.
	 */
	private final Logger log;

	public FTPClientCommandListener(CicCommonCoreTrace commonCoreTrace) {
		super();
		this.log = commonCoreTrace.getLog();
	}

	/**
	 * Removes at most one trailing CRLF or lone LF, e.g. "USER anon\r\n" becomes "USER anon"; a
	 * bare trailing CR stays.
	 */
	private static String stripCRLF(String line) {
		if (line.endsWith("\r\n")) {
			return line.substring(0, line.length() - 2);
		} else if (line.endsWith("\n")) {
			return line.substring(0, line.length() - 1);
		}
		return line;
	}

	public void protocolCommandSent(ProtocolCommandEvent event) {
		Object source = event.getSource();
		String message = stripCRLF(event.getMessage());
		// Keep the password out of the log
		if ("PASS".equalsIgnoreCase(event.getCommand())) {
			message = "PASS *******";
		}
		if (source instanceof FTPClientConnections.FTPClientConnection.RevealingFTPClient) {
			FTPClientConnections.FTPClientConnection.RevealingFTPClient ftpClient = (FTPClientConnections.FTPClientConnection.RevealingFTPClient) source;
			log.debug("ftp>''{0}'' socket {1}", new Object[] { message, ftpClient.getControlSocket() });
		} else {
			log.debug("ftp>''{0}''", new Object[] { message });
		}
	}

	/**
	 * Mirrors the sent path with an "ftp<" prefix; reply text is not masked.
	 */
	public void protocolReplyReceived(ProtocolCommandEvent event) {
		Object source = event.getSource();
		if (source instanceof FTPClientConnections.FTPClientConnection.RevealingFTPClient) {
			FTPClientConnections.FTPClientConnection.RevealingFTPClient ftpClient = (FTPClientConnections.FTPClientConnection.RevealingFTPClient) source;
			log.debug("ftp<''{0}'' socket {1}", new Object[] { stripCRLF(event.getMessage()), ftpClient.getControlSocket() });
		} else {
			log.debug("ftp<''{0}''", new Object[] { stripCRLF(event.getMessage()) });
		}
	}
}
