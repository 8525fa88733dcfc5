/*
 * A leaf selector that matches on a selectedBy id and an optional value. Both are written as
 * attributes of a generated selectedBy element.
 */
package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.core.selector.ISelectBy;

import org.eclipse.core.runtime.Assert;

public class SelectBy extends BaseSelectorNode implements ISelectBy{
	
	private String fId;
	private String fValue;
	
	public SelectBy(String id){
		
		fId = id;
	}
	
	public SelectBy(String id, String value){
		
		fId = id;
		fValue = value;
	}	
	
	
	public String getId() {
		return fId;
	}
	
	public String getValue() {
		
		return fValue;
	}
	
	public void setId(String id) {

		fId = id;
	}
	
	public void setValue(String value) {

		fValue = value;
	}
	
	public byte getType() {
		return SELECTBY;
	}

	/**
	 * Looks up the selectedBy element under the given parent definition, and the assertion fails
	 * if the schema lacks it. The value attribute is written only when it is set, so SelectBy("a")
	 * yields only id="a", while SelectBy("a","b") also adds value="b".
	 */
	public IGeneratorValueProvider getValueProvider(IElementDefinition parent) {

		IElementDefinition def = parent.getElementByName("selectedBy");
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);	
		provider.addAttributeValue("id",fId);
	    if (fValue != null)
	      provider.addAttributeValue("value",fValue);
		return provider;
	}
	
}
