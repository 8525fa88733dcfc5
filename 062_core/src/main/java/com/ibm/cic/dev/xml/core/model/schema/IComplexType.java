/*
 * Joins element, nested-container and attribute container roles, adding documentation text.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IComplexType extends IElementContainer, IContainerContainer, IAttributeContainer {
	
	public String getDocumentation();
}
