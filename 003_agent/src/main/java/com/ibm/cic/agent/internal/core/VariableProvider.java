/*
 * Resolves a variable substitution by asking providers contributed to the agent's
 * "variableProvider" extension point, in the order the extension registry returns them, and
 * returns the first non-null answer. The list of providers is built on the first substitute call
 * and cached in the instance. Each provider object is created only when it is first consulted,
 * through the configuration element's "class" attribute. A provider class that cannot be created
 * or does not implement IVariableProvider is logged and replaced by a default that answers null,
 * so the lookup moves on to the next provider.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class VariableProvider implements IVariableProvider {

	private static final Logger log = Logger.getLogger(VariableProvider.class);

	// instances are only obtained through getInstance()
	private VariableProvider() {
	}

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static IVariableProvider getInstance() {
		if (variableProvider == null) {
			variableProvider = new VariableProvider();
		}
		return variableProvider;
	}

	@Override
	public String substitute(SubstitutionOperation operation, String variableName, String variableArg) {
		// If no extensions are registered the array is empty and the method returns null.
		ProviderData[] providersData = getProvidersData();
		String result = null;
		for (ProviderData providerData : providersData) {
			// An extension without configuration elements leaves its slot empty.
			if (providerData == null) {
				continue;
			}
			// Providers after the first one that answers are never asked, so their classes are not
			// instantiated.
			IVariableProvider provider = providerData.getProvider();
			result = provider.substitute(operation, variableName, variableArg);
			if (result != null) {
				break;
			}
		}
		return result;
	}

	private static IVariableProvider variableProvider = null;
	private static final String PT_PROVIDER = "variableProvider"; //$NON-NLS-1$
	private static final String PT_CLASS_ATTR = "class"; //$NON-NLS-1$
	// array of provider data
	private ProviderData[] registeredProvidersData = null;

	/**
	 * The cache is filled at most once, because initializeProvidersData never returns null.
	 */
	private ProviderData[] getProvidersData() {
		if (registeredProvidersData == null) {
			registeredProvidersData = initializeProvidersData();
		}
		return registeredProvidersData;
	}

	private ProviderData[] initializeProvidersData() {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(Agent.PI_AGENT, PT_PROVIDER);
		if (point == null) {
			variableProvider = new DefaultVariableProvider();
			return new ProviderData[0];
		}

		IExtension[] extensions = point.getExtensions();
		// The array has one slot per extension, and i moves forward once per extension, so slot
		// indices follow extension order.
		ProviderData[] result = new ProviderData[extensions.length];
		if (extensions.length == 0) {
			variableProvider = new DefaultVariableProvider();
			return result;
		}

		int i = 0;
		for (IExtension extension : extensions) {
			IConfigurationElement[] ce = extension.getConfigurationElements();
			for (IConfigurationElement element : ce) {
				result[i] = new ProviderData(element);
			}
			i++;
		}
		return result;
	}

	private static class DefaultVariableProvider implements IVariableProvider {
		@Override
		public String substitute(SubstitutionOperation operation, String variableName, String variableArg) {
			// Return null for default behavior
			return null;
		}
	}

	/**
	 * Each extension slot keeps its configuration element and creates the provider object only on
	 * first use.
	 */
	private static class ProviderData {

		// holds metadata for a single variable provider extension

		private final IConfigurationElement configElement;

		private IVariableProvider provider = null;

		// constructor takes in a configuration element
		public ProviderData(IConfigurationElement configElement) {
			this.configElement = configElement;
		}

		/**
		 * A fallback DefaultVariableProvider is cached as well, so a failed creation is logged
		 * once and is not retried on later lookups.
		 */
		public IVariableProvider getProvider() {
			if (provider == null) {
				provider = createVariableProvider();
			}
			return provider;
		}

		// create an instance of the variable provider declared by the extension

		private IVariableProvider createVariableProvider() {
			try {
				// Loads and instantiates the class named by the "class" attribute of the
				// contributed element.
				Object extension = configElement.createExecutableExtension(PT_CLASS_ATTR);
				if (extension instanceof IVariableProvider) {
					return (IVariableProvider) extension;
				}
				log.error(
						Messages.VariableProvider_class_for_extension_point_does_not_implement, new Object[] {
								configElement.getAttribute(PT_CLASS_ATTR), PT_PROVIDER, "IVariableProvider" }); //$NON-NLS-1$
			} catch (CoreException e) {
				log.error(Messages.VariableProvider_failed_to_create_executable_extension, new Object[] {
						configElement.getAttribute(PT_CLASS_ATTR), e });
			}
			// Reached after either logged failure; its null answer lets substitute go on to the
			// next provider.
			return new DefaultVariableProvider();
		}

	}

}
