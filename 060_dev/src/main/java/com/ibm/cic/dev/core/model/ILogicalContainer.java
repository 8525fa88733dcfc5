package com.ibm.cic.dev.core.model;

/**
 * A container of authoring items that is no file or folder.
 */
public interface ILogicalContainer extends IAuthorItem {

}
