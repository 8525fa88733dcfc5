package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the common native install adapter; its bundle holds the native helper files.
 */
public class CommonNativeInstallAdapterPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.commonNativeInstallAdapter"; //$NON-NLS-1$

	private static CommonNativeInstallAdapterPlugin plugin;

	public CommonNativeInstallAdapterPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static CommonNativeInstallAdapterPlugin getDefault() {
		return plugin;
	}
}
