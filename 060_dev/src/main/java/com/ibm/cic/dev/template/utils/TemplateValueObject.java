/*
 * Holds named parameter values and named children in insertion-ordered maps; lookups return null
 * for unknown names.
 */
package com.ibm.cic.dev.template.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple class to hold param/value information, along with named children.
 */
public class TemplateValueObject {

	public Map properties;
	public Map children;
	
	
	public TemplateValueObject() {
		this(null);
	}
	
	
	public TemplateValueObject(Map raw) {
		// Copies the caller's entries, so later edits to that map don't show here; null gives
		// empty properties.
		properties = raw!=null ? new LinkedHashMap(raw) : new LinkedHashMap();
		children = new LinkedHashMap();
	}
	
	
	public Object get(String param) {
		return properties.get(param);
	}
	
	public Object getChildren(String name) {
		return children.get(name);
	}
	
	public String toString() {
		// Children are left out.
		return properties.toString();
	}

}
