/*
 * Holds a component's name, id and version together with its features, keyed by feature name.
 * Features are created on first request, kept in the order they were first asked for, and scanned
 * to find native ones.
 */
package com.ibm.cic.dev.core.ccb.metadata;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class CCBComponent {
	private String fName;
	private String fVersion;
	private String fId;
	private LinkedHashMap fFeatures;
	
	public CCBComponent(String name, String id, String version) {
		fName = name;
		fId = id;
		fVersion = version;
		fFeatures = new LinkedHashMap();
	}
	
	public String getName() {
		return fName;
	}
	
	/**
	 * Returns the feature with this name, creating and storing an empty one if absent, so repeated
	 * calls with the same name share one instance.
	 */
	public CCBFeature getFeature(String name) {
		CCBFeature f = (CCBFeature) fFeatures.get(name);
		if (f == null) {
			f = new CCBFeature(name);
			fFeatures.put(name,f);
		}
		return f;
	}
	public CCBFeature[] getFeatures() {
		return (CCBFeature[]) fFeatures.values().toArray(new CCBFeature[fFeatures.values().size()]);
	}
	
	public boolean hasNatives() {
		Iterator iter = fFeatures.values().iterator();
		CCBFeature feature;
		while (iter.hasNext()) {
			feature = (CCBFeature) iter.next();
			if (feature.isNative()) {
				return true;
			}
		}
		return false;
	}

	public int featureCount() {
		return fFeatures.size();
	}
	
	public String getId() {
		return fId;
	}

	public String getVersion() {
		return fVersion;
	}
}
