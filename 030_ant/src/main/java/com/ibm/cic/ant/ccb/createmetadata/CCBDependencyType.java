package com.ibm.cic.ant.ccb.createmetadata;

import org.apache.tools.ant.types.DataType;

/**
 * A dependency element of a ccbFeature: the shareable entity it needs and the selectors of it.
 */
public class CCBDependencyType extends DataType {

	String seId;
	private String[] fSelectors = new String[0];

	public void setSeId(String id) {
		seId = id;
	}

	public void setSelectors(String selectors) {
		fSelectors = CCBSelectorType.list(selectors);
	}

	public String[] getSelectors() {
		return fSelectors;
	}
}
