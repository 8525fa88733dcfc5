/*
 * Contract for objects that load themselves from a DOM element and return a boolean result.
 */
package com.ibm.cic.author.core.model;

import org.w3c.dom.Element;

public interface IDOMReader {

	boolean read(Element element);
}
