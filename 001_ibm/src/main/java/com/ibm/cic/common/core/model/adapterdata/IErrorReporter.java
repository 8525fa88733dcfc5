package com.ibm.cic.common.core.model.adapterdata;

import org.xml.sax.Attributes;

public interface IErrorReporter {
	/**
	 * Reports a missing or invalid attribute
	 * @param element The element with the attribute
	 * @param attribute The name of the attribute
	 * @param attributeValue The value of the attribute or null if the attribute
	 * 			was missing
	 */
	void invalidAttributeValue(String element, String attribute, String attributeValue);
	/**
	 * Reports an element that was unexpected by the parser
	 * @param name Name of the element
	 */
	void unexpectedElement(String name, Attributes attributes);
	/**
	 * Reports an attribute that was unexpected by the parser
	 * @param lastElement The element the attribute appears to belong to
	 * @param name The name of the unexpected attribute
	 * @param value The value of the unexpected attribute
	 */
	void unexpectedAttribute(String lastElement, String name, String value);
	/**
	 * Reports an error
	 * @param string A message describing the error
	 */
	void error(String string);
	/**
	 * Reports an unexpected character data
	 * @param inchars The unexpected data
	 */
	void unexpectedCharacterData(String inchars);
	
	/**
	 * Checks that a required attribute value is present and reports it when it is not.
	 */
	void checkRequiredAttribute(String lastElement, String name, Object value);

}
