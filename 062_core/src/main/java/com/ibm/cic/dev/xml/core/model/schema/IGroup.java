/*
 * Adds no members; joins element, nested-container and referencable roles.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IGroup extends IElementContainer, IContainerContainer, IReferencable {

}
