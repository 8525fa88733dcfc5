package com.ibm.cic.dev.artifact.p2.repo;

import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.p2.model.ServiceWrapper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CicP2Artifacts extends Plugin implements IRegistryChangeListener {

	static final Logger log = Logger.getLogger(CicP2Artifacts.class);

	public static final String PLUGIN_ID = "com.ibm.cic.dev.artifact.p2.repo"; //$NON-NLS-1$

	public static final String P2_ARTIFACT_SESSION_PROVIDER_ID = "p2ArtifactSessionProvider"; //$NON-NLS-1$

	public static final String P2_ARTIFACT_SESSION_XPT = PLUGIN_ID + "." + P2_ARTIFACT_SESSION_PROVIDER_ID;//$NON-NLS-1$

	private static final String ELEMENT_PROVIDER = "provider"; //$NON-NLS-1$

	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	// The shared instance
	private static CicP2Artifacts plugin;

	/**
	 * Cached provider
	 */
	private IP2ArtifactSessionProvider fProvider;

	/**
	 * Used when no usable provider is registered, so the cache is non-null and the registry is not
	 * rescanned until it changes.
	 */
	private final static IP2ArtifactSessionProvider NULL_PROVIDER = new IP2ArtifactSessionProvider() {
		/**
		 * Always throws, no provider is available.
		 */
		public IP2ArtifactSession createArtifactSession() {
			throw new com.ibm.cic.common.core.utils.UnsupportedOperationException();
		}
	};

	/**
	 * The constructor
	 */
	public CicP2Artifacts() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after the platform start succeeds, so getDefault returns
		// null before start and after stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static CicP2Artifacts getDefault() {
		return plugin;
	}

	public ServiceWrapper getServiceWrapper(String serviceName) {
		return new ServiceWrapper(getBundle().getBundleContext(), serviceName);
	}

	/**
	 * Return a newly created P2 artifact helper session.
	 * 
	 * @return IP2ArtifactSession
	 * @see IP2ArtifactSession
	 */
	public IP2ArtifactSession getP2ArtifactSession() {
		// Throws UnsupportedOperationException when no provider could be loaded.
		return getP2ArtifactSessionProvider().createArtifactSession();
	}

	/**
	 * Refresh the cached artifact session provider.
	 * 
	 */
	private void refreshArtifactProvider() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Registering on every refresh lets a later registry change clear the cache; the listener
		// is added before reading so a change during the read is not missed.
		registry.addRegistryChangeListener(this, PLUGIN_ID);

		IConfigurationElement[] elements = registry.getConfigurationElementsFor(PLUGIN_ID, P2_ARTIFACT_SESSION_PROVIDER_ID);
		for (IConfigurationElement ce : elements) {

			// Only "provider" elements count; the name match ignores case.
			if (!ELEMENT_PROVIDER.equalsIgnoreCase(ce.getName())) {
				continue;
			}
			String cls = ce.getAttribute(ATTRIBUTE_CLASS);
			// Elements with a missing or empty class attribute are skipped and the next one is
			// tried.
			if ((cls != null) && (cls.length() > 0)) {
				try {
					fProvider = (IP2ArtifactSessionProvider) ce.createExecutableExtension(ATTRIBUTE_CLASS);
					return;// first one wins
				} catch (CoreException e) {
					log.error(e);
				}
				// A provider that fails to load ends the search, so later providers are never
				// tried and the null provider is cached instead.
				break;// stop if provider is not valid.

			}
		}
		fProvider = NULL_PROVIDER;
	}

	/**
	 * Synchronized with registryChanged so a reset cannot be lost between the null check and the
	 * refresh.
	 */
	synchronized private IP2ArtifactSessionProvider getP2ArtifactSessionProvider() {
		if (fProvider == null) {
			refreshArtifactProvider();
		}
		return fProvider;
	}

	/**
	 * A change in the extension registry, reset the cached provider.
	 * 
	 * @param event
	 */
	synchronized public void registryChanged(IRegistryChangeEvent event) {
		// Clearing the cache makes the next session request scan the registry again.
		fProvider = null;
	}
}
