package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.core.CICDevCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Parses adapter definition extensions. Each schema mapping contributed to the
 * extension point is grouped by its adapter id and kept by version, so the
 * mapping that applies to a given version can be looked up.
 */
public class AdapterExtensions {

	private static final String EXT_ADAPTER_DEF_POINT = "com.ibm.cic.dev.core.adapterDefinition"; //$NON-NLS-1$
	private static final String ELEMENT_SCHEMA_MAP = "schemaMapping"; //$NON-NLS-1$
	private HashMap fAdapterVersions;

	public AdapterExtensions() {
		fAdapterVersions = new HashMap();
		// Mappings whose init status is not OK are only logged and never enter the map, so lookups
		// never return a mapping with an unread schema.
		IConfigurationElement[] configs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXT_ADAPTER_DEF_POINT);
		for (int i = 0; i < configs.length; i++) {
			if (ELEMENT_SCHEMA_MAP.equals(configs[i].getName())) {
				AdapterMapping mapping = new AdapterMapping(configs[i]);
				if (mapping.getInitStatus().isOK()) {
					// Mappings are grouped by adapter id; the first mapping for an id creates its
					// holder and later ones add versions to it.
					VersionHolder holder = (VersionHolder) fAdapterVersions
							.get(mapping.getAdapter());
					if (holder == null) {
						holder = new VersionHolder();
						fAdapterVersions.put(mapping.getAdapter(), holder);
					}
					holder.addVersion(mapping);
				} else {
					CICDevCore.getDefault().getLog().log(mapping.getInitStatus());
				}
			}
		}
	}

	/**
	 * Returns the ids of the adapters that have a visible mapping for the
	 * specified version.
	 * 
	 * @param target
	 *             the version to look up
	 * @return the ids of the adapters that have a visible mapping for the
	 *         specified version.
	 */
	public String[] getKnownAdapters(Version target) {
		Set keys = fAdapterVersions.keySet();
		Iterator iter = keys.iterator();
		ArrayList valid = new ArrayList();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			// An adapter is listed only when a mapping resolves for the target and that mapping is
			// marked visible; a resolved but hidden mapping excludes the adapter.
			if (get(id, target) != null && get(id, target).isVisible())
				valid.add(id);
		}
		// Returns an empty array, never null, when no adapter qualifies.
		String[] ret = new String[valid.size()];
		ret = (String[]) valid.toArray(ret);
		valid.clear();
		return ret;
	}

	/**
	 * Gets the specific adapter mapping with the specified adapter id and
	 * version
	 * 
	 * @param adapter
	 *             id
	 * @param ver
	 *             version
	 * @return the adapter mapping or null if none exists.
	 */
	public AdapterMapping get(String adapter, Version ver) {
		// An unknown adapter id yields null rather than an exception.
		VersionHolder holder = (VersionHolder) fAdapterVersions.get(adapter);
		if (holder != null)
			return (AdapterMapping) holder.get(ver);
		return null;
	}

	/**
	 * Returns the delta points that are known (defined declaratively in mappings).
	 * @return the delta points that are known (defined declaratively in mappings).
	 */
	public Version[] getDeltaPoints() {
		ArrayList ret = new ArrayList();
		// Collects the distinct versions across all adapters; a version declared by several
		// adapters appears once, in first-seen order.
		Iterator iter = fAdapterVersions.values().iterator();
		while (iter.hasNext()) {
			VersionHolder holder = (VersionHolder) iter.next();
			Version[] vers = holder.getVersions();
			for (int i = 0; i < vers.length; i++) {
				if (!ret.contains(vers[i]))
					ret.add(vers[i]);
			}
		}
		Version[] retArr = new Version[ret.size()];
		ret.toArray(retArr);
		ret.clear();
		ret = null;
		return retArr;

	}

}
