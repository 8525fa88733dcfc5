package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Helpers shared by the native install adapters: error statuses and core exceptions under the
 * common native adapter plug-in id, progress splitting and unzipping.
 */
public class Util {

	public static final String LINK_FILE_EXT = ".lnk"; //$NON-NLS-1$
	public static final String URL_FILE_EXT = ".url"; //$NON-NLS-1$

	private Util() {
	}

	public static IStatus errorStatus(String message, Throwable t) {
		if (message == null || message.length() == 0) {
			message = t != null && t.getMessage() != null ? t.getMessage() : String.valueOf(t);
		}
		return new Status(IStatus.ERROR, CommonNativeInstallAdapterPlugin.PLUGIN_ID, IStatus.OK, message, t);
	}

	public static CoreException coreException(String message) {
		return coreException(null, message);
	}

	/**
	 * A CoreException for the throwable; an empty or null message takes the throwable's message.
	 */
	public static CoreException coreException(Throwable t, String message) {
		return new CoreException(errorStatus(message, t));
	}

	/**
	 * Splits the monitor into count equal sub-monitors, to be used in order.
	 */
	public static IProgressMonitor[] splitProgressMonitor(IProgressMonitor monitor, int count) {
		monitor.beginTask("", count); //$NON-NLS-1$
		IProgressMonitor[] result = new IProgressMonitor[count];
		for (int i = 0; i < count; i++)
			result[i] = new SubProgressMonitor(monitor, 1);
		return result;
	}

	public static void unzipFile(File zip, File dest, String taskName, IProgressMonitor monitor) throws IOException {
		com.ibm.cic.common.core.utils.Util.unzipFile(zip, dest, taskName, monitor);
	}
}
