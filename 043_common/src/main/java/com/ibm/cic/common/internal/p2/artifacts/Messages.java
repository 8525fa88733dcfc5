/*
 * Fills the public static String fields with localized text from the messages resource bundle,
 * matched by field name, when the class is first initialized.
 */
package com.ibm.cic.common.internal.p2.artifacts;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.internal.p2.artifacts.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String P2ArtifactUtil_RepositoryLocationInvalid;
	public static String P2RawArtifactDecoder_ProblemDecodingArtifact;
}
