/*
 * Plain in-memory XML node: a name, a hash map of string attributes and an ordered list of
 * children. toString renders the subtree recursively, and save prints that text to a writer.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLElement implements IXMLElement {
	
	private String name;
	private List children = new ArrayList();
	/**
	 * A HashMap, so the order of attributes in the output follows map iteration and is not fixed.
	 */
	private Map attributes  = new HashMap();
	
	public XMLElement(String identifier){
		name = identifier;
	}
	
	public String getName(){
		return name;
	}
	
	public void addAttribute(String key, String value){
		attributes.put(key, value);
	}

	public Iterator getChildren(){
		return children.iterator();
	}
	
	public String getAttribute(String id){
		return (String)attributes.get(id);
	}
	
	public boolean isEmpty(){
		return children.isEmpty();
	}
	
	public void addChild(IXMLElement child){
		children.add(child);
	}
	
	public IXMLElement getChild(int i){
		return (IXMLElement)children.get(i);
	}

	public void save(PrintWriter writer) {
		writer.print(toString());
	}
	
	/**
	 * Attribute values are escaped, so quotes, & or < in a value are written as entities.
	 * A closing tag is always written, even when the element has no children.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(getName());
		if(attributes != null){
			Iterator keys = attributes.keySet().iterator();
			while(keys.hasNext()){
				String key = (String)keys.next();
				String value = (String)attributes.get(key);
				sb.append(' ').append(key).append('=').append('"').append(XMLUtil.escape(value)).append('"');				
			}
		}
		sb.append('>').append(Logger.NEWLINE);
		if(children != null){
			Iterator iterator = children.iterator();
			while(iterator.hasNext()){
				IXMLElement child = (IXMLElement)iterator.next();
				sb.append(child.toString());
			}
			sb.append('<').append('/').append(getName()).append('>').append(Logger.NEWLINE);
		} 
		return sb.toString();
	}
    
	public int getNumberofChildren() {
		return children.size();
	}
	public List getChildrenAsList() {
		// Returns the live list itself, so changes made through it alter this element's children
		// directly.
		return children;
	}
	
}
