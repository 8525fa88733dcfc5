/*
 * Holds the values for one element in memory: attributes in a map, one optional simple value, and
 * an ordered list of child providers. The element definition is fixed at construction. Callers
 * build a tree by adding children and attributes, then pass the root to a generator.
 */
package com.ibm.cic.common.xml.core.model.gen;

import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleValueProvider implements IGeneratorValueProvider {
	public HashMap fAttrs= new HashMap();
	private String fSimpleValue;
	private final ArrayList fChildren= new ArrayList();
	private final IElementDefinition fDef;

	public SimpleValueProvider(IElementDefinition definition) {
		fDef= definition;
	}

	/**
	 * Clears the attribute map and sets it to null, so later calls to getAttributeValue or
	 * addAttributeValue throw NullPointerException.
	 */
	public void dispose(){
		fAttrs.clear();
		fAttrs= null;
	}
	
	public void addChild(IGeneratorValueProvider provider){
		fChildren.add(provider);
	}

	public void removeChild(IGeneratorValueProvider provider){
		fChildren.remove(provider);
	}

	public String getAttributeValue(String attr){
		return (String)fAttrs.get(attr);
	}

	public void addAttributeValue(String name, String value) {
		fAttrs.put(name, value);
	}

	/**
	 * Returns a new array in insertion order.
	 */
	public IGeneratorValueProvider[] getChildren(){
		IGeneratorValueProvider[] ret= new IGeneratorValueProvider[fChildren.size()];
		return (IGeneratorValueProvider[])fChildren.toArray(ret);
	}
	
	public IElementDefinition getDefinition(){
		return fDef;
	}
	
	public void setSimpleValue(String value){
		fSimpleValue= value;
	}
	
	public String getSimpleValue() {
		return fSimpleValue;
	}
	
	public boolean hasSimpleValue() {
		if (fSimpleValue!=null)
			return true;
		return false;
	}
	
	
}
