package com.ibm.cic.dev.core.selector;

public interface ISelectBy extends ISelectorNode {

	/**
	 * The id of the <selectedBy> element.
	 */
	public String getId();

	/**
	 * The value to match on when selecting content by the selectedBy id,
	 * or <code>null</code> if none is set.
	 */
	public String getValue();
			
	public void setId(String id);
	
	/**
	 * A null value means no value attribute is written for this selector.
	 */
	public void setValue(String value);
}
