/*
 * Refinement created for a maxLength facet; its constructor reads nothing from the given element.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import org.w3c.dom.Element;

public class MaxLengthRefinement implements IValueRefinement {

	public MaxLengthRefinement(Element domElement) {
	}

	public boolean isValueValid(String value) {
		return false;
	}

	public String getFailureMessage(String elementName, String value) {
		return null;
	}
}
