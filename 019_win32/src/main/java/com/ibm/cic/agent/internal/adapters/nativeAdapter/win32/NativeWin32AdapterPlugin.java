package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * A single instance is stored statically by the constructor and cleared on stop, so getDefault
 * returns null before construction or after stop.
 */
public class NativeWin32AdapterPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.win32"; //$NON-NLS-1$

	// The shared instance
	private static NativeWin32AdapterPlugin plugin;

	// The bundle context passed in
	private BundleContext context;

	/**
	 * The constructor
	 */
	public NativeWin32AdapterPlugin() {
		plugin = this;
	}

	/**
	 * Log the status into the plugin's log file
	 * 
	 * @param status
	 *            status to be logged
	 */
	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Log a message into the plugin's log file
	 * 
	 * @param message
	 *            message to be logged
	 */
	public void log(String message) {
		log(message, null);
	}

	/**
	 * Log a message and an exception into the plugin's log file
	 * 
	 * @param message
	 *            message to be logged
	 * @param e
	 *            exception to be logged
	 */
	public void log(String message, Exception e) {
		// Every message logged this way is recorded at INFO severity, even if an exception is
		// attached.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, message, e));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		this.context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Passes the context saved in start, not the argument, to the superclass stop.
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static NativeWin32AdapterPlugin getDefault() {
		return plugin;
	}

	/**
	 * Return the bundle context that is used to start this plugin
	 * 
	 * @return BundleContext the bundle context that is used to start/stop this
	 *         plugin
	 */
	public BundleContext getContext() {
		return context;
	}
}
