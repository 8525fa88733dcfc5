package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * Turns a status tree into text: the message of each status, preceded by its uid unless the uid
 * is omitted, with the children indented below.
 */
public class StatusFormatter {

	private boolean omitUid;

	public StatusFormatter omitUid(boolean omit) {
		omitUid = omit;
		return this;
	}

	public String format(IStatus status) {
		return CicStatus.getStatusReport(new OutputFormatter(), status, !omitUid, true, false);
	}

	public static String toString(IStatus status) {
		return new StatusFormatter().format(status);
	}
}
