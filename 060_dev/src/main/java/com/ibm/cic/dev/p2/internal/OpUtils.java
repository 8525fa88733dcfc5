package com.ibm.cic.dev.p2.internal;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Helpers of the dev core's operations: their status, monitor and paths.
 */
public class OpUtils {

	private static final String PLUGIN_ID = "com.ibm.cic.dev.core"; //$NON-NLS-1$

	private static final String[] SEVERITIES = {"OK", "INFO", "WARNING", "ERROR", "CANCEL"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final int[] SEVERITY_VALUES = {IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR, IStatus.CANCEL};

	/** An empty status of the plug-in that children are added to; it reads as OK while empty. */
	public static MultiStatus newMultiStatus() {
		return new MultiStatus(PLUGIN_ID, 0, "", null); //$NON-NLS-1$
	}

	/** An empty status of the plug-in with the given message. */
	public static MultiStatus newMultiStatus(String message) {
		return new MultiStatus(PLUGIN_ID, 0, message, null);
	}

	/** Adds the status (a multi-status stays nested) unless it is null or OK. */
	public static void addToStatus(MultiStatus ms, IStatus status) {
		if (status != null && !status.isOK())
			ms.add(status);
	}

	/** The monitor, or a null monitor in its place. */
	public static IProgressMonitor checkMonitor(IProgressMonitor monitor) {
		return monitor == null ? new NullProgressMonitor() : monitor;
	}

	public static String getSeverityString(IStatus status) {
		return getSeverityString(status.getSeverity());
	}

	/** OK, INFO, WARNING, ERROR or CANCEL. */
	public static String getSeverityString(int severity) {
		for (int i = SEVERITY_VALUES.length - 1; i >= 0; i--)
			if ((severity & SEVERITY_VALUES[i]) != 0)
				return SEVERITIES[i];
		return SEVERITIES[0];
	}

	/** The severity written by getSeverityString; OK for any other text. */
	public static int getSeverity(String severity) {
		for (int i = 0; i < SEVERITIES.length; i++)
			if (SEVERITIES[i].equals(severity))
				return SEVERITY_VALUES[i];
		return IStatus.OK;
	}

	/**
	 * The location of the target relative to the base folder (or to the folder of the base file),
	 * as a URI path; the target's absolute URI when it is not below the base.
	 */
	public static String makeRelativePath(File base, File target) {
		File dir = base.isDirectory() ? base : base.getAbsoluteFile().getParentFile();
		URI rel = dir.toURI().relativize(target.getAbsoluteFile().toURI());
		return rel.toString();
	}
}
