/*
 * Models an Ant target: a name, an optional description, the names of the targets it depends on,
 * and an ordered list of tasks, all rendered as a target element. Dependencies are stored by name
 * at the moment they are added. Renaming another target afterwards therefore does not update them.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ANTTarget implements IANTTarget {

	private static final String DELIM = ", ";
	private static final String ATTR_DEPENDS = "depends";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_DESC = "description";

	private static final String ELEMENT_TARGET = "target";

	private String fName;
	private String fDesc;
	private ArrayList fDepends;
	private ArrayList fChildren;

	public ANTTarget(String name) {
		fName = name;
		fChildren = new ArrayList();
		fDepends = new ArrayList();
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	/**
	 * Joins dependency names with a comma and space. Example: dependencies init and compile give
	 * init, compile, and no dependencies give an empty string.
	 */
	private String getDependsValue() {
		StringBuffer buf = new StringBuffer();
		Iterator iter = fDepends.iterator();
		while (iter.hasNext()) {
			String dep = (String) iter.next();
			buf.append(dep);
			if (iter.hasNext()) {
				buf.append(DELIM);
			}
		}
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		Element el = document.createElement(ELEMENT_TARGET);
		el.setAttribute(ATTR_NAME, fName);
		// The description attribute is left out entirely when no description was set.
		if (fDesc != null)
			el.setAttribute(ATTR_DESC, fDesc);
		// The depends attribute is always written, even as an empty string when there are no
		// dependencies.
		el.setAttribute(ATTR_DEPENDS, getDependsValue());
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IDOMSerializable ser = (IDOMSerializable) iter.next();
			Element serEl = ser.toElement(document);
			el.appendChild(serEl);
		}

		return el;
	}

	public void addDependency(IANTTarget other) {
		fDepends.add(other.getName());
	}

	public void setDescription(String description) {
		fDesc = description;
	}

	public void addTask(IANTTask task) {
		fChildren.add(task);
	}
}
