package com.ibm.cic.common.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Installable units added to a shareable unit (the target) of a version in the target
 * tolerance. A strict fragment must not be left out when a target below its tolerance is chosen.
 */
public interface ISuFragment extends IShareableItem, IInstallableUnitContainer {

	IIdentity getTargetId();

	VersionRange getTargetTolerance();

	boolean isStrict();
}
