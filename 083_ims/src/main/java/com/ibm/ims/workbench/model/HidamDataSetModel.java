/*
 * Holds the settings of one data set entry of a DBD (ddname1, labels, sizes and other numbers)
 * beside the HdamAndHidamDataSetType object they relate to. Each value is read through its own
 * getter, and every field starts null.
 */
package com.ibm.ims.workbench.model;
import com.ibm.ims.dbd.HdamAndHidamDataSetType;

public class HidamDataSetModel {
	private Integer cyls;
	private HdamAndHidamDataSetType dataSet;
	private String ddname1;
	private Integer fbff;
	private Integer fspf;
	private String generatedLabel;
	private String label;
	private Integer searcha;
	private Integer size0;
	private Integer size1;
	public Integer getCyls() {
		return cyls;
	}

	public HdamAndHidamDataSetType getDataSet() {
		return dataSet;
	}

	public String getDdname1() {
		return ddname1;
	}

	public Integer getFbff() {
		return fbff;
	}

	public Integer getFspf() {
		return fspf;
	}

	public String getGeneratedLabel() {
		return generatedLabel;
	}

	public String getLabel() {
		return label;
	}

	public Integer getSearcha() {
		return searcha;
	}

	public Integer getSize0() {
		return size0;
	}

	public Integer getSize1() {
		return size1;
	}
}
