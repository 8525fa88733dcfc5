/*
 * Holds an Ant project's name, default target name and an ordered list of children, and renders
 * them as a project element. Targets, properties and other serializable children share one list in
 * the order they were added. toElement emits them in that same order.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ANTProject implements IANTProject {
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_DEFAULT = "default";
	private static final String ELEM_PROJECT = "project"; //$NON-NLS-1$

	private String fName;
	private String fDefault;
	/**
	 * Mixed list of targets, properties and other children; every entry must implement
	 * IDOMSerializable or toElement fails with a ClassCastException.
	 */
	private ArrayList fChildren;

	public ANTProject() {
		fChildren = new ArrayList();
	}

	/**
	 * Records the target's name as the default and also adds the target as a child, so adding it
	 * again with addTarget would emit it twice.
	 */
	public void setDefaultTarget(IANTTarget target) {
		fDefault = target.getName();
		fChildren.add(target);
	}

	public void setName(String name) {
		fName = name;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		Element el = document.createElement(ELEM_PROJECT);
		el.setAttribute(ATTR_NAME, fName);
		el.setAttribute(ATTR_DEFAULT, fDefault);
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IDOMSerializable ser = (IDOMSerializable) iter.next();
			Element t = ser.toElement(document);
			el.appendChild(t);
		}
		// Attaches the project element as the document root, which is what fills the document; DOM
		// rejects a second root element on a document that already has one.
		document.appendChild(el);
		return el;
	}

	public void addTarget(IANTTarget target) {
		fChildren.add(target);
	}

	public void addProperty(IANTProperty property) {
		fChildren.add(property);
	}

	public void addChild(IDOMSerializable child) {
		fChildren.add(child);
	}

	/**
	 * Matches by target name rather than object identity and skips children that are not targets.
	 */
	public boolean containsTarget(IANTTarget target) {
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			if (item instanceof IANTTarget) {
				IANTTarget testTarget = (IANTTarget) item;
				if (testTarget.getName().equals(target.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
