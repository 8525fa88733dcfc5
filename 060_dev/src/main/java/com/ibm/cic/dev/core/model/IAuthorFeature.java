/*
 * Declares a feature item that exposes its id, selection id and name.
 */
package com.ibm.cic.dev.core.model;

public interface IAuthorFeature extends IAuthorItem, IUniqueItem {
	public String getId();
	public String getSelectionId();
	public String getName();
	
}
