package com.ibm.cic.common.xml.core.model.schema;

/**
 * Attribute definition. Encapsulates type information for an element
 * attribute
 *
 */
public interface IAttributeDefinition extends IReferencable {
	/**
	 * Required and prohibited are separate flags, so an attribute that is neither is optional.
	 */
	public boolean isRequired();
	
	public String getName();
	
	public String getDefault();
	
	public boolean isProhibited();
	
	public String getAttributeTypeName();
	public IReferencable getAttributeType();	
}
