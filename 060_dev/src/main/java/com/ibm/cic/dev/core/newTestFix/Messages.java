/*
 * Holds the translatable strings of the test fix operations. When the class loads, the static
 * block has NLS fill each public static field from the entry of the same name in the messages
 * bundle.
 */
package com.ibm.cic.dev.core.newTestFix;

import org.eclipse.osgi.util.NLS;

/**
 * messages of the test fix operations
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.core.newTestFix.messages"; //$NON-NLS-1$
	public static String CopyDirAndReplaceVariables_fileTooLargeForMemory;
	public static String NewTestFixFromFeaturePatchOp_errorInAntCheckLogAt;
	public static String NewTestFixFromFeaturePatchOp_importOfferingProjectAlreadyExists;
	public static String NewTestFixFromFeaturePatchOp_intermediateProjectAlreadyExists;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class only holds static fields.
	 */
	private Messages() {
	}
}
