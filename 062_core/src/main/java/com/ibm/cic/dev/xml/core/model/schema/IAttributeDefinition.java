/*
 * Describes one schema attribute: name, required and prohibited flags, default, type by name and
 * resolved object, and enumeration values.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IAttributeDefinition extends IReferencable {
	public boolean isRequired();
	
	public String getName();
	
	public String getDefault();
	
	public boolean isProhibited();
	
	public String getAttributeTypeName();
	
	public IReferencable getAttributeType();

	public String[] getEnumValues();

	public boolean isEnum();
}
