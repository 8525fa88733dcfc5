/*
 * Represents an offering whose features sit in a tree rooted at one feature group.
 * getFilteredFeatures walks that tree depth-first in child order and gathers only features, never
 * groups. A null filter accepts every feature, and a missing root group yields an empty list.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public class Offering extends OfferingOrFix implements IOffering {
	private IFeatureGroup featureGroup;

	
	
	/**
	 * Create an offering with an id and version
	 * @param id the offering id
	 * @param version the offering version
	 */
	public Offering(IIdentity id, Version version) {
		super(id, version);
	}
	
	
	
	/**
	 * @return the feature group
	 */
	public IFeatureGroup getFeatureGroup() {
		return featureGroup;
	}


	
	/**
	 * @param featureGroup
	 */
	public void setFeatureGroup(IFeatureGroup featureGroup) {
		this.featureGroup = featureGroup;
	}

	
	
	public List getFilteredFeatures(FeatureFilter filter) {
		ArrayList features = new ArrayList();
		collectRelevantFeatures(getFeatureGroup(), features, filter);
		features.trimToSize();
		return features;
	}
	
	

	/**
	 * Recurses into subgroups at the position where they appear. For example, a root [f1, g{f2,
	 * f3}, f4] gives [f1, f2, f3, f4]. Children that are neither features nor groups are skipped.
	 */
	private void collectRelevantFeatures(IFeatureGroup group, List features, FeatureFilter filter) {
		if (group == null) {
			return;
		}
		List children = group.getChildren();
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof IFeature) {
				collectRelevantFeature(((IFeature)child), features, filter);
			} else if (child instanceof IFeatureGroup) {
				collectRelevantFeatures((IFeatureGroup)child, features, filter);
			}
		}
	}
	
	

	private void collectRelevantFeature(IFeature feature, List features, FeatureFilter filter) {
		// The filter decides per feature; it never sees groups, so a group cannot be pruned as a
		// whole.
		if (filter == null || filter.canAccept(feature)) {
			features.add(feature);
		}						
	}
}
