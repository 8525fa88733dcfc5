/*
 * Holds localized message templates: the static initializer has NLS fill each public static String
 * field from the bundle entry with the same key, and the private constructor blocks instantiation.
 */
package com.ibm.cic.common.p2EclipseAdapterData.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.p2EclipseAdapterData.internal.messages"; //$NON-NLS-1$
	public static String P2ArtifactResolver_resolvingP2ArtifactFailed;
	public static String P2ReferenceData_errMalformedVersion;
	public static String P2ReferenceData_invalidEnumValue;
	public static String P2ArtifactResolver_p2UnitNotFound;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
