/*
 * Resolves simple names to types or to referenced element definitions.
 */
package com.ibm.cic.common.xml.core.model.schema;

public interface ISchemaResolver {
	public IReferencable lookupType(String simpleName);

	public IElementDefinition findElementReference(String simpleName);	
}
