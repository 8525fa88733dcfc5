package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing a Selector
 *
 */
public class Selector extends BaseParentValueProviderSource {

	private String fId;
	private boolean fPrivate;
	
	/**
	 * Constructor
	 * @param id
	 */
	public Selector(String id) {
		fId = id;
	}
	
	/**
	 * Set whether the selector is private
	 * @param value
	 */
	public void setPrivate(boolean value) {
		fPrivate = value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.dev.core.gen.model.BaseParentValueProviderSource#getRootProvider(com.ibm.cic.dev.xml.core.model.schema.IElementDefinition)
	 */
	@Override
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		
		IElementDefinition def = parent.getElementByName("selector"); //$NON-NLS-1$
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("id", fId); //$NON-NLS-1$
		
		// The private attribute is written only when it is true. A false value leaves it out and
		// keeps the output minimal.
		if (fPrivate)
			provider.addAttributeValue("private", String.valueOf(fPrivate)); //$NON-NLS-1$
		
		return provider;
	}
	
	/**
	 * Add the specified internal selection.
	 * @param sel
	 */
	public void addInternalSelection(InternalSelection sel) {
		addChild(sel);
	}
	
	/**
	 * Add the specified required shareable entity.
	 * @param rse
	 */
	public void addRequiredShareableEntity(RequiredShareableEntity rse) {
		// Internal selections and required shareable entities share a single child list, so their
		// output order is the order in which they were added.
		addChild(rse);
	}
}
