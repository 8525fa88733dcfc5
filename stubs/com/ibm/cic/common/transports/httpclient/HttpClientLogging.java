/*
 * Stand-in for the HTTP client transport bundle (com.ibm.cic.common.transports.httpclient, in no
 * file): the logging set-up that the dev core's DownloadQueue runs once per instance. The built
 * program downloads through the core's own handlers, with no HTTP client whose logging needs
 * setting up, so init has nothing to do.
 */
package com.ibm.cic.common.transports.httpclient;

public class HttpClientLogging {

	public static void init() {
		// no HTTP client in the build: nothing to configure
	}
}
