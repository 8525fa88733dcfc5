package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;

import org.eclipse.core.runtime.IStatus;

/**
 * Process-wide hook for asking the user during an operation; without a provider every call falls
 * back silently.
 */
public class UserFeedback {

	private static UserFeedbackProvider theProvider = null;

	private UserFeedback() {
		// no instance
	}

	/**
	 * Sets the provider used for feed back to user during an operation
	 * 
	 * @param provider
	 *            new provider .
	 * @return old provider
	 */
	static UserFeedbackProvider setProvider(UserFeedbackProvider provider) {
		final UserFeedbackProvider oldProvider = theProvider;
		theProvider = provider;
		return oldProvider;
	}

	/**
	 * Asks the user whether to continue
	 * 
	 * @param status
	 *            status to show
	 * @param statusHasConfirmMessage
	 *            whether the status carries the confirmation message
	 * @param defaultResponse
	 *            response used when no provider is set
	 * @return response
	 */
	public static boolean isOkToContinue(IStatus status, boolean statusHasConfirmMessage, boolean defaultResponse) {
		// No provider means no user to ask, so the caller's default decides.
		if(theProvider == null) {
			return defaultResponse;
		}
		return theProvider.confirmWithUser(status, statusHasConfirmMessage);
	}

	public static void warning(MultiStatus status) {
		if(theProvider == null) {
			return;
		}
		// Code is set to Integer.MAX_VALUE on the status before it is shown through the confirm
		// call; the answer is ignored.
		status.setCode(Integer.MAX_VALUE);
		theProvider.confirmWithUser(status, true);
	}

}
