/*
 * Gives static access to the single IPlatformOperationsProvider contributed through the Eclipse
 * extension registry. getProvider looks it up once and caches it in a static field. The lookup
 * requires exactly one extension with exactly one configuration element, whose "class" attribute
 * must create an object implementing the interface; any other shape ends in a CoreException with a
 * message from Messages.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class PlatformOperationsProvider {
	/**
	 * Private so the class is only used through its static methods.
	 */
	private PlatformOperationsProvider() {
	}
	
	public static IPlatformOperationsProvider getProvider() throws CoreException {
		// A failed lookup leaves the field null, so the next call tries the registry again.
		if(platformOperationsProvider == null) {
			platformOperationsProvider = getRegisteredProvider();
		}
		return platformOperationsProvider;
	}
	
	/**
	 * Whether the user is an administrator of the system.
	 */
	public static boolean isAdministrator() {
		// Delegates to the common settings rather than checking anything itself.
		return CicCommonSettings.isNativeAdministrator();
	}

	private static IPlatformOperationsProvider platformOperationsProvider = null;
	private static final String PT_PROVIDER = "platformOperationsProvider"; //$NON-NLS-1$
	private static final String PT_CLASS_ATTR = "class"; //$NON-NLS-1$
	private static IPlatformOperationsProvider getRegisteredProvider() throws CoreException {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The extension point belongs to this package's namespace; a null result means it is not
		// declared.
		IExtensionPoint point = registry.getExtensionPoint("com.ibm.cic.agent.core.commonNativeInstallAdapter", PT_PROVIDER); //$NON-NLS-1$
		if(point == null) {
			throw Util.coreException(NLS.bind(Messages.missing_extension_point, PT_PROVIDER));
		}
		IExtension[] extensions = point.getExtensions();
		// Zero or several contributions are both rejected; the message includes the count found.
		if(extensions.length != 1) {
			throw Util.coreException(NLS.bind(Messages.single_extension_expected, PT_PROVIDER, String.valueOf(extensions.length)));
		}
		IExtension extension = extensions[0];
		IConfigurationElement[] elements = extension.getConfigurationElements();
		if(elements.length != 1) {
			throw Util.coreException(NLS.bind(Messages.single_extension_element_expected, PT_PROVIDER, String.valueOf(elements.length)));
		}
		IConfigurationElement element = elements[0];
		try {
			// Instantiates the class named by the "class" attribute of the single element.
			final Object exeExtension = element.createExecutableExtension(PT_CLASS_ATTR);
			if(!(exeExtension instanceof IPlatformOperationsProvider)) {
				throw Util.coreException(NLS.bind(Messages.class_for_extension_point_does_not_implement, new Object[] { element.getAttribute(PT_CLASS_ATTR), PT_PROVIDER, IPlatformOperationsProvider.class.getSimpleName() }));
			}
			return (IPlatformOperationsProvider) exeExtension;
		} catch (CoreException e) {
			// The new exception carries the class name and the text of the original exception.
			throw Util.coreException(NLS.bind(Messages.failed_to_create_executable_extension, element.getAttribute(PT_CLASS_ATTR), e.toString()));
		}
	}
}
