/*
 * A schema construct that holds nested element containers, with a multiplicity and the element
 * definitions it owns.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.internal.model.schema.Multiplicity;

import java.util.Iterator;

public interface IContainerContainer {
	public IElementContainer[] containerList();
	public Iterator containerIterator();
	public void addContainer(IElementContainer def);
	public Multiplicity getMultiplicity();
	public IElementDefinition[] getOwnedElements();
}
