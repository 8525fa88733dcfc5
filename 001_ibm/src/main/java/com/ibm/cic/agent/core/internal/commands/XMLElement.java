/*
 * An in-memory XML element tree used to build command markup: a name, a HashMap of string
 * attributes and an ordered list of child elements. toString serializes the tree recursively, and
 * save prints that text after LogUtil.fixNewlines processes it.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.common.logging.LogUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLElement {
	
	private String name;
	private List children = new ArrayList();
	private Map attributes = new HashMap();
	
	public XMLElement(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void addAttribute(String attrName, String attrValue) {
		attributes.put(attrName, attrValue);
	}
	
	public Iterator getChildren() {
		return children.iterator();
	}
	
	public String getAttribute(String attrName) {
		return (String)attributes.get(attrName);
	}
	
	/**
	 * Only children are checked, so an element with attributes but no children still counts as
	 * empty.
	 */
	public boolean isEmpty() {
		return children.isEmpty();
	}

	public void addChild(XMLElement child) {
		children.add(child);
	}
	
	/**
	 * List.get throws IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public XMLElement getChild(int index) {
		return (XMLElement)children.get(index);
	}
	
	public void save(PrintWriter output) {
		output.print(LogUtil.fixNewlines(toString()));
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(new StringBuffer("<").append(getName()).toString());
		if(attributes != null) {
			//add attributes
			Iterator iterator = attributes.keySet().iterator();
			while(iterator.hasNext()) {
				String attrName = (String)iterator.next();
				String attrValue = (String)attributes.get(attrName);
				result.append(new StringBuffer(String.valueOf(' ')).append(attrName).append("='").append(attrValue).append('\'').toString());
			}

		}
		// A childless element self-closes, e.g. "offering" with id x gives <offering id='x'/> and
		// a newline; otherwise the children appear in insertion order between the tags.
		if(children == null || children.size() == 0) {
			result.append("/>\n");
		} else {
		  	result.append(">\n");
		  	Iterator iterator = children.iterator();
			while(iterator.hasNext()) {
				XMLElement child = (XMLElement)iterator.next();
				result.append(child.toString());
			}
			result.append(new StringBuffer("</").append(getName()).append(">\n").toString());
		}
		return result.toString();
	}
	
}
