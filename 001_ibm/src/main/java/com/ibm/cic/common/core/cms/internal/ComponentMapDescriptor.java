package com.ibm.cic.common.core.cms.internal;

import com.ibm.cic.common.core.cms.ComponentMapProvider;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class describing the extension point for Component Map Providers.
 */
public class ComponentMapDescriptor {

	/** attribute name used to provide the class name */
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	
	private IConfigurationElement config;
	private ComponentMapProvider provider;

	/**
	 * The provider is created lazily on first getProvider() call, not here.
	 */
	ComponentMapDescriptor(IConfigurationElement config) {
		this.config = config;
		this.provider = null;
	}

	/**
	 * Instantiates the Component Map provider class.
	 * @return The Component Map provider
	 */
	public ComponentMapProvider getProvider() {
		// A failed creation leaves provider null and is logged, so each later call retries and
		// logs again.
		if (provider == null) {
			try {
				provider = (ComponentMapProvider)config.createExecutableExtension(ATTR_CLASS);
			} catch (Exception e) {
				Logger.getGlobalLogger().error(e.toString(), e);
			}
		}
		
		return provider;
	}
}
