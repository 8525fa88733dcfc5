/*
 * Gathers what is known about one feature of a component: its feature id, build-time dependencies,
 * platform configurations, locales, flags, target SU id, selector and tolerance, internal
 * selections and a selected-by expression. CCBModelBuilder reads these to decide whether the
 * feature becomes a product selector or a fragment, and what it contributes. The collections keep
 * insertion order, so output follows the order of the add calls.
 */
package com.ibm.cic.dev.core.ccb.metadata;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class CCBFeature {
	private String fName;
	private String fEclFeatureId;

	// se id to list of selectors
	private LinkedHashMap fDependencies;
	/**
	 * Each addConfigs call adds a new CCBConfigs object, and entries are compared by identity, so
	 * a repeated os, ws and arch triple is stored twice.
	 */
	private LinkedHashSet fConfigs;
	private String[] fLocales;
	private boolean fNL;
	private boolean fPrimary;
	private boolean fNonProduct;
	private String fCategory;
	private String fTargetSu;
	private String fTargetSuSelector;
	private String fTargetSuTol;
	
	private LinkedHashSet fIntSels;
	private boolean fNative;
	private IXMLTextModelItem fSelectedByExpression;
	
	public CCBFeature(String name) {
		fName = name;
		fDependencies = new LinkedHashMap();
		fConfigs = new LinkedHashSet();
		fIntSels = new LinkedHashSet();
	}

	public String getName() {
		return fName;
	}

	public void setEclFeatureId(String id) {
		fEclFeatureId = id;
	}

	public String getEclFeatureId() {
		return fEclFeatureId;
	}

	/**
	 * Merges selectors into the list for seId, creating the list on first use and skipping
	 * selectors already present. For example, adding [a,b] and then [b,c] leaves [a,b,c]. The
	 * selectors array must not be null, since its length is read.
	 */
	public void addDependency(String seId, String[] selectors) {
		ArrayList selectorList = (ArrayList) fDependencies.get(seId);
		if (selectorList == null) {
			selectorList = new ArrayList(selectors.length);
			fDependencies.put(seId, selectorList);
		}
		for (int i = 0; i < selectors.length; i++) {
			if (!selectorList.contains(selectors[i])) {
				selectorList.add(selectors[i]);
			}
		}
		
	}
	public String[] getSeDependencies() {
		return (String[]) fDependencies.keySet().toArray(new String[fDependencies.keySet().size()]);
	}
	/**
	 * Returns an empty array, never null, for an unknown seId.
	 */
	public String[] getSeDependencySelectors(String seId) {
		ArrayList list = (ArrayList) fDependencies.get(seId);
		if (list != null)
			return (String[]) list.toArray(new String[list.size()]);
		else
			return new String[0];
	}
	
	public void addConfigs(String os, String ws, String arch) {
		fConfigs.add(new CCBConfigs(os, ws, arch));
	}
	public CCBConfigs[] getConfigs() {
		return (CCBConfigs[]) fConfigs.toArray(new CCBConfigs[fConfigs.size()]);
	}

	/**
	 * Stores the array as given; getLocales returns null until this is called.
	 */
	public void setLocales(String[] locs) {
		fLocales = locs;
	}
	public String[] getLocales() {
		return fLocales;
	}

	public boolean isPrimary() {
		return fPrimary;
	}

	public void setPrimary(boolean val) {
		fPrimary = val;
	}

	public void setNonProduct(boolean nonProduct) {
		this.fNonProduct = nonProduct;
	}

	public void setNL(boolean nl) {
		this.fNL = nl;
	}
	
	public boolean isNL() {
		return fNL;
	}
	public boolean isNonProduct() {
		return fNonProduct;
	}

	public void setCategory(String cat) {
		this.fCategory = cat;
	}
	
	public String getCategory() {
		return fCategory;
	}

	public void setTargetSuId(String id) {
		this.fTargetSu = id;
	}
	
	public String getTargetSuId() {
		return fTargetSu;
	}

	public String getTargetSelector() {
		return fTargetSuSelector;
	}
	
	public void setTargetSelector(String selId) {
		this.fTargetSuSelector = selId;
	}
	
	public String getTargetSuTolerance() {
		return fTargetSuTol;
	}
	
	public void setTargetSuTolerance(String tolerance) {
		this.fTargetSuTol = tolerance;
	}

	/**
	 * A repeated selection is ignored, and the order of first insertion is kept.
	 */
	public void addInternalSelection(String intSel) {
		fIntSels.add(intSel);
	}

	public String[] getInternalSelections() {
		return (String[]) fIntSels.toArray(new String[fIntSels.size()]);
	}

	public boolean isNative() {
		return fNative;
	}

	public void setNative(boolean value) {
		fNative = value;
	}
	
	public void setSelectedByExpression(IXMLTextModelItem textModelItem) {
		this.fSelectedByExpression = textModelItem;
	}
	
	public IXMLTextModelItem getSelectedByExpression() {
		return fSelectedByExpression;
	}
}
