/*
 * Declares an included selector item identified by its selector id.
 */
package com.ibm.cic.dev.core.model;

public interface IAuthorIncludedSelector extends IAuthorItem, IUniqueItem {

	String getSelectorId();

}
