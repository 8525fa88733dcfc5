package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;

import org.eclipse.core.runtime.IStatus;

/**
 * A class that provides the SPI for communication between processes and the
 * user.
 * 
 * Providers are expected to contain the logic that prompts a user for an answer.
 * If no provider is available, the question must be answered with a boolean
 * default. There should always be a provider for interactive applications.
 * Non-interactive or unattended applications may not have providers installed,
 * causing the behavior to be determined by their own defaults.
 */
public class UserFeedback {

	/**
	 * Null means no provider is installed, in which case each query returns its caller's default.
	 */
	private static UserFeedbackProvider theProvider = null;

	private UserFeedback() {
	}

	/**
	 * Sets the {@link UserFeedbackProvider} implementation.
	 * 
	 * This is a private API that is expected to be used by only one class at a
	 * time.
	 * 
	 * @param provider
	 *            the provider. This value can be <b>null</b> to remove the
	 *            provider
	 * 
	 * @return previous provider
	 */
	public static UserFeedbackProvider setProvider(UserFeedbackProvider provider) {
		UserFeedbackProvider oldProvider = theProvider;
		theProvider = provider;
		return oldProvider;
	}

	/**
	 * The status may be an error in which case communication with the user is
	 * being requested in order to continue despite the error, or if this is not
	 * possible, then to abort. In such a case, the provider is expected to
	 * communicate the status to the user as appropriate an ask whether the
	 * processing should continue.
	 * <p>
	 * The confirmMessage boolean is used to determine whether the status
	 * message shows to the user is the exact message in the status object, or a
	 * more generic message, asking "Do you want to continue".
	 * <p>
	 * In particular, if the status is the result of merging multiple statuses,
	 * then the message in the status may not be sufficient to ask the user a
	 * useful question, so it would be more helpful to show the user a general
	 * message.
	 * <p>
	 * 
	 * @param status
	 *            message, never <b>null</b>
	 * @param statusHasConfirmMessage
	 *            if <b>true</b>, then the status message should be shown as a
	 *            question; otherwise, a generic question should be shown, such
	 *            as "Do you want to continue?"
	 * @param defaultResponse
	 *            use this value if no response is available
	 * 
	 * @return <b>true</b> if the processing should continue
	 */
	public static boolean isOkToContinue(IStatus status, boolean statusHasConfirmMessage, boolean defaultResponse) {
		if (theProvider == null) {
			return defaultResponse;
		}
		return theProvider.confirmWithUser(status, statusHasConfirmMessage);
	}

	/**
	 * Called to determine whether the provided message is appropriate for
	 * showing to the user to confirm the intent to cancel. If no provider can
	 * be used for response, the package 'defaultResponse' chooses the response.
	 * 
	 * @param message
	 *            to show the user
	 * @param defaultResponse
	 *            response to user if no provider
	 * @return <b>true</b> if the user wants to cancel
	 */
	public static boolean isOkToCancel(String message, boolean defaultResponse) {
		// The message is shown only when a provider exists; otherwise the default decides.
		return theProvider == null ? defaultResponse : theProvider.confirmCancelWithUser(message);
	}
	
	/**
	 * Called in error conditions to determine if the user wants to keep the downloaded cache or not.
	 * @param status
	 * @param downloadedCount
	 * @param downloadedSize
	 * @param defaultResponse the value returned if no provider is installed
	 * @return true if the user wants to keep the cache, false otherwise.
	 */
	public static boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize, boolean defaultResponse){
		// Count and size are passed straight to the provider so it can describe what would be
		// kept.
		return theProvider == null ? defaultResponse : theProvider.keepDownloadedArtifacts(status, downloadedCount, downloadedSize);
	}
	
	/**
	 * Presents a warning to the user
	 * @param status
	 */
	public static void warning(CicMultiStatus status) {
		if (theProvider == null) return;
	
		// Sets the status code to Integer.MAX_VALUE before handing it over, changing the caller's
		// status object, and the provider's answer is ignored.
		status.setCode(Integer.MAX_VALUE);
		theProvider.confirmWithUser(status, true);
	}
	
}
