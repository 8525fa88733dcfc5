package com.ibm.cic.common.core.model;

import java.util.List;
import java.util.Set;

/**
 * Content that can be shared and selected, holding child content and its selectors.
 */
public interface IShareableEntity extends IShareableItem {

	boolean isVisible();

	void setVisible(boolean visible);

	/**
	 * Use add child to add children via the {@link SupportsChildren}
	 * interface before a node is processed via the {@link Selector}.
	 */
	List getChildren();

	/**
	 * Sets the number of children this content contains, not including
	 * children of children.
	 */
	void setChildrenCount(int i);

	/**
	 * Returns the selectors added through addSelector.
	 */
	Set getSelectors();
	void addSelector(IContentSelector iu);

	/**
	 * @param id
	 *            The id in which to find the selector by.
	 * @param shouldCreate
	 *            Whether the selector should be created if it doesn't exist.
	 */
	IContentSelector getSelector(IIdentity id, boolean shouldCreate);
}
