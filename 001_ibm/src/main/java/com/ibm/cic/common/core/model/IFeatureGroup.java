package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * Interior node of the feature tree that holds child features and groups.
 */
public interface IFeatureGroup extends IFeatureBase {

	/**
	 * Returns the immediate children of this node.
	 **/
	public abstract List getChildren();

	/**
	 * Adds a feature base as a child to this node. Sets the parent of the
	 * feature to this node.
	 */
	public abstract void addChild(IFeatureBase child);

	/**
	 * Returns feature groups.
	 */
	public abstract List getGroups();

	/**
	 * Adds a feature group to the group list.
	 */
	public abstract void addGroup(IFeatureGroup group);

	/**
	 * Returns the features of this group.
	 */
	public abstract List getFeatures();

	/**
	 * Adds a feature to the list.
	 **/
	public abstract void addFeature(IFeature feature);

	/**
	 * return true if feature contains mutually exclusive children.
	 *
	 */
	public boolean hasMutuallyExclusiveChildren();

	/**
	 * Set if feature contains mutually exclusive children.
	 * @param excl
	 */
	public void setMutuallyExclusiveChildren(boolean excl);


}
