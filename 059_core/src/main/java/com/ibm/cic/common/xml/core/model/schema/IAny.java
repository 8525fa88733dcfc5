package com.ibm.cic.common.xml.core.model.schema;

/**
 * Combines the element container and referencable roles and adds no members.
 */
public interface IAny extends IElementContainer, IReferencable {

}
