/*
 * Models one extension element of a plugin.xml: it stores the extension point id and an ordered
 * list of serializable children, and renders them as an extension element whose child elements
 * come from each child's own toElement call.
 */
package com.ibm.cic.author.core.model.plugin;

import com.ibm.cic.author.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthorExtensionPoint implements IAuthorExtensionPoint {

	public String fPoint;
	private ArrayList fDOMChildren;
	
	public AuthorExtensionPoint (String point) {
		super();
		fPoint = point;
		
		fDOMChildren = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorExtensionPoint#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		Element el = document.createElement(ELEMENT_EXTENSION);
		el.setAttribute(ATTR_POINT, fPoint);
		// Add in the child elements
		Iterator iter = fDOMChildren.iterator();
		// Children are appended in the order they were added, so a child added earlier appears
		// earlier in the output.
		while(iter.hasNext()) {
			IDOMSerializable ser = (IDOMSerializable) iter.next();
			Element child = ser.toElement(document);
			el.appendChild(child);
		}
		
		return el;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorExtensionPoint#addChild(com.ibm.cic.author.core.model.IDOMSerializable)
	 */
	public void addChild(IDOMSerializable child) {
		fDOMChildren.add(child);
	}
}
