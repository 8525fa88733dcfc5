package com.ibm.cic.dev.core.model;

/**
 * The output (metadata and artifacts) of an authoring project.
 */
public interface IAuthorOutput extends IAuthorItem {

}
