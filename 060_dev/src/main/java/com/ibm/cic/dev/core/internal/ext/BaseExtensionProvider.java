/*
 * Resolves a resource path against the bundle that contributed a configuration element. It finds
 * the bundle by the contributor's name and asks that bundle for the resource.
 */
package com.ibm.cic.dev.core.internal.ext;

import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BaseExtensionProvider {
	
	protected URL getExtensionResource(IConfigurationElement element,
			String resourcePath) {
		IContributor contributor = element.getContributor();
		String bundleId = contributor.getName();
		Bundle source = Platform.getBundle(bundleId);
		return source.getResource(resourcePath);
	}
	

}
