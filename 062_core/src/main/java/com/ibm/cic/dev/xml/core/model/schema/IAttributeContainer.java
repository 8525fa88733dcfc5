/*
 * Gives attribute definitions by array, by name or by iterator, and accepts added definitions.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import java.util.Iterator;

public interface IAttributeContainer {

	public IAttributeDefinition[] getAttributes();
	public IAttributeDefinition getAttribueDefinition(String name);
	
	public Iterator attributeIterator();
	
	public void addAttribute(IAttributeDefinition def);
}
