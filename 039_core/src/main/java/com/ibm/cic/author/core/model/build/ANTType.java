/*
 * Generic nested element for Ant tasks; its element name can be changed after construction, and
 * its parameters become attributes.
 */
package com.ibm.cic.author.core.model.build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ANTType implements IANTType {

	private String fType;

	private HashMap fAttrs;

	public ANTType(String typeName) {
		fType = typeName;
		fAttrs = new HashMap();
	}

	@Override
	public Element toElement(Document document) {
		Element el = document.createElement(fType);
		Set keys = fAttrs.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String val = (String) fAttrs.get(key);
			// Skips entries with a null name or value, so setting a parameter to null keeps it out
			// of the output.
			if (key != null && val != null)
				el.setAttribute(key, val);
		}
		return el;
	}

	public void setTypeName(String typeName) {
		fType = typeName;
	}

	public void setParameter(String name, String value) {
		fAttrs.put(name, value);
	}
}
