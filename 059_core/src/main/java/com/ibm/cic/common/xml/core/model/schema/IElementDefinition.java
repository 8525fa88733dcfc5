/*
 * Describes one schema element: its name, documentation, owning schema, type, containers and
 * settable parent container, along with the attribute, element container and referencable roles it
 * inherits.
 */
package com.ibm.cic.common.xml.core.model.schema;

import com.ibm.cic.common.xml.core.internal.model.schema.Multiplicity;

public interface IElementDefinition extends IReferencable, IAttributeContainer, IElementContainer {
	public String getName();

	public String getDocumentation();

	public ISchema getSchema();

	public IElementContainer[] getContainers();

	public IReferencable getElementType();
	
	public boolean isForcedMultiLine();
	
	public IElementContainer getParent();

	public void setParent(IElementContainer parent);
	
	public Multiplicity getMultiplicity();
}
