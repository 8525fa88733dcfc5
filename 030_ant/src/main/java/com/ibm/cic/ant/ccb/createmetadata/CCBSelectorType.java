/*
 * Collects the attributes and nested elements Ant gives a ccbFeature element. Plain strings and
 * flags are stored as given, while the comma-separated locales and internalSelections attributes
 * are split through list(). Dependency and configs children are appended in document order, and
 * their getters return new arrays copied from those lists.
 */
package com.ibm.cic.ant.ccb.createmetadata;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.DataType;

/**
 * A ccbFeature element of a component: the selector id, the Eclipse feature it stands for, its flags, its
 * internal selections, target and dependencies, and its configurations.
 */
public class CCBSelectorType extends DataType {

	private String fId;
	private String fFeature;
	/**
	 * Empty rather than null when the attribute is never set, so the getter can be iterated
	 * without a null check.
	 */
	private String[] fLocales = new String[0];
	private boolean fPrimary;
	private boolean fNonProduct;
	private boolean fNL;
	private String[] fInternalSelections = new String[0];
	private String fTargetSu;
	private String fTargetTolerance;
	private String fTargetSelector;
	private List<CCBDependencyType> fDependencies = new ArrayList<CCBDependencyType>();
	private List<CCBConfigsType> fConfigs = new ArrayList<CCBConfigsType>();

	/** Splits a comma separated list, dropping blanks. */
	static String[] list(String value) {
		List<String> ret = new ArrayList<String>();
		if (value != null) {
			// Each piece is trimmed and kept only if non-empty, so " a, ,b " gives [a, b], and
			// null or "" gives an empty array.
			for (String s : value.split(",")) { //$NON-NLS-1$
				if (s.trim().length() > 0)
					ret.add(s.trim());
			}
		}
		return ret.toArray(new String[ret.size()]);
	}

	public void setId(String id) {
		fId = id;
	}

	public void setFeature(String feature) {
		fFeature = feature;
	}

	public void setLocales(String locales) {
		fLocales = list(locales);
	}

	public void setPrimary(boolean value) {
		fPrimary = value;
	}

	public void setNonProduct(boolean value) {
		fNonProduct = value;
	}

	public void setNL(boolean value) {
		fNL = value;
	}

	public void setInternalSelections(String selections) {
		fInternalSelections = list(selections);
	}

	public void setTargetSu(String id) {
		fTargetSu = id;
	}

	public void setTargetTolerance(String tolerance) {
		fTargetTolerance = tolerance;
	}

	public void setTargetSelector(String selector) {
		fTargetSelector = selector;
	}

	public void addDependency(CCBDependencyType dep) {
		fDependencies.add(dep);
	}

	public void addConfigs(CCBConfigsType configs) {
		fConfigs.add(configs);
	}

	public String getId() {
		return fId;
	}

	public String getFeature() {
		return fFeature;
	}

	public String[] getLocales() {
		return fLocales;
	}

	public boolean isPrimary() {
		return fPrimary;
	}

	public boolean isNonProduct() {
		return fNonProduct;
	}

	public boolean isNL() {
		return fNL;
	}

	/**
	 * Returns the stored array itself, unlike getDependencies() and getConfigs(), which copy.
	 */
	public String[] getInternalSelections() {
		return fInternalSelections;
	}

	public String getTargetSu() {
		return fTargetSu;
	}

	public String getTargetTolerance() {
		return fTargetTolerance;
	}

	public String getTargetSelector() {
		return fTargetSelector;
	}

	/**
	 * Copies into a new array, so changing the returned array does not change the stored list.
	 */
	public CCBDependencyType[] getDependencies() {
		return fDependencies.toArray(new CCBDependencyType[fDependencies.size()]);
	}

	public CCBConfigsType[] getConfigs() {
		return fConfigs.toArray(new CCBConfigsType[fConfigs.size()]);
	}
}
