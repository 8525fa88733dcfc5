/*
 * Holds a dependingOnField name and a list of cases. getMappingCases gives an iterator over the
 * live list in insertion order, so its remove changes this model.
 */
package com.ibm.ims.workbench.model;
import java.util.Iterator;

public class MappingModel {
	private String dependingOnField;
	private java.util.List<MappingCaseModel> mappingCases = new java.util.ArrayList<>();
	private String name;
	private String remarks;
	public String getDependingOnField() {
		return dependingOnField;
	}

	public Iterator<MappingCaseModel> getMappingCases() {
		return mappingCases.iterator();
	}

	public String getName() {
		return name;
	}

	public String getRemarks() {
		return remarks;
	}
}
