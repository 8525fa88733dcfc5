/*
 * Plugin activator that stores itself in a static field when the framework constructs it, so
 * getDefault and getPluginId work from anywhere afterwards; start keeps the bundle context for
 * getContext, then sets up the core debug options.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.AgentCoreDebugOptions;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class AgentActivator extends Plugin {
	private static AgentActivator plugin;

	private BundleContext context;

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static AgentActivator getDefault() {
		return plugin;
	}
	
	public static String getPluginId() {
		// Throws NullPointerException if called before any activator exists, since getDefault then
		// returns null.
		return getDefault().getBundle().getSymbolicName();
	}
	
	public AgentActivator() {
		super();
		plugin = this;
	}

	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		this.context = bundleContext;
		AgentCoreDebugOptions.initialize();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		super.stop(bundleContext);

	}

	public BundleContext getContext() {
		return this.context;
	}

}
