package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * An offering: installable content whose features are arranged in a feature group tree.
 */
public interface IOffering extends IOfferingOrFix {

	/**
	 * Chooses the features getFilteredFeatures returns.
	 */
	public interface FeatureFilter {
		boolean canAccept(IFeature feature);
	}

	IFeatureGroup getFeatureGroup();

	void setFeatureGroup(IFeatureGroup featureGroup);

	/**
	 * Returns the features of the feature group tree, depth first, that the filter accepts; a null
	 * filter accepts all.
	 */
	List getFilteredFeatures(FeatureFilter filter);
}
