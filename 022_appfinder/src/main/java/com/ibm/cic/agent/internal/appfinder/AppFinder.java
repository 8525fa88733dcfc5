/*
 * Asks the JNLP BasicService for the code base URL the running application was launched from, and
 * returns it as a string.
 */
package com.ibm.cic.agent.internal.appfinder;

import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class AppFinder {
    public static String getBase() {
        try {

            // Fails with UnavailableServiceException when no JNLP BasicService is available.
            BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            URL codeBaseURL = basicService.getCodeBase();
            return codeBaseURL.toExternalForm();
        } catch ( UnavailableServiceException ue ) {
            ue.printStackTrace();
        }
        // Callers get an empty string when the service lookup failed.
        return "";
    }
}
