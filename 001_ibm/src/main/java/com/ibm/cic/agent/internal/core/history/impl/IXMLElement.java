/*
 * Read-and-append view of a named XML node with string attributes and ordered children, which can
 * print itself as markup.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public interface IXMLElement {
	String getName();

	void addAttribute(String key, String value);
	
	Iterator getChildren();
	
	List getChildrenAsList();

	String getAttribute(String attrId);

	boolean isEmpty();

	void addChild(IXMLElement child);

	IXMLElement getChild(int i);
	
	void save(PrintWriter writer);
	
	String toString();
	
	int getNumberofChildren();
}
