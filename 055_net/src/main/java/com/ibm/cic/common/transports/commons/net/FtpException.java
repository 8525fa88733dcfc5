/*
 * An IOException that records an FTP reply code and its reply lines, and rebuilds its message from
 * them on every call.
 */
package com.ibm.cic.common.transports.commons.net;

import java.io.IOException;

public class FtpException extends IOException {

	private final int replyCode;
	private final String[] replyLines;

	public FtpException(int replyCode, String[] replyLines) {
		this.replyCode = replyCode;
		this.replyLines = replyLines;
	}

	public int getReplyCode() {
		return this.replyCode;
	}
	
	public String[] getReplyLines() {
		return this.replyLines;
	}
	
	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append("FTP reply="); //$NON-NLS-1$
		sb.append(this.replyCode);
		sb.append('.');
		// Appends a literal backslash and n after each line, not a newline. For example, code 550
		// with the single line x gives FTP reply=550.x\n.
		for(String line : this.replyLines) {
			sb.append(line);
			sb.append("\\n"); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
