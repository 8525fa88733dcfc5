package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * OSGi activator for this bundle; also supplies the plugin instance the loggers here attach to.
 */
public class NativeAdapterPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.aix"; //$NON-NLS-1$
	private static NativeAdapterPlugin plugin;
	private BundleContext context;


	/**
	 * The constructor.
	 */
	public NativeAdapterPlugin() {
		// The framework constructs one instance, so the static field acts as the shared singleton.
		plugin = this;
	}

	/**
	 * Add a status to the log.
	 * 
	 * @param status
	 *            the status to be logged
	 */
	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Add a message to the log.
	 * 
	 * @param message
	 *            the message to be logged
	 */
	public void log(String message) {
		log(message, null);
	}

	/**
	 * Add a message and exception to the log.
	 * 
	 * @param message
	 *            the message to be logged
	 * @param e
	 *            the exception to be logged
	 */
	public void log(String message, Exception e) {
		// Every message is logged at INFO severity, whatever its content.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, message, e));
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		// Passes the context saved in start rather than the argument.
		super.stop(this.context);
		// Cleared so getDefault returns null once the bundle has stopped.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static NativeAdapterPlugin getDefault() {
		return plugin;
	}

	/**
	 * @return Returns the context.
	 */
	public BundleContext getContext() {
		return context;
	}

}
