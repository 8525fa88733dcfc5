/*
 * Supplies localized message text for the target-closure code: the static initializer fills each
 * public String field from the bundle entry with the same key, and callers format the text with
 * bind.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.core.internal.createTarget.messages"; //$NON-NLS-1$
	public static String TargetClosureGraph_unableToLocateSE;
	public static String TargetClosureGraph_selectorDNE;
	public static String GeneratorGraph_unableToLocateP2IU;
	public static String GeneratorGraph_unableToResolveP2ReqForBundle;
	public static String GeneratorGraph_unableToResolveP2ReqForFeature;
	public static String GeneratorGraph_unableToSolveDep;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
	
}
