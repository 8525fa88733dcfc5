/*
 * An element container with no members beyond that contract.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface ISequence extends IElementContainer {

}
