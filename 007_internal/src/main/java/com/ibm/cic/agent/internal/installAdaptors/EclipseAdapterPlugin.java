package com.ibm.cic.agent.internal.installAdaptors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Entry point for the Eclipse install adapters.
 */
public class EclipseAdapterPlugin extends Plugin {

	/** The id for this plugin. */
	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.eclipseInstallAdaptor"; //$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop, so getDefault() returns null before construction
	 * and after the plugin has stopped.
	 */
	private static EclipseAdapterPlugin plugin;
	private BundleContext context;

	public EclipseAdapterPlugin() {
		plugin = this;
	}

	/**
	 * Logs a message.
	 * 
	 * @param message
	 *            The message to log.
	 */
	public void log(String message) {
		log(message, null);
	}

	/**
	 * Logs a message.
	 * 
	 * @param message
	 *            The message to log.
	 * @param e
	 *            An exception to include in the status.
	 */
	public void log(String message, Exception e) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, 0, message, e));
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext c) throws Exception {
		super.start(c);
		context = c;
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext cc) throws Exception {
		// Stops with the context saved by start, not the argument passed to this method.
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the singleton instance of this plugin.
	 * 
	 * @return The singleton instance of this plugin.
	 */
	public static EclipseAdapterPlugin getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}
}
