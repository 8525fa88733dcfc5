/*
 * Holds element definitions with lookup by name, a count and a separate local list, and reports
 * its multiplicity, type name and reference status.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.internal.model.schema.Multiplicity;

public interface IElementContainer {
	
	public IElementDefinition[] getElements();
	
	public void addElement(IElementDefinition def);
	
	public IElementDefinition getElementByName(String name);
	
	public int getChildElementCount();
	
	public IElementDefinition[] getLocalElements();
	
	public Multiplicity getMultiplicity();
	
	public boolean isReference();
	
	public String getTypeName();
}
