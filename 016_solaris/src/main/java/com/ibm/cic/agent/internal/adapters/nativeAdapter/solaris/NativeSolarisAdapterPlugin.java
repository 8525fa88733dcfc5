/*
 * Eclipse plug-in activator for the Solaris native adapter: constructing it records the instance
 * for getDefault, start saves the bundle context for getContext, and stop clears the shared
 * instance.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.solaris;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class NativeSolarisAdapterPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.solaris"; //$NON-NLS-1$

	private static NativeSolarisAdapterPlugin plugin;

	private BundleContext context;

	public NativeSolarisAdapterPlugin() {
		super();
		plugin = this;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(String message) {
		log(message, null);
	}

	/**
	 * Every message logged here is recorded at INFO severity with code OK, even when an exception
	 * is attached.
	 */
	public void log(String message, Exception ex) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, message, ex));
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(this.context);
		// After stop, getDefault returns null.
		plugin = null;
	}

	public static NativeSolarisAdapterPlugin getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}

}
