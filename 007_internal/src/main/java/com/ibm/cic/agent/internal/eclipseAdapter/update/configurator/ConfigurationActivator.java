package com.ibm.cic.agent.internal.eclipseAdapter.update.configurator;

import java.util.Arrays;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Access to the framework for the eclipse adaptor: its own bundle context, and refreshing the
 * packages of bundles the adaptor installed into or removed from the running agent.
 */
public class ConfigurationActivator {

	/**
	 * The context of the bundle holding the adaptor, or null outside a framework.
	 */
	public static BundleContext getBundleContext() {
		Bundle bundle = FrameworkUtil.getBundle(ConfigurationActivator.class);
		return bundle == null ? null : bundle.getBundleContext();
	}

	/**
	 * Refreshes the packages of the bundles and waits until the framework has done so, so that
	 * the bundles wired to them are resolved again before this returns.
	 */
	public static void refreshPackages(Bundle[] bundles, BundleContext context) {
		if (bundles == null || bundles.length == 0 || context == null)
			return;
		FrameworkWiring wiring = context.getBundle(0).adapt(FrameworkWiring.class);
		if (wiring == null)
			return;
		final boolean[] done = new boolean[1];
		FrameworkListener listener = new FrameworkListener() {
			public void frameworkEvent(FrameworkEvent event) {
				if (event.getType() == FrameworkEvent.PACKAGES_REFRESHED || event.getType() == FrameworkEvent.ERROR) {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		};
		wiring.refreshBundles(Arrays.asList(bundles), new FrameworkListener[] { listener });
		synchronized (done) {
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
