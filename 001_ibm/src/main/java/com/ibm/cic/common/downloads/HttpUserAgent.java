package com.ibm.cic.common.downloads;

/**
 * The User-Agent the HTTP downloads send. The value is handed to the Java HTTP client through the
 * "http.agent" system property, which it sends with every request it makes.
 */
public class HttpUserAgent {

	public static final HttpUserAgent INSTANCE = new HttpUserAgent();

	private static final String PROP_HTTP_AGENT = "http.agent"; //$NON-NLS-1$

	private String userAgent = null;

	private HttpUserAgent() {
	}

	public synchronized void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		if (userAgent == null)
			System.getProperties().remove(PROP_HTTP_AGENT);
		else
			System.setProperty(PROP_HTTP_AGENT, userAgent);
	}

	public synchronized String getUserAgent() {
		return userAgent;
	}
}
