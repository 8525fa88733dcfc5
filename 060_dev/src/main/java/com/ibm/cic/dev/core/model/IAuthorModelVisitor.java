package com.ibm.cic.dev.core.model;

/**
 * Visits the items of the authoring model, depth first.
 */
public interface IAuthorModelVisitor {

	/**
	 * @return whether the children of the item are visited
	 */
	public boolean visit(IAuthorItem item);
}
