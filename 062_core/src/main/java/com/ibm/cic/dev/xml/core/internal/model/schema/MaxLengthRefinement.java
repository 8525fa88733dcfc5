package com.ibm.cic.dev.xml.core.internal.model.schema;

import org.w3c.dom.Element;

/**
 * Refinement for a max length element in a schema file.
 * 
 */
public class MaxLengthRefinement implements IValueRefinement { // stub
	/**
	 * Creates the refinement; the element is not read.
	 * 
	 * @param domElement
	 *            org.w3c.dom.Element
	 */
	public MaxLengthRefinement(Element domElement) {
		super();
	}

	/**
	 * Always reports the value as invalid.
	 * 
	 * @param value
	 *            String
	 * @return boolean
	 */
	public boolean isValueValid(String value) {
		// Every value fails, so any attribute carrying a maxLength facet is reported invalid.
		return false;
	}

	/**
	 * Provides no failure message.
	 * 
	 * @param attribute
	 *            String
	 * @param value
	 *            String
	 * @return String
	 */
	public String getFailureMessage(String attribute, String value) {
		// Callers that format this message must handle null.
		return null;
	}
}
