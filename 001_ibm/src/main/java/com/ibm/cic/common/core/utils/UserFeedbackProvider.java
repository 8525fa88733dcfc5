package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 *
 * convey feedback to the user.
 */
public interface UserFeedbackProvider {

	/**
	 * The largest int, set aside as a special code meaning the caller should carry on without
	 * blocking.
	 */
	public static final int FORCE_CONTINUE_CODE = Integer.MAX_VALUE;


	/**
	 * Sends info to some external UI to ask the user to confirm, if console
	 * accept is false
	 * returns false if user wants to continue, but not execute action normally
	 * throws Abort exception if user wants abort
	 * 
	 * info - status has a code. Special code FORCE_CONTINUE_CODE, indicate to
	 * not block, but make note of message to user
	 */
	public boolean confirmWithUser(IStatus info, boolean prompt);
		
	/**
	 * Asks the user whether to cancel; message, when not null, is the question to show.
	 * @return true if the user wants to cancel
	 */
	public boolean confirmCancelWithUser(String message);

	/**
	 * Asks, after a failure, whether to keep the downloadedCount artifacts (downloadedSize bytes)
	 * downloaded so far.
	 * @return true to keep them
	 */
	public boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize);
}
