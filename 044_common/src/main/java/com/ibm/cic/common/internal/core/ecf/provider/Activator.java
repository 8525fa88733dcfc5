/*
 * OSGi bundle activator that records its single instance and bundle context between start and
 * stop, and resolves the Eclipse adapter manager on demand. getAdapterManager opens a service
 * tracker on the stored context the first time it is called, so it needs start to have run. When
 * the tracker has no service, it falls back to ECF's PlatformHelper.
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.ecf.core.util.PlatformHelper;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	/** the plugin id */
	public static final String PLUGIN_ID = "com.ibm.cic.common.core.ecf.provider"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	private ServiceTracker adapterManagerTracker;
	private BundleContext context;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins.
		this.context = null;
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public IAdapterManager getAdapterManager() {
		if (adapterManagerTracker == null) {
			// Created and opened once, then reused; later calls only ask it for the current
			// service, which is null when none is registered.
			adapterManagerTracker = new ServiceTracker(context, IAdapterManager.class.getName(), null);
			adapterManagerTracker.open();
		}
		IAdapterManager adapterManager = (IAdapterManager) adapterManagerTracker.getService();
		if (adapterManager == null)
			adapterManager = PlatformHelper.getPlatformAdapterManager();
		return adapterManager;
	}
}
