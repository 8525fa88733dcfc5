package com.ibm.cic.common.core.model;

import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A shareable entity included by another entity, limited by a version tolerance.
 */
public interface IIncludedShareableEntity extends ISelectableNode {

	/**
	 * Identity of the included/imported shareable entity.
	 * 
	 * @return The id of the imported content identity
	 **/
	IIdentity getIdentity();

	Version getVersion();

	void setVersion(Version version);

	void setTolerance(VersionRange tolerance);

	
	IShareableEntity getShareableEntity();

	void setShareableEntity(IShareableEntity shareableUnit);

	VersionRange getTolerance();


	/**
	 * Returns the selectors added through addIncludedSelector.
	 */
	Set getIncludedShareableEntitySelectors();

	void addIncludedSelector(IncludedShareableEntitySelector extSel);

}
