/*
 * Holds localized error strings for FlexLM checkout and return, which NLS fills from the messages
 * bundle when the class loads.
 */
package com.ibm.cic.licensing.flexlm;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.cic.licensing.flexlm.messages"; //$NON-NLS-1$

    /**
     * NLS matches each field to a bundle key by name.
     */
    public static String Flex_Checkout_Failed;
    public static String Flex_License_Return_Error;

	static {
		// initializing the message bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

    private Messages() {
    }
}
