/*
 * Produces one "requiredSelector" provider with no children, whose selectorId attribute carries
 * the id given to the constructor.
 */
package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.dev.core.gen.IValueProviderSource;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing required selector.
 *
 */
public class RequiredSelector implements IValueProviderSource {
	
	private String fId;
	
	/**
	 * Constructor
	 * @param id
	 */
	public RequiredSelector(String id) {
		fId = id;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.dev.core.gen.IValueProviderSource#getValueProvider(com.ibm.cic.dev.xml.core.model.schema.IElementDefinition)
	 */
	public IGeneratorValueProvider getValueProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("requiredSelector"); //$NON-NLS-1$
		// The parent definition must declare a requiredSelector element; if it does not, the
		// assertion fails before any provider is built.
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("selectorId", fId); //$NON-NLS-1$
		
		return provider;
	}
	

}
