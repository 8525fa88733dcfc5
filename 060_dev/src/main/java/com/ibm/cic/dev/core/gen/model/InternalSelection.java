package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.dev.core.gen.IValueProviderSource;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing an internal selection: a selector that selecting its parent selector
 * selects too.
 */
public class InternalSelection implements IValueProviderSource {

	private String fSelectorId;

	/**
	 * @param selectorId the selector selected with the parent selector
	 */
	public InternalSelection(String selectorId) {
		fSelectorId = selectorId;
	}

	public IGeneratorValueProvider getValueProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("internalSelection"); //$NON-NLS-1$
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("selectorId", fSelectorId); //$NON-NLS-1$
		return provider;
	}
}
