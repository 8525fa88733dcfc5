package com.ibm.cic.common.core.extensions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the contributions to extension points.
 */
public class ExtensionManager {

	private static final ExtensionManager INSTANCE = new ExtensionManager();

	public static ExtensionManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The elements contributed to the extension point namespace.pointName; none when there is no
	 * extension registry (outside the platform).
	 */
	public IConfigurationElement[] getConfigurationElements(String namespace, String pointName) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null)
			return new IConfigurationElement[0];
		return registry.getConfigurationElementsFor(namespace, pointName);
	}
}
