package com.ibm.cic.dev.xml.core.model;

public interface IProcessingInstruction extends ITextModelItem {

	/*
	 * The Data from the processing constuct.
	 */
	String getData();

	void setData(String text);

	/*
	 * The target of the processing construct.
	 */
	String getTarget();

	void setTarget(String val);

	/**
	 * Returns a processing instruction separate from this one, so it can be changed without
	 * touching this instance.
	 */
	IProcessingInstruction copy();

}
