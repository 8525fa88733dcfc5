package com.ibm.cic.dev.xml.core.model;

/**
 * An item that needs to be validated.
 * 
 */
public interface IValidatedItem {
	/**
	 * Invalidate this item and any ancestors.
	 */
	void invalidate();
	
	/**
	 * Returns the validation state.
	 * @return
	 */
	boolean isValid();
	
	/**
	 * Validate this item.
	 */
	void setValid();
}
