/*
 * Provides the reader plug-in's activator. Construction records the shared instance, start keeps
 * the bundle context, and stop clears both, so getDefault and getContext return null after stop.
 * Tracing and info-level logging are reached through the instance.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class EclipseReaderPlugin extends Plugin {
	private static EclipseReaderPlugin plugin;


	private BundleContext context;
	private CicCommonCoreTrace trace;


	public static final String PLUGIN_ID = "com.ibm.cic.author.eclipse.reader"; //$NON-NLS-1$
	/**
	 * The constructor
	 */
	public EclipseReaderPlugin() {
		// Set in the constructor so getDefault works as soon as the framework creates the
		// activator, before start runs.
		plugin = this;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext ctx) throws Exception {
		super.start(ctx);
		context = ctx;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext ctx) throws Exception {
		super.stop(context);
		plugin = null;
		context = null;
	}
	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static EclipseReaderPlugin getDefault() {
		return plugin;
	}


	public void log(String message, Throwable exception) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, 0, message, exception));
	}
	/**
	 * @return the trace facility for this plug-in
	 */
	public CicCommonCoreTrace getTrace() {
		// Created on the first call, keyed to the plug-in's main debug option, and reused on later
		// calls.
		if (trace == null)
			trace = new CicCommonCoreTrace(this, EclipseReaderDebugOptions.DEBUG);
		return trace;
	}
	/**
	 * @return the context
	 */
	public BundleContext getContext() {
		return context;
	}
}
