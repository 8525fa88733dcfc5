/*
 * Acts as the plug-in activator for the AIX native adapter. The constructor records the instance
 * in a static field that getDefault returns until stop clears it. start keeps the BundleContext
 * for getContext, and the log methods write to the plug-in log, with plain messages logged at INFO
 * severity.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class NativeAdapterPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.aix"; //$NON-NLS-1$
	
	private static NativeAdapterPlugin plugin;
	private BundleContext context;
	
	public NativeAdapterPlugin() {
		super();
		plugin = this;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(String message) {
		log(message, null);
	}

	public void log(String message, Exception e) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, 0, message, e));
	}
			
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		// After this step getDefault returns null, so callers that run later must handle a missing
		// plug-in.
		super.stop(this.context);
		plugin = null;
	}

	public static NativeAdapterPlugin getDefault() {
		return plugin;
	}
	
	public BundleContext getContext() {
		return context;
	}
}
