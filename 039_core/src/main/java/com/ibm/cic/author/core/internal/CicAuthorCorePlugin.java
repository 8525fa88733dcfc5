package com.ibm.cic.author.core.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the authoring core plug-in (com.ibm.cic.author.core).
 */
public class CicAuthorCorePlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.cic.author.core"; //$NON-NLS-1$

	private static CicAuthorCorePlugin plugin;

	public CicAuthorCorePlugin() {
		super();
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static CicAuthorCorePlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}
}
