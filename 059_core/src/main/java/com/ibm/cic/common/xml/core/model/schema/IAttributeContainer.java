package com.ibm.cic.common.xml.core.model.schema;

import java.util.Iterator;

/**
 * Holds attribute definitions, which can be listed as an array or iterator, looked up by name, and
 * added one at a time.
 */
public interface IAttributeContainer {
	public IAttributeDefinition[] getAttributes();

	public IAttributeDefinition getAttribueDefinition(String name);
	
	public Iterator attributeIterator();

	public void addAttribute(IAttributeDefinition def);		
}
