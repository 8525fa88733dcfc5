package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.core.selector.ISelectorNode;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing a selector of an included shareable entity, with the expression of the
 * including entity's selectors that selects it.
 */
public class IncludedSelector extends BaseParentValueProviderSource {

	private String fSelectorId;

	/**
	 * @param selectorId the selector of the included entity
	 */
	public IncludedSelector(String selectorId) {
		fSelectorId = selectorId;
	}

	/**
	 * Sets the expression that selects the selector; it replaces any set before.
	 */
	public void setSelector(ISelectorNode selector) {
		fChildren.clear();
		addChild(selector);
	}

	@Override
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("includedSelector"); //$NON-NLS-1$
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("selectorId", fSelectorId); //$NON-NLS-1$
		return provider;
	}
}
