package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.internal.NLS;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Finds and creates the extension a bundle contributes, named by bundle id and class name, as
 * offerings name the bundles that check or extend them.
 */
public class ExtensionBundleUtils {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$
	private static final String CLASS_ATTR = "class"; //$NON-NLS-1$

	/**
	 * Finds the configuration element of an extension.
	 */
	public interface IExtensionFinder {
		/**
		 * @param registry the registry to search, or null for the platform's
		 * @return the element of the extension point that bundleId contributes whose class ends
		 *         with className (the first element when className is null), or null
		 */
		IConfigurationElement findMatchingConfigurationElement(IExtensionRegistry registry, String namespace, String extensionPoint,
				String bundleId, String className);
	}

	public static final IExtensionFinder DEFAULT_EXTENSION_FINDER = new IExtensionFinder() {
		public IConfigurationElement findMatchingConfigurationElement(IExtensionRegistry registry, String namespace,
				String extensionPoint, String bundleId, String className) {
			if (registry == null)
				registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry == null ? null : registry.getExtensionPoint(namespace, extensionPoint);
			if (point == null)
				return null;
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				if (!bundleId.equals(extensions[i].getContributor().getName()))
					continue;
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					String classAttr = elements[j].getAttribute(CLASS_ATTR);
					if (className == null || (classAttr != null && classAttr.endsWith(className)))
						return elements[j];
				}
			}
			return null;
		}
	};

	/**
	 * Creates the element's class.
	 * 
	 * @throws CoreException when it cannot be created or is not of the type
	 */
	public static Object createExecutableExtension(IConfigurationElement ce, Class type) throws CoreException {
		Object extension = ce.createExecutableExtension(CLASS_ATTR);
		if (!type.isInstance(extension)) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(NLS.ExtensionBundleUtils_not_an_instance_of, ce
					.getAttribute(CLASS_ATTR), type.getName())));
		}
		return extension;
	}

	/**
	 * @return the error of a call of method on the element's extension that threw t
	 */
	public static IStatus getStatusForUnexpectedExtensionCallException(IConfigurationElement ce, String method, Throwable t) {
		return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(NLS.ExtensionBundleUtils_unexpected_exception, new Object[] {
				ce.getAttribute(CLASS_ATTR), ce.getNamespaceIdentifier(), method, String.valueOf(t) }), t);
	}

	private ExtensionBundleUtils() {
		// static access only
	}
}
