/*
 * Adds no members; only joins the element-container and referencable contracts.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IAny extends IElementContainer, IReferencable {

}
