package com.ibm.cic.common.xml.core.model;

public interface IValidatedItem {
	//valid means that this guy and his sub tree has been visited by a validation visitor.
	//if a elements subtree is changed then invalidate this item up the chain.
	void invalidate();

	/**
	 * False after invalidate until a validation visitor calls setValid again.
	 */
	boolean isValid();

	void setValid();
}
