/*
 * Acts as the OSGi bundle activator. The constructor stores the instance in a static field, so
 * getDefault and getPluginId can reach it. start creates the trace object, keeps the BundleContext
 * and publishes two cacheManager system properties, and stop wraps the superclass shutdown in
 * trace calls. getTrace and getContext return null until start has run.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class AgentActivator extends Plugin {

	public static AgentActivator getDefault() {
		return plugin;
	}

	private static final String DEFAULT_SYMBOLIC_NAME = "com.ibm.cic.agent.core"; //$NON-NLS-1$

	// The shared instance
	private static AgentActivator plugin;

	public CicCommonCorePluginTrace getTrace() {
		return trace;
	}

	private BundleContext context;

	private CicCommonCorePluginTrace trace;

	public static String getPluginId() {
		// Falls back to the fixed symbolic name while no activator instance exists, so callers
		// always get an id string.
		return getDefault() != null ? getDefault().getBundle().getSymbolicName() : DEFAULT_SYMBOLIC_NAME;
	}

	public AgentActivator() {
		super();
		plugin = this;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Created right after super.start; the entering and exiting calls below, and those in
		// stop, all go through this field.
		trace = new CicCommonCorePluginTrace(this);

		trace.entering();
		this.context = context;

		// Publish the cache manager settings as system properties
		System.setProperty("cic.cacheManager.version", CacheManager.CM_VERSION_LATEST //$NON-NLS-1$
				.toString());
		System.setProperty("cic.cacheManager.tolerance", //$NON-NLS-1$
				"cic.cacheManager.tolerance".toString()); //$NON-NLS-1$

		trace.exiting();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		trace.entering();
		// The superclass shutdown runs between the trace calls, so it is bracketed by entering and
		// exiting.
		super.stop(context);
		trace.exiting();
	}

	public BundleContext getContext() {
		return context;
	}

}
