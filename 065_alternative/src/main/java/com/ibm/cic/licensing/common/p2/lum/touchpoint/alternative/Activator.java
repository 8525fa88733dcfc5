/*
 * Keeps the OSGi bundle context from bundle start until stop in a static field, so code that does
 * not receive it, such as the startup scan, can look up services; getContext returns null outside
 * that span.
 */
package com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Logger.debug("com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative started");
		context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Logger.debug("com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative stopped");
		context = null;
	}

	public static BundleContext getContext() {
		return context;
	}
}
