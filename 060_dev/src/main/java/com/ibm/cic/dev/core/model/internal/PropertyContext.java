/*
 * Holds what is needed to judge one property: its description, the current property nodes keyed by
 * name, a proposed value and a build compatibility version. Value lookups go through the node map
 * and read each node's value attribute.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IPropertyContext;
import com.ibm.cic.dev.core.model.IPropertyInfo;

import java.util.Map;

import org.osgi.framework.Version;

public class PropertyContext implements IPropertyContext {
	private IPropertyInfo pinfo = null;
	private Map<String, IXMLTextModelItem> propertyValues = null;
	private String mProposedValue = null;
	private Version buildCompatibility = null;
	public PropertyContext(IPropertyInfo propertyInfo, Map<String, IXMLTextModelItem> propertyValues, String proposedValue, Version buildCompatibility) {
		super();
		pinfo = propertyInfo;
		this.propertyValues = propertyValues;
		this.mProposedValue = proposedValue;
		this.buildCompatibility = buildCompatibility;
	}
	
	/**
	 * Builds a new context from the arguments alone; none of this instance's fields are used.
	 */
	public IPropertyContext createContext(IPropertyInfo propertyInfo, Map<String, IXMLTextModelItem> currentProperties, String proposedValue, Version buildCompat) {
		return new PropertyContext(propertyInfo, currentProperties, proposedValue, buildCompat);
	}
	
	/**
	 * Returns null when no node is stored under the name, otherwise that node's value attribute.
	 */
	@Override
	public String getPropertyValue(String name) { 
		IXMLTextModelItem item = getPropertyNode(name);
		return item == null ? null : item.getAttributeValue("value"); 
	}
	@Override
	public String getPropertyName() { 
		return pinfo.getInternalName(); 
	}
	@Override
	public String getProposedValue() { 
		return mProposedValue; 
	}		
	@Override
	public Version getBuildCompatibility() { 
		return buildCompatibility; 
	}		
	public Map<String, IXMLTextModelItem> getPropertyValues() { 
		return propertyValues; 
	}
	/**
	 * Reads the map reference kept by the constructor, so later changes made to that map are seen
	 * here.
	 */
	@Override
	public IXMLTextModelItem getPropertyNode(String name) {
		return propertyValues.get(name);
	}

}
