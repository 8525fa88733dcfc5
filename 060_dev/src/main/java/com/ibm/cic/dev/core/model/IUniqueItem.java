package com.ibm.cic.dev.core.model;

/**
 * An item whose identifier must be unique among its siblings.
 */
public interface IUniqueItem {

	public String getIdentifier();
}
