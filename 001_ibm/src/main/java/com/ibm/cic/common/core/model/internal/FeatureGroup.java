package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Feature groups describe units of assembly that 
 * may contain features and sub-groups. Feature groups can
 * be marked as mutually exclusive where at most one 
 * top-level child can be selected. 
 * <p>
 * The implementation requires instances of IFeatureGroup 
 * or IFeature.
 * </p>
 * 
 *
 */
public class FeatureGroup extends AbstractFeatureBase implements IFeatureGroup {

	private List /*<IFeatureBase>*/ children;
	private boolean exclusive;
	private IIdentity id;
	
	
	
	/**
	 * Creates a new feature group.
	 */
	public FeatureGroup() {
		// Children are not exclusive unless set otherwise.
		setMutuallyExclusiveChildren(false);
	}
	

	
	/**
	 * @return Returns the children.
	 */
	public List /*<IFeatureBase>*/ getChildren() {
		if (children == null) {
			children = new ArrayList(2);
		}
		return children;
	}



	/**
	 * @param child the child to add.
	 */
	public void addChild(IFeatureBase child) {
		getChildren().add(child);
		// Only AbstractFeatureBase children get their parent set; other IFeatureBase
		// implementations keep their own parent.
		setMyselfAsParentOf(child);
	}



	/**
	 * @return groups found on the first level of the children
	 */
	public List /*<IFeatureGroup>*/ getGroups() {
		// Only immediate children are returned, in insertion order; a new list is built on each
		// call, so changes to it do not reach the group.
		ArrayList groups = new ArrayList();
		if (children != null) {
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				IFeatureBase nextChild = (IFeatureBase) iter.next();
				if (nextChild instanceof IFeatureGroup) {
					groups.add(nextChild);
				}
			}
			return groups;
		}
		return groups;
	}
	


	/**
	 * @param group the group to add.
	 */
	public void addGroup(IFeatureGroup group) {
		getChildren().add(group);
		setMyselfAsParentOf(group);
	}
	
	
	
	/**
	 * @return list of features (ie. all features found on the first level
	 * of the children.
	 */	
	public List /*<IFeature>*/ getFeatures() {
		ArrayList features = new ArrayList();
		if (children != null) {
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				IFeatureBase nextChild = (IFeatureBase) iter.next();
				if (nextChild instanceof IFeature) {
					features.add(nextChild);
				}
			}
			return features;
		}
		return features;
	}

	
	
	/**
	 * @param feature the feature to add.
	 */
	public void addFeature(IFeature feature) {
		getChildren().add(feature);
		setMyselfAsParentOf(feature);
	}



	/**
	 * Checks if immediate children are mutually exclusive.
	 * @return <code>true</code> if mutually exclusive, <code>false</code> otherwise.
	 */
	public boolean hasMutuallyExclusiveChildren() {
		return exclusive;
	}

	
	
	/**
	 * Sets if children are mutually exclusive.
	 * @param value <code>true</code> for exclusive children, <code>false</code> otherwise.
	 */
	public void setMutuallyExclusiveChildren(boolean value) {
		exclusive = value;		
	}

	
	
	/**
	 * @return the group's id, or null when it has none
	 */
	public IIdentity getIdentity() {
		return id;
	}

	public void setIdentity(IIdentity id) {
		this.id = id;
	}

	protected String getElementImage() {
		return "featureGroup"; //$NON-NLS-1$
	}	

	
	
	private void setMyselfAsParentOf(IFeatureBase child) {
		if (child instanceof AbstractFeatureBase) {
			AbstractFeatureBase offspring = (AbstractFeatureBase) child;
			offspring.setParent(this);
		}
	}	
}
