/*
 * Resolves variable substitutions by asking each provider contributed to the agent's
 * "variableProvider" extension point in turn. A lazily created shared instance holds a lazily
 * built array of ProviderData entries, one slot per extension. Each entry creates its provider
 * object from the element's "class" attribute on first use. If creation fails, or the object isn't
 * an IVariableProvider, the entry falls back to a provider that answers null. substitute walks the
 * array in registry order and stops at the first non-null answer.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class VariableProvider implements IVariableProvider {

	private static final Logger log = Logger.getLogger(VariableProvider.class);
	
	/**
	 * Stays null until the first substitute call, then holds one slot per registered extension, in
	 * registry order.
	 */
	private ProviderData[] registeredProvidersData = null;

	private static IVariableProvider variableProvider = null;

	
	public static IVariableProvider getInstance()
	{
		
		if(variableProvider == null)
		{
			variableProvider = new VariableProvider();
		}
		
		return variableProvider;
	}
	private final static String PT_PROVIDER = "variableProvider"; //$NON-NLS-1$

	private final static String PT_CLASS_ATTR = "class"; //$NON-NLS-1$
	
	private VariableProvider() {
	}
	
	
	
	/**
	 * Built once and then reused, so extensions registered after the first substitute call are not
	 * seen.
	 */
	private ProviderData[] getProvidersData() {
		if (registeredProvidersData == null) {
			registeredProvidersData = initializeProvidersData();
		}
		return registeredProvidersData;
	}

	private ProviderData[] initializeProvidersData() {
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(Agent.PI_AGENT, PT_PROVIDER);
		if (extension == null) {
			//No registered variable providers
			variableProvider = new DefaultVariableProvider();
			return new ProviderData[0];
		}
		IExtension[] extensions = extension.getExtensions();
		
		// Sized by extension count, not element count, so the slot of an extension with no
		// configuration elements stays null.
		ProviderData[] data = new ProviderData[extensions.length];
		
		if ( extensions.length == 0 )
		{
			//No registered variable providers
			variableProvider = new DefaultVariableProvider();
			return data;
		}

		for (int i = 0; i < extensions.length; i++) {
			IExtension ext = extensions[i];
			IConfigurationElement[] configElements = ext.getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				IConfigurationElement element = configElements[j];
				data[i] = new ProviderData(element);
			}
		}
		
		return data;
	}

	/*
	 * Returns the first non-null substitution offered by the registered
	 * providers, or null if none of them knows the variable.
	 */
	public String substitute(AbstractInstallOperation operation, String key, String value) {
		
		String substitute = null;
		
		// An empty array, when nothing is registered, skips the loop, so the result is null.
		ProviderData[] datas = getProvidersData();

		for (int i = 0; i < datas.length; i++) {
			ProviderData data = datas[i];
			// Null slots come from extensions without configuration elements, as set up in
			// initializeProvidersData.
			if (data == null) {
				continue;
			}
			IVariableProvider provider = data.getProvider();
			substitute = provider.substitute(operation, key, value);
			if (substitute != null) {
				break;
			}
		}

		return substitute;
	}

	/**
	 * Answers null for every key, so substitute treats it as a provider that doesn't know the
	 * variable and moves on to the next.
	 */
	private static class DefaultVariableProvider implements IVariableProvider {
		
		public String substitute(AbstractInstallOperation operation, String key, String value) {
			return null;
		}

	}

	/**
	 * Holds one configuration element and defers loading its provider class until a substitution
	 * first needs it.
	 */
	private static class ProviderData {
		private IConfigurationElement configElement;
		private IVariableProvider provider = null;

		public ProviderData(IConfigurationElement configElement) {
			this.configElement = configElement;
		}

		public IConfigurationElement getConfigElement() {
			return configElement;
		}

		/**
		 * The created provider is cached, fallback included, so a broken contribution is logged
		 * only once, not on every substitute call.
		 */
		public IVariableProvider getProvider() {
			if (provider == null) {
				provider = createVariableProvider();
			}
			return provider;
		}

		private IVariableProvider createVariableProvider() {
			try {
				// Asks the Eclipse registry to load and instantiate the class named by the
				// element's "class" attribute.
				Object obj = configElement.createExecutableExtension(PT_CLASS_ATTR);
				if (obj instanceof IVariableProvider) {
					return (IVariableProvider) obj;
				}
				log
						.error(
								Messages.VariableProvider_class_for_extension_point_does_not_implement,
								configElement.getAttribute(PT_CLASS_ATTR), PT_PROVIDER,
								"IVariableProvider"); //$NON-NLS-1$
				return new DefaultVariableProvider();
			} catch (CoreException e) {
				log.error(Messages.VariableProvider_failed_to_create_executable_extension,
						configElement.getAttribute(PT_CLASS_ATTR), e);
				return new DefaultVariableProvider();
			}
		}
	}

}
