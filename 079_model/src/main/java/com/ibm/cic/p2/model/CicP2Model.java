/*
 * Acts as the bundle activator and keeps the running instance in a static field for getDefault.
 * Starting first makes sure the declarative services bundle is running, then creates the
 * provisioning agent provider. Stopping clears the instance and stops that provider. It also hands
 * out new sessions, filter parsers and service wrappers, and delegates version conversions to
 * PublisherHelper.
 */
package com.ibm.cic.p2.model;

import com.ibm.cic.p2.model.internal.FilterParser;
import com.ibm.cic.p2.model.internal.Messages;
import com.ibm.cic.p2.model.internal.P2Session;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.spi.p2.publisher.PublisherHelper;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class CicP2Model extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.cic.p2.model"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so getDefault returns null before start and after stop.
	 */
	private static CicP2Model plugin;
	private P2ProvisioningAgentProvider provisioningAgentProvider = null;

	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		plugin = this;

		// A missing or failing bundle throws CoreException out of start here, before the provider
		// is created, leaving it null.
		startRequiredBundles();

		provisioningAgentProvider = new P2ProvisioningAgentProvider();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		plugin = null;

		// The null check covers a start that threw before the provider was assigned.
		if (provisioningAgentProvider != null) {
			provisioningAgentProvider.stop();
			provisioningAgentProvider = null;
		}

		super.stop(bundleContext);
	}

	public static CicP2Model getDefault() {
		return plugin;
	}

	/**
	 * Each call builds a new wrapper bound to this bundle's own context.
	 */
	public ServiceWrapper getServiceWrapper(String name) {
		return new ServiceWrapper(getBundle().getBundleContext(), name);
	}

	public IP2Session getP2Session() {
		return new P2Session();
	}

	public IFilterParser createFilterParser() {
		return new FilterParser();
	}

	public P2ProvisioningAgentProvider getProvisioningAgentProvider() {
		return provisioningAgentProvider;
	}

	public static Version fromOSGiVersion(org.osgi.framework.Version osgiVersion) {
		return PublisherHelper.fromOSGiVersion(osgiVersion);
	}

	public static org.osgi.framework.Version toOSGiVersion(Version version) {
		return PublisherHelper.toOSGiVersion(version);
	}

	public static VersionRange fromOSGiVersionRange(org.eclipse.osgi.service.resolver.VersionRange osgiVersionRange) {
		return PublisherHelper.fromOSGiVersionRange(osgiVersionRange);
	}

	public static org.eclipse.osgi.service.resolver.VersionRange toOSGiVersionRange(VersionRange version) {
		return PublisherHelper.toOSGiVersionRange(version);
	}

	private void startRequiredBundles() throws Exception {
		startBundle("org.eclipse.equinox.ds"); //$NON-NLS-1$
	}

	// Returns the first bundle with the given name that is neither
	// uninstalled nor merely installed, i.e. at least resolved
	private Bundle getBundle(String bundleId) {
		Bundle[] bundles = Platform.getBundles(bundleId, null);
		if (bundles == null) {
			return null;
		}
		for (Bundle bundle : bundles) {
			// States are bit flags: a bundle that is only INSTALLED gives a nonzero mask and is
			// skipped, while RESOLVED, STARTING or ACTIVE gives zero and is returned.
			if ((bundle.getState() & (Bundle.UNINSTALLED | Bundle.INSTALLED)) == 0) {
				return bundle;
			}
		}
		return null;
	}

	private void startBundle(String bundleId) throws Exception {
		Bundle bundle = getBundle(bundleId);
		if (bundle == null) {
			// Thrown both when no bundle has this name and when every match is uninstalled or only
			// installed.
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, Messages.bind(Messages.CicP2Model_missingBundle, bundleId)));
		}
		try {
			// START_TRANSIENT starts the bundle without recording it in its persistent autostart
			// setting.
			bundle.start(Bundle.START_TRANSIENT);
		} catch (BundleException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, Messages.bind(Messages.CicP2Model_bundleStartFailed, bundleId), e));
		}
	}

}
