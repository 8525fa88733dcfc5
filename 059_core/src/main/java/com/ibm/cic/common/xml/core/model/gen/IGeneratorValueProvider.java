/*
 * Supplies the values for one generated element: attributes by name, optional simple text, its
 * definition, and child providers forming a tree.
 */
package com.ibm.cic.common.xml.core.model.gen;

import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

public interface IGeneratorValueProvider {
	public String getAttributeValue(String name);

	public String getSimpleValue();
	
	public boolean hasSimpleValue();

	public void addChild(IGeneratorValueProvider child);
	
	public IElementDefinition getDefinition();
	
	public IGeneratorValueProvider[] getChildren();
}
