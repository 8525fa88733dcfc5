/*
 * A leaf selector that names a bundle by id and is generated as a selectedByBundle element
 * carrying one id attribute.
 */
package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.core.selector.ISelectByBundle;

import org.eclipse.core.runtime.Assert;

public class SelectByBundle extends BaseSelectorNode implements ISelectByBundle {

	private String fId;
	
	public SelectByBundle(String id) {
		fId = id;
	}
	
	public String getBundleId() {
		return fId;
	}

	public void setBundleId(String value) {
		fId = value;
	}

	public byte getType() {
		return SELECTBYBUNDLE;
	}

	/**
	 * Asserts that the parent schema defines selectedByBundle. Unlike SelectBy's value, the id is
	 * passed to the provider unconditionally, even when it is null.
	 */
	public IGeneratorValueProvider getValueProvider(IElementDefinition parent) {

		IElementDefinition def = parent.getElementByName("selectedByBundle");
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);	
		provider.addAttributeValue("id",fId);
		return provider;
	}

}
