/*
 * Bundle activator for the Linux native adapter plug-in: the constructor records the instance in a
 * static field for getDefault, start keeps the bundle context, stop clears the instance, and the
 * log methods post statuses to the plug-in log.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class NativeLinuxAdapterPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.linux"; //$NON-NLS-1$

	private static NativeLinuxAdapterPlugin plugin;

	private BundleContext context;

	public NativeLinuxAdapterPlugin() {
		plugin = this;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(String msg) {
		log(msg, null);
	}

	public void log(String msg, Exception e) {
		// Messages logged as text are always recorded at INFO severity with code 0, whether or not
		// an exception is given.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, 0, msg, e));
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(this.context);
		plugin = null;
	}

	/**
	 * Returns null before the plug-in is constructed and after stop.
	 */
	public static NativeLinuxAdapterPlugin getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}
}
