package com.ibm.cic.common.core.model;

/**
 * Keeps where a model object was found by the metadata parser.
 */
public interface IParseInfoStore {

	/**
	 * Returns the line of the element in the parsed metadata, or 0 if unknown.
	 */
	int getLineNumber();

	void setLineNumber(int lineNumber);
}
