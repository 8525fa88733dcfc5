/*
 * Holds localized texts for the checks; the static block fills each public field from the bundle
 * named by BUNDLE_NAME, matching keys to field names.
 */
package com.ibm.cic.agent.oac;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.oac.Messages"; //$NON-NLS-1$

	public static String IMOAC_explanation;
	public static String IMOAC_userAction;

	public static String IMOAC_endOfLifeError;
	public static String IMOAC_endOfLifeError$uid;
	public static String IMOAC_endOfLifeError$explanation;
	public static String IMOAC_endOfLifeError$useraction;

	public static String IMOAC_alternateEndOfLifeError;
	public static String IMOAC_alternateEndOfLifeError$uid;
	public static String IMOAC_alternateEndOfLifeError$explanation;
	public static String IMOAC_alternateEndOfLifeError$useraction;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
