/*
 * Contract for model objects that build their own DOM element inside a document they are given.
 */
package com.ibm.cic.author.core.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IDOMSerializable {

	Element toElement(Document document);
}
