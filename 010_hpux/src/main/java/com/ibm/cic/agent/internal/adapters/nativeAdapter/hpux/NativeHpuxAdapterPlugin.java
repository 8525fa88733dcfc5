/*
 * Bundle activator for the HP-UX adapter. The constructor publishes the instance through a static
 * field that getDefault returns, start keeps the BundleContext for getContext, and stop clears the
 * static field. The log helpers write to the plugin log, and plain messages are recorded at INFO
 * severity.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class NativeHpuxAdapterPlugin extends Plugin {

	private static NativeHpuxAdapterPlugin plugin;

	public final static String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.hpux"; //$NON-NLS-1$

	private BundleContext context;

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(String message) {
		log(message, null);
	}

	public void log(String message, Exception e) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, 0, message, e));
	}

	public NativeHpuxAdapterPlugin() {
		plugin = this;

	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		// Passes the context stored by start rather than the argument.
		super.stop(this.context);
		plugin = null;
	}

	public static NativeHpuxAdapterPlugin getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}
}
