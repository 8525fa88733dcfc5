/*
 * Finds the repository adapter for an artifact key's namespace through the Eclipse extension
 * registry. The first lookup builds a static map from each namespace attribute to its
 * configuration element. An adapter object is created only when its namespace is first requested,
 * and it then replaces the element in the map, so later lookups reuse it. An object that does not
 * implement IArtifactRepositoryAdapter is logged and yields null.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactRepositoryAdapter;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class ArtifactRepositoryAdapters {
	
	
	private final static String PT_ARTIFACT_REPO_ADAPTER = "artifactRepositoryAdapter";	//$NON-NLS-1$
	private final static String PT_NAMESPACE_ATTR = "namespace";	//$NON-NLS-1$
	private final static String PT_CLASS_ATTR = "class";	//$NON-NLS-1$

	private static void logError(String msg) {
		ComIbmCicCommonCorePlugin.log(msg);
	}
	
	/**
	 * Null until the first lookup. After that, each value is an unconverted IConfigurationElement,
	 * the created object, or null when creation failed.
	 */
	private static Map artifactRepositoryAdapters = null;
	
	public static Collection getAdapterNamespaces() {
		if (artifactRepositoryAdapters == null) {
			artifactRepositoryAdapters = initializeExtensions(PT_ARTIFACT_REPO_ADAPTER);
		}
		
		// The key set is a live view of the map and still includes namespaces whose adapter failed
		// to create.
		return artifactRepositoryAdapters.keySet();
	}
	
	public static IArtifactRepositoryAdapter getAdapter(String namespace) {
		if (artifactRepositoryAdapters == null) {
			artifactRepositoryAdapters = initializeExtensions(PT_ARTIFACT_REPO_ADAPTER);
		}
		
		Object extension = getAdapterDataExtension(artifactRepositoryAdapters, namespace);
		if (extension instanceof IArtifactRepositoryAdapter) {
			return (IArtifactRepositoryAdapter)extension;
		}
		
		// Reached only when an object was created but has the wrong type; an unknown namespace or
		// a failed creation returns null with no log here.
		if (extension != null) {
			logError(NLS.bind(Messages.Util_class_for_extension_point_does_not_implement, new Object[] {
									extension.getClass(),
									PT_ARTIFACT_REPO_ADAPTER,
									"IArtifactRepositoryAdapterFactory"}));	//$NON-NLS-1$
		}
		
		return null;
		
	}
	
	public static String toUserString(IArtifactKey key) {
		String ns = key.getNamespace();
		IArtifactRepositoryAdapter adapter= getAdapter(ns);
		if (adapter == null) {
			return null;
		}
		return adapter.toUserString(key);
	}
	
	// Get the adapter object or ConfigurationElement from the map. 
	// If it is a ConfigurationElement, create the extension
	private static Object getAdapterDataExtension(Map extensions, String namespace) {
		Object obj = extensions.get(namespace);
		
		if (obj == null) {
			return null;
		}
		
		if (!(obj instanceof IConfigurationElement)) {
			return obj;
		}
		
		IConfigurationElement element = (IConfigurationElement)obj;
		Object extension = null;
		
		try {
			extension = element.createExecutableExtension(PT_CLASS_ATTR);
		} catch (CoreException e) {
			logError(NLS.bind(Messages.Util_failed_to_create_executable_extension, element.getAttribute(PT_CLASS_ATTR), e.getMessage()));
		}
		
		// Stored even when null after a failed creation, so creation is tried once per namespace
		// and later calls return null without retrying or logging.
		extensions.put(namespace, extension);
		return extension;
		
	}
	
	private static Map initializeExtensions(String extPointId) {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), extPointId);
		
		if (point == null) {
			return new HashMap(0);
		}
		
		IExtension[] extensions = point.getExtensions();
		Map result = new HashMap(extensions.length);
		
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				// Only child elements named like the extension point, compared ignoring case, are
				// registered; the others are skipped.
				if (extPointId.equalsIgnoreCase(element.getName())) {
					String namespace = element.getAttribute(PT_NAMESPACE_ATTR);
					Object prev = result.get(namespace);
					if (prev != null) {
						//more than one thing registered for namespace...should never happen
						logError(NLS.bind(Messages.Util_more_than_one_extension_for, new Object[] {
																		extPointId,
																		namespace,
																		prev,
																		element}));
					}
					// On a duplicate namespace the error is logged and the later element replaces
					// the earlier one, so the last one registered wins.
					result.put(namespace, element);
				}
			}
		}
		
		return result;
	}

	
}
