package com.ibm.cic.common.core.compat;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the compatibility checks; callers use its bind.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.compat.messages"; //$NON-NLS-1$

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
