/*
 * An or container that generates an or element, looked up under the parent definition, and sets no
 * attributes of its own.
 */
package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.core.selector.ISelectorOr;

import org.eclipse.core.runtime.Assert;

public class SelectorOr extends BaseSelectorContainer implements ISelectorOr {

	public byte getType() {
		
		return OR;
	}

	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("or");
		// Fails when the parent schema has no or element, so callers must pass a definition that
		// allows one.
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		return provider;
	}

}
