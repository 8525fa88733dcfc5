/*
 * Generic Ant task: the element name is the task name, each parameter becomes an attribute, and
 * nested types become child elements in the order they were added. Specialised tasks extend it and
 * call addParamater with fixed attribute names.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ANTTask implements IANTTask {

	private String fName;
	/**
	 * A repeated parameter name replaces the earlier value, and attribute order follows HashMap
	 * iteration, not insertion order.
	 */
	private HashMap fAttrs;
	private ArrayList fChildren;

	public ANTTask(String taskName) {
		fName = taskName;
		fChildren = new ArrayList();
		fAttrs = new HashMap();
	}

	public void addParamater(String name, String value) {
		fAttrs.put(name, value);
	}

	public void addType(IANTType type) {
		fChildren.add(type);
	}

	public String getTaskName() {
		return fName;
	}

	@Override
	public Element toElement(Document document) {
		Element el = document.createElement(fName);
		Set keys = fAttrs.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String val = (String) fAttrs.get(key);
			// Parameters whose value is null are left out of the element.
			if (val != null)
				el.setAttribute(key, val);
		}

		for (Iterator iter = fChildren.iterator(); iter.hasNext();) {
			IDOMSerializable ser = (IDOMSerializable) iter.next();
			Element c = ser.toElement(document);
			el.appendChild(c);
		}
		return el;
	}
}
