package com.ibm.cic.common.xml.core.model.schema;

import com.ibm.cic.common.xml.core.internal.model.schema.Multiplicity;

/**
 * Describes a schema construct that holds element definitions: listing, adding, lookup by name and
 * counting, plus its multiplicity, whether it is a reference, and its type name.
 */
public interface IElementContainer {
	public IElementDefinition[] getElements();
	
	public void addElement(IElementDefinition el);
	
	public IElementDefinition getElementByName(String name);
	
	public int getChildElementCount();

	// does NOT return elements of children
	public IElementDefinition [] getLocalElements();	
	
	public Multiplicity getMultiplicity();
	
	public boolean isReference();
	
	public String getTypeName();
}
