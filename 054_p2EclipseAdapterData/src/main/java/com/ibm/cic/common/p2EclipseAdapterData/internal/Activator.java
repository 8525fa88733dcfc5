package com.ibm.cic.common.p2EclipseAdapterData.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in of the p2Eclipse adapter data; it gives access to the plug-in log.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.common.p2EclipseAdapterData"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
