package com.ibm.cic.ant.response;

import org.apache.tools.ant.types.DataType;

/**
 * part of a response file specifying that a rootIu or rootFeature
 *  should be excluded from the install
 */
public class Exclude extends DataType {

	/**
	 * Id of the root IU or feature to leave out; Install.isExcluded compares against it as a plain
	 * string.
	 */
	private String fId;
	

	
	/**
	 * Create a new Exclude.
	 * <p>
	 *  Usage:
	 *  <pre>
	 * &lt;exclude 
	 *  id="anot.needed.feature.by.default.group" 
	 * /&gt;
	 * </pre>
	 * </p>
	 */
	public Exclude() {

	}

	/**
	 * @param id The fId to set.
	 */
	public void setId(String id) {
		fId = id;
	}
	

	/**
	 * @return Returns the fId.
	 */
	public String getId() {
		return fId;
	}
	
}
