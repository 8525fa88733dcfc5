/*
 * Labels a transfer session for logs; toString shows the message in quotes with the hash code, or
 * Object's default text when the message is null.
 */
package com.ibm.cic.common.core.internal.downloads;

import com.ibm.cic.common.downloads.ITransferSession;

public class TransferSession implements ITransferSession {
	private String msg;

	public TransferSession(String msg) {
		this.msg = msg;
	}

	public String toString() {
		if (msg != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("TransferSession '");
			sb.append(msg);
			sb.append("' ");
			sb.append(Integer.toString(hashCode()));
			return sb.toString();
		}
		return super.toString();
	}
}
