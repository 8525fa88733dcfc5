/*
 * A referencable schema element that holds attributes and child elements, adding its name,
 * documentation, owning schema, resolved type, a settable parent container and a multi-line flag.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.internal.model.schema.Multiplicity;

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
