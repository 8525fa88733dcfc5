/*
 * Creation methods for model objects, letting callers build content, selectors and references
 * without naming concrete classes; CicModelExtFactory is the implementation shown. Versioned kinds
 * come in pairs: one takes an identity with an OSGi Version, the other takes a string id and a
 * version string. References to other entities carry a VersionRange tolerance. The included
 * shareable entity can be made from an existing entity, with or without a tolerance, or from an
 * identity, version and tolerance alone.
 */
package com.ibm.cic.common.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public interface ICicModelFactory {

	IAssembly createAssembly(IIdentity id, Version version);
	IAssembly createAssembly(String id, String version);
	
	IShareableUnit createShareableUnit(IIdentity id, Version version);
	IShareableUnit createShareableUnit(String id, String version);

	IInstallationContext createInstallationContext(IIdentity id, Version version);
	IInstallationContext createInstallationContext(String id, String version);
	
	IInstallableUnit createInstallableUnit(IIdentity id, Version version);
	IInstallableUnit createInstallableUnit(String id, String version);
	
	IFix createFix(IIdentity id, Version version);
	IFix createFix(String id, String version);
	IOffering createOffering(IIdentity id, Version version);
	IOffering createOffering(String id, String version);
	IFeature createFeature(IIdentity id);
	IFeatureGroup createFeatureGroup();
	IInstallableUnitSelector createInstallableUnitSelector(IIdentity id);
	IShareableEntitySelector createShareableEntitySelector(IIdentity id);
	IIncludedShareableEntity createIncludedShareableEntity(IShareableEntity shareableEntity, VersionRange tolerance);
	IIncludedShareableEntity createIncludedShareableEntity(IIdentity id, Version version, VersionRange tolerance);
	IIncludedShareableEntity createIncludedShareableEntity(IShareableEntity shareableEntity);
	IRequiredShareableEntity createRequiredShareableEntity(IIdentity shareableId, VersionRange tolerance);
	IIncludedSuFragment createIncludedSuFragment(ISuFragment suFragment);
	IFixApplicableOffering createFixApplicableOffering(IIdentity offeringId, VersionRange tolerance);
}
