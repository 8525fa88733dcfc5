/*
 * Resolves type names and element references to schema definitions.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface ISchemaResolver {
	public IReferencable lookupType(String typeName);
	public IElementDefinition findElementReference(String ref);
}
