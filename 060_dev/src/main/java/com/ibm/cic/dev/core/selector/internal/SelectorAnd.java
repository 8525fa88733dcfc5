package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.core.selector.ISelectorAnd;

import org.eclipse.core.runtime.Assert;

public class SelectorAnd extends BaseSelectorContainer implements ISelectorAnd {

	public byte getType() {
		return AND;
	}

	/**
	 * Creates a and element with no attributes. The parent definition must declare one, or the
	 * assert throws.
	 */
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("and");
		Assert.isNotNull(def);
		return new SimpleValueProvider(def);
	}
}
