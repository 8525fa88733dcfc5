/*
 * Converts an object to a DOM element for the given document.
 */
package com.ibm.cic.dev.core.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IDOMSerializable {
	public Element toElement(Document doc);
}
