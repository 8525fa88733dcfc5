/*
 * Pairs element definitions with their value providers in an ordered list. The constructor stores
 * the first pair at index 0, and addChild appends further pairs after it. The getters read one
 * half of a pair by index.
 */
package com.ibm.cic.common.xml.core.internal.gen;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;
import java.util.List;

class ProviderMapping {
	
	/**
	 * Each entry is an Object[2] holding the element definition at INDEX_CHILD and the provider at
	 * INDEX_PROVIDER.
	 */
	List items;
	private static int INDEX_CHILD = 0;
	private static int INDEX_PROVIDER = 1;
	
	ProviderMapping(IElementDefinition xmlItem, IGeneratorValueProvider val) {
		items = new ArrayList();
		Object[] stuff = new Object[] {
				xmlItem,
				val
		};
		items.add(stuff);
	}
	
	/**
	 * @param child
	 */
	void addChild(IElementDefinition child, IGeneratorValueProvider val) {
		Object[] stuff = new Object[] {
				child,
				val
		};
		items.add(stuff);
	}
	
	public int getCount() {
		return items.size();
	}
	
	public IElementDefinition getChildElement(int index) {
		// An index at or past the end returns null. A negative index still reaches ArrayList.get,
		// which throws IndexOutOfBoundsException.
		if(index < items.size()) {
			Object[] stuff = (Object[])items.get(index);
			IElementDefinition child = (IElementDefinition)stuff[INDEX_CHILD];
			return child;
		} 
		return null;
	}
	
	public IGeneratorValueProvider getProvider(int index) {
		if(index < items.size()) {
			Object[] stuff = (Object[])items.get(index);
			IGeneratorValueProvider val = (IGeneratorValueProvider)stuff[INDEX_PROVIDER];
			return val;
		} 
		return null;
	}
	
}
