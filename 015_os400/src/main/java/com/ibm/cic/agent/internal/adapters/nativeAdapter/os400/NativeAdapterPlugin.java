/*
 * Activator for the OS/400 native adapter bundle. The constructor stores the instance in a static
 * field that getDefault returns, start keeps the bundle context for getContext, and stop clears
 * the static instance. The log methods write to this plugin's log, and the string forms always log
 * at INFO severity.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.os400;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class NativeAdapterPlugin extends Plugin {
	
public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.os400"; //$NON-NLS-1$

private static NativeAdapterPlugin plugin;

private BundleContext context;

public NativeAdapterPlugin() {
	super();
	plugin = this;
}

public void log(IStatus status) {
	getLog().log(status);
}

public void log(String message) {
	log(message, null);
}

public void log(String message, Exception e) {
	getLog().log(new Status(Status.INFO, PLUGIN_ID, Status.OK, message, e));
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
 * Returns null before the constructor has run or after stop.
 */
public static NativeAdapterPlugin getDefault() {
	return plugin;
}
public BundleContext getContext() {
	return context;
}
}//class
