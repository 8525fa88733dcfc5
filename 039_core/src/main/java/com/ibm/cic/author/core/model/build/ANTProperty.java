/*
 * Name and value pair rendered as an Ant property element with name and value attributes.
 */
package com.ibm.cic.author.core.model.build;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ANTProperty implements IANTProperty {

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	private static final String ELEMENT_PROP = "property"; //$NON-NLS-1$

	private String fName;
	private String fValue;

	public ANTProperty() {
	}

	public String getName() {
		return fName;
	}

	public String getValue() {
		return fValue;
	}

	public void setName(String name) {
		fName = name;
	}

	public void setValue(String value) {
		fValue = value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		// Attributes come from the current fields at each call, so setter calls made after one
		// serialization change the output of the next.
		Element el = document.createElement(ELEMENT_PROP);
		el.setAttribute(ATTR_NAME, fName);
		el.setAttribute(ATTR_VALUE, fValue);
		return el;
	}
}
