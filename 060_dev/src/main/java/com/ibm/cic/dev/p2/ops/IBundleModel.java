/*
 * Bundle-level transform model exposing bundle id and version, locale-set selectors and associated
 * fragments, plus a settable generated id, feature group and requirement.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.p2.model.IP2Require;

public interface IBundleModel extends ITransformModel {

	String getBundleId();
	String getBundleVersionStr();
	
	String[] getLocaleSetSelectors();
	
	

	void setGeneratedCicId(String cicId);
	String getGeneratedCicId();
	
	IFragmentModel[] getAssociatedFragments();
	
	void setAssociatedFeature(IFeatureGroupModel group);
	IFeatureGroupModel getFeatureGroup();
	
	void setRequirement(IP2Require m);
	IP2Require getRequirement();
	
}
