/*
 * An element container with no members beyond those of IElementContainer.
 */
package com.ibm.cic.common.xml.core.model.schema;

public interface ISequence extends IElementContainer {

}
