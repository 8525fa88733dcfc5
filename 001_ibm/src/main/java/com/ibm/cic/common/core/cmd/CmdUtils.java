package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.utils.StatusFormatter;

import java.io.PrintWriter;

import org.eclipse.core.runtime.IStatus;

/**
 * Helpers of command line tools.
 */
public class CmdUtils {

	/**
	 * Writes a status that is not OK: errors and cancels to err, anything else to out.
	 */
	public static void reportNotOKResult(IStatus status, PrintWriter out, PrintWriter err) {
		if (status == null || status.isOK())
			return;
		PrintWriter writer = status.matches(IStatus.ERROR | IStatus.CANCEL) ? err : out;
		writer.println(StatusFormatter.toString(status));
		writer.flush();
	}
}
