/*
 * Holds the attributes Ant sets on a ccbComponent element and the ccbFeature children it adds, in
 * the order added. validate() checks the id, the version and every feature's id before the values
 * are used.
 */
package com.ibm.cic.ant.ccb.createmetadata;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

/**
 * A ccbComponent element of createCCBMetadata: a component (name, id, version) and its features.
 */
public class CCBComponentType extends DataType {

	/**
	 * These fields are package-visible, not private; validate() requires fId and fVersion but
	 * never checks fName.
	 */
	String fName;
	String fId;
	String fVersion;
	private List<CCBSelectorType> fFeatures = new ArrayList<CCBSelectorType>();

	public void setName(String name) {
		fName = name;
	}

	public void setId(String id) {
		fId = id;
	}

	public void setVersion(String version) {
		fVersion = version;
	}

	public void addCCBFeature(CCBSelectorType feature) {
		fFeatures.add(feature);
	}

	public CCBSelectorType[] getCCBFeatures() {
		return fFeatures.toArray(new CCBSelectorType[fFeatures.size()]);
	}

	/**
	 * Stops at the first gap: a missing component id or version is reported before any feature is
	 * looked at, then the first feature without an id.
	 */
	public void validate() throws BuildException {
		if (fId == null || fVersion == null)
			throw new BuildException("A ccbComponent element needs an id and a version parameter."); //$NON-NLS-1$
		for (CCBSelectorType f : fFeatures) {
			if (f.getId() == null)
				throw new BuildException("A ccbFeature element of component " + fId + " needs an id parameter."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
