/*
 * Holds one element's generation values in memory: attributes in a name-to-value map, an optional
 * text value, and child providers in insertion order, all tied to the definition given at
 * construction. Each getter returns what the matching setter or add call stored, and
 * hasSimpleValue turns true once a non-null text value is set.
 */
package com.ibm.cic.dev.xml.core.model.gen;

import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleValueProvider implements IGeneratorValueProvider {

	public HashMap fAttrs = new HashMap();

	private String fSimpleValue;

	private ArrayList fChildren = new ArrayList();

	private IElementDefinition fDef;

	public SimpleValueProvider(IElementDefinition def) {
		fDef = def;
	}

	/**
	 * After this, fAttrs is null, so any later attribute get or add throws NullPointerException.
	 */
	public void dispose() {
		fAttrs.clear();
		fAttrs = null;
	}

	public void addChild(IGeneratorValueProvider child) {
		fChildren.add(child);
	}

	public String getAttributeValue(String name) {
		return (String) fAttrs.get(name);
	}

	public void addAttributeValue(String name, String value) {
		fAttrs.put(name, value);
	}

	public IGeneratorValueProvider[] getChildren() {
		IGeneratorValueProvider[] ret = new IGeneratorValueProvider[fChildren
				.size()];
		// toArray fills the presized array, so each call returns a new array in insertion order.
		return (IGeneratorValueProvider[]) fChildren.toArray(ret);

	}

	public IElementDefinition getDefinition() {
		return fDef;
	}

	public void setSimpleValue(String value) {
		fSimpleValue = value;
	}

	public String getSimpleValue() {
		return fSimpleValue;
	}

	public boolean hasSimpleValue() {
		return (fSimpleValue != null);
	}
}
