/*
 * Builds IStatus values that carry the authoring core plug-in's id.
 */
package com.ibm.cic.author.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Statuses of the author core's plug-in.
 */
public class AuthorStatusUtil {

	/**
	 * Makes an INFO status, passing code, message and exception through unchanged.
	 */
	public static IStatus getInfo(int code, String message, Throwable exception) {
		return new Status(IStatus.INFO, CicAuthorCorePlugin.getPluginId(), code, message, exception);
	}
}
