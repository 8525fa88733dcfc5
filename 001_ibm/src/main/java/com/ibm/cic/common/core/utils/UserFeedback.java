package com.ibm.cic.common.core.utils;

/**
 * Holds the provider that asks the user questions on behalf of running operations.
 */
public class UserFeedback {

	private static UserFeedbackProvider theProvider;

	private UserFeedback() {
	}

	/**
	 * Installs provider (null for none).
	 * @return the provider installed before
	 */
	public static synchronized UserFeedbackProvider setProvider(UserFeedbackProvider provider) {
		UserFeedbackProvider old = theProvider;
		theProvider = provider;
		return old;
	}
}
