/*
 * Indexes the BuilderDataProvider elements of its extension point by id once, at construction. It
 * creates a provider instance from the stored element only when one is requested.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.dev.core.model.buildtime.IPDBuilderDataProvider;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class BuilderDataProviderExtension {

	private static final String POINT = "com.ibm.cic.dev.core.BuilderDataProvider";
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final String PROVIDER = "BuilderDataProvider"; //$NON-NLS-1$

	private HashMap fProviders = new HashMap();

	public BuilderDataProviderExtension() {
		super();
		IConfigurationElement[] configs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(POINT);
		for (int i = 0; i < configs.length; i++) {
			if (PROVIDER.equals(configs[i].getName())) {
				// A later element with the same id replaces an earlier one, and an element without
				// an id is stored under a null key.
				fProviders.put(configs[i].getAttribute(ID), configs[i]);
			}
		}

	}

	public IPDBuilderDataProvider getProvider(String id) throws CoreException {
		IConfigurationElement elem = (IConfigurationElement) fProviders.get(id);
		if (elem != null) {
			// Each call creates a new instance from the class attribute, and a CoreException from
			// creation propagates. The method returns null if the id is unknown or if the created
			// object is not an IPDBuilderDataProvider.
			Object ret = elem.createExecutableExtension(CLASS);
			if (ret instanceof IPDBuilderDataProvider) {
				return (IPDBuilderDataProvider) ret;
			}
		}
		return null;
	}
}
