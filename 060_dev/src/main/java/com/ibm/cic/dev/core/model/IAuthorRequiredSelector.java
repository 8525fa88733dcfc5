package com.ibm.cic.dev.core.model;

/**
 * A selector of a required shareable entity that must be selected.
 */
public interface IAuthorRequiredSelector extends IAuthorItem, IUniqueItem {

	public String getId();
}
