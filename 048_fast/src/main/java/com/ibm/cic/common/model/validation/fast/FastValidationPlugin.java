package com.ibm.cic.common.model.validation.fast;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in of the fast model validators; the statuses of its validators carry its id.
 */
public class FastValidationPlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.cic.common.model.validation.fast"; //$NON-NLS-1$

	public static String getPluginId() {
		return PLUGIN_ID;
	}
}
