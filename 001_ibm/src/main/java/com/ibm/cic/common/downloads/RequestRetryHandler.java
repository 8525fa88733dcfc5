package com.ibm.cic.common.downloads;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

/**
 * Retry decision for a single request; create a new one for each request, since the retry limit
 * only grows.
 */
public class RequestRetryHandler {
	
	private int retryCount;
	private int lastAskedCount;

	
	protected AuthenticationContext authContext;
			
	public RequestRetryHandler(AuthenticationContext authContext, int retryCount) {
	
		this.retryCount = retryCount;
		this.authContext = authContext;
		// Takes the prompt count at creation so that only prompts from this request raise the
		// limit.
		lastAskedCount = authContext.getAskedCount();
	}


	public boolean shouldRetry(Object context, Exception exception, int executionCount) throws URISyntaxException, MalformedURLException, UnknownHostException, FileNotFoundException {
		/**
		 * The retry count is raised by the number of times the user was prompted
		 * for credentials since the last call, so each prompt gets a chance to be
		 * answered before the request fails.
		 */
		
		if (exception instanceof URISyntaxException)
			throw (URISyntaxException) exception;
		if (exception instanceof MalformedURLException)
			throw (MalformedURLException) exception;
		if (exception instanceof UnknownHostException)
			throw (UnknownHostException) exception;
		if (exception instanceof FileNotFoundException)
			throw (FileNotFoundException) exception;
		
		int curAskedCount = authContext.getAskedCount();
		int askedCount = curAskedCount - lastAskedCount;
		
		if (askedCount > 0) {
		
			if (DownloadHandler.traceProxySettings.enabled) {	
				DownloadHandler.traceProxySettings.println("HttpClientDownloadHandler.MethodRetryHandler: increasing retry count by {0} to adjust for credential popup dialogs", Integer.toString(askedCount));
			}
			
			// Example: a limit of 2 with one prompt since the last check becomes 3, so a fourth
			// attempt is allowed.
			retryCount += askedCount;
			lastAskedCount = curAskedCount;
		
		}
		
		// executionCount starts at 1 for the first failed attempt, so a limit of 2 allows three
		// attempts before giving up.
		if (executionCount <= retryCount) {
			// do retry
			return true;
		} else {
			// do not retry
			return false;			
		}
	}
}
