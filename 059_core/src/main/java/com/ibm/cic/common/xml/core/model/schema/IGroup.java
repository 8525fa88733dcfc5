/*
 * Combines the element container, nested container and referencable roles and declares no members
 * of its own.
 */
package com.ibm.cic.common.xml.core.model.schema;

public interface IGroup extends IElementContainer, IContainerContainer, IReferencable {

	
}
