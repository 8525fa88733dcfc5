/*
 * Supplies attribute values, an optional text value and child providers for one element
 * definition, so a generator can fill markup from a tree of providers.
 */
package com.ibm.cic.dev.xml.core.model.gen;

import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

public interface IGeneratorValueProvider {

	public abstract String getAttributeValue(String name);

	public abstract String getSimpleValue();

	public abstract boolean hasSimpleValue();

	public abstract void addChild(IGeneratorValueProvider child);

	public abstract IElementDefinition getDefinition();

	public abstract IGeneratorValueProvider[] getChildren();

}
