package com.ibm.cic.author.ros.ui;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class for ROS UI common features
 *
 */
public class CicUtilities {

    /**
     * Prefixes are matched case-sensitively, so "HTTP:" or "Ftp:" does not count as a URL here.
     */
    private static final String FTP = "ftp:"; //$NON-NLS-1$
    private static final String HTTPS = "https:"; //$NON-NLS-1$
    private static final String HTTP = "http:"; //$NON-NLS-1$


    /*
     * @return true if the specified value begins with "http:" or "https:"
     */
    private static boolean isHTTPUrl(String value) {
        if (value.startsWith(HTTP) || value.startsWith(HTTPS)) {
            return true;
        }
        return false;
    }

    /*
     * @return true if the specified value begins with "http:", "https:" or "ftp:"
     */
    private static boolean isURL(String value) {
        if (value.startsWith(HTTP) || value.startsWith(HTTPS) || value.startsWith(FTP)) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param url
     * @return null if the url begins with "http:" or "https:", is well formed and has a host; an error message otherwise
     */
    public static String validateHTTPUrl(String url) {
        if (url.length() < 6) {
            return Messages.CicUtilities_err_starts_with_http;
        }

        if (isHTTPUrl(url)) {
            try {
                URL fFinalURL = new URL(url);
                // A URL such as "http:/path" parses but has an empty host, so parsing alone is not
                // enough.
                if (fFinalURL.getHost().length() < 1) {
                    return Messages.CicUtilities_err_invalid_no_host;
                }
                return null;
            } catch (MalformedURLException e) {
                return Messages.CicUtilities_err_malformed;
            }
        }
        return Messages.CicUtilities_err_starts_with_http;
    }

    /**
     *
     * @param url
     * @return Returns null if the url begins with "http:", "https:" or "ftp:", is well formed and has a host; an error message otherwise
     */
    public static String validateRepositoryUrl(String url) {
        if (url.length() < 6) {
            return Messages.CicUtilities_err_begin_with_ftp_http;
        }

        if (isURL(url)) {
            try {
                URL fFinalURL = new URL(url);
                if (fFinalURL.getHost().length() < 1) {
                    return Messages.CicUtilities_err_invalid_no_host;
                }
                return null;
            } catch (MalformedURLException e) {
                return Messages.CicUtilities_err_malformed;
            }
        }
        return Messages.CicUtilities_err_begin_with_ftp_http;
    }


}
