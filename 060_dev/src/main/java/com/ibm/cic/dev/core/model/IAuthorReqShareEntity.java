package com.ibm.cic.dev.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Required shareable entity: an id with a version tolerance and the selectors it requires.
 */
public interface IAuthorReqShareEntity extends IAuthorItem, IUniqueItem {

	public String getId();

	public VersionRange getTolerance();

	/**
	 * String form of the tolerance range.
	 */
	public String getToleranceString();

	public void setTolerance(VersionRange range);

	public IAuthorRequiredSelector[] getRequiredSelectors();

	/** Whether the entity must be found when the content is built. */
	public boolean mustResolve();

	/** The selector the requirement is declared in. */
	public IAuthorSelector getParentSelector();
}
