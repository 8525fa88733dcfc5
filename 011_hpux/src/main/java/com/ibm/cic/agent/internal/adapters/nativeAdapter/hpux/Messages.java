package com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings loaded from a property file with the same base name as
 * this class. "bundlename_ll_CC.properties" is the naming convention, where "ll"
 * is the language code and "CC" is the country code.
 */
public class Messages extends NLS {

	/**
	 * Dotted base name of the properties file; NLS resolves locale variants from it and fills this
	 * class's static String fields whose names match keys.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux.messages"; //$NON-NLS-1$

	static {
		// inititalize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
