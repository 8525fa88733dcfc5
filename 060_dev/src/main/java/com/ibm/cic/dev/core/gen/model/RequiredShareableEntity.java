package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing Required shareable entity.
 *
 */
public class RequiredShareableEntity extends BaseParentValueProviderSource {

	private String fId;
	private String fTol;
	private boolean fInstallCtx;
	
	/**
	 * Constructor
	 * @param id
	 * @param tolerance
	 */
	public RequiredShareableEntity(String id, String tolerance) {
		fId = id;
		fTol = tolerance;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.dev.core.gen.model.BaseParentValueProviderSource#getRootProvider(com.ibm.cic.dev.xml.core.model.schema.IElementDefinition)
	 */
	@Override
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		
		IElementDefinition def = parent.getElementByName("requiredShareableEntity"); //$NON-NLS-1$
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("shareableId", fId); //$NON-NLS-1$
		provider.addAttributeValue("tolerance", fTol); //$NON-NLS-1$
		
		// installContext is written only when it is true, so a false value leaves the attribute
		// out rather than writing "false".
		if (fInstallCtx) {
			provider.addAttributeValue("installContext", String.valueOf(fInstallCtx)); //$NON-NLS-1$
		}
		
		return provider;		
	}
	
	/**
	 * Add the specified required selector
	 * @param rs
	 */
	public void addRequiredSelecter(RequiredSelector rs) {
		// Required selectors become child elements that are resolved against this entity's own
		// definition.
		addChild(rs);
	}
	
	/**
	 * Set the install context value
	 * @param value
	 */
	public void setInstallContext(boolean value) {
		fInstallCtx = value;
	}
}
