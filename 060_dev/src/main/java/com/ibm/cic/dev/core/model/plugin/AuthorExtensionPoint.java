/*
 * Models one extension element of a plugin descriptor: a point id plus child serializables. It is
 * written as an extension element whose children appear in the order they were added.
 */
package com.ibm.cic.dev.core.model.plugin;

import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthorExtensionPoint implements IAuthorExtensionPoint {

	public String fPoint;
	private ArrayList fDOMChildren;
	
	public AuthorExtensionPoint(String point) {
		this.fPoint = point;
		fDOMChildren = new ArrayList();
	}
	
	public Element toElement(Document document) {
		Element el = document.createElement(ELEMENT_EXTENSION);
		el.setAttribute(ATTR_POINT, fPoint);
		Iterator iter = fDOMChildren.iterator();
		while (iter.hasNext()) {
			IDOMSerializable ser = (IDOMSerializable)iter.next();
			// Each child builds its element against the same document, so it can be appended
			// directly.
			Element child = ser.toElement(document);
			el.appendChild(child);
		}
		return el;
	}
	
	public void addChild(IDOMSerializable child) {
		fDOMChildren.add(child);
	}

}
