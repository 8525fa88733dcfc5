package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;

/**
 * Status codes shared by the repository lookups.
 */
public class StatusCodes {

	/**
	 * The code of a status telling that a repository does not have the content looked for.
	 */
	public static final int CONTENT_NOT_FOUND = IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND;

	/**
	 * True when the status of a lookup says the content is there: OK and not "not found".
	 */
	public static boolean isContentFound(IStatus status) {
		return status.isOK() && status.getCode() != CONTENT_NOT_FOUND;
	}

	/**
	 * True when the status of a lookup says the repository does not have the content.
	 */
	public static boolean isContentNotFound(IStatus status) {
		return status.getCode() == CONTENT_NOT_FOUND;
	}
}
