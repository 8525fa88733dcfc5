/*
 * Localized message strings. The static block has NLS fill each public static String field from
 * the entry of the same name in the messages bundle.
 */
package com.ibm.cic.common.eclipseAdapterData.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.eclipseAdapterData.internal.messages"; //$NON-NLS-1$
	public static String EclipseData_invalid_bundle_state;
	public static String EclipseData_artifact_unexploded_feature;
	public static String EclipseArtifact_user_string;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are made; only the static fields are used.
	 */
	private Messages() {
	}
}
