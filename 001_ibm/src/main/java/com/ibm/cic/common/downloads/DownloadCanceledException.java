/*
 * Two factories build the exception for a canceled request. One uses the request's URL as its
 * message; the other binds that URL into the localized canceled-credentials text.
 */
package com.ibm.cic.common.downloads;

import java.io.InterruptedIOException;

/**
 * A request given up because the user canceled it, or canceled the credential prompt it needed.
 */
public class DownloadCanceledException extends InterruptedIOException {

	private static final long serialVersionUID = 1L;

	private DownloadCanceledException(String message, Throwable cause) {
		// InterruptedIOException takes only a message, so a non-null cause is attached afterwards
		// through initCause.
		super(message);
		if (cause != null)
			initCause(cause);
	}

	public static DownloadCanceledException create(DownloadHandlerRequest request, Throwable cause) {
		return new DownloadCanceledException(request.getUrlString(), cause);
	}

	public static DownloadCanceledException createAuthenticationCanceled(DownloadHandlerRequest request, Throwable cause) {
		return new DownloadCanceledException(org.eclipse.osgi.util.NLS.bind(Messages.CredentialPrompter_canceled_credentials, request.getUrlString()), cause);
	}
}
