package com.ibm.cic.common.xml.core.model.schema;

/**
 * Joins the element, nested container and attribute container roles and adds no members.
 */
public interface IComplexType extends IElementContainer, IContainerContainer, IAttributeContainer {

}
