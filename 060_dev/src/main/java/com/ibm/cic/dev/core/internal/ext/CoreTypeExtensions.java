/*
 * Collects the definition elements of the type spec extension point into one VersionHolder and
 * serves lookups by version and the list of registered versions. A definition whose init status is
 * not OK is logged instead of added.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.core.CICDevCore;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class CoreTypeExtensions {

	private static final String EXT_TYPE_SPEC = "com.ibm.cic.dev.core.cicTypeSpec"; //$NON-NLS-1$
	private static final String ELEMENT_DEF = "definition"; //$NON-NLS-1$

	private VersionHolder fHolder;

	public CoreTypeExtensions() {
		fHolder = new VersionHolder();
		IConfigurationElement[] configs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXT_TYPE_SPEC);
		for (int i = 0; i < configs.length; i++) {
			if (ELEMENT_DEF.equals(configs[i].getName())) {
				CoreDefinition def = new CoreDefinition(configs[i]);
				// Only a definition with a valid version and a readable schema reaches the holder,
				// so getRegisteredVersions lists only those.
				if (def.getInitStatus().isOK())
					fHolder.addVersion(def);
				else
					CICDevCore.getDefault().getLog().log(def.getInitStatus());
			}
		}

	}

	public CoreDefinition getDefinition(Version ver) {
		return (CoreDefinition) fHolder.get(ver);
	}

	public Version[] getRegisteredVersions() {
		return fHolder.getVersions();
	}

}
