/*
 * A schema choice that holds element definitions and nested containers alike.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IChoice extends IElementContainer, IContainerContainer {

}
