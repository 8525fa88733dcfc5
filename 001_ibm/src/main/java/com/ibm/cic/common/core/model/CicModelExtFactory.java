/*
 * Builds the concrete model objects behind ICicModelFactory, returning a new instance on every
 * call and keeping no state of its own. Each versioned kind (assembly, installable unit, shareable
 * unit, installation context, fix, offering) has two overloads. One passes an identity and Version
 * straight to the constructor. The other wraps a string id in SimpleIdentity and parses the string
 * version with OSGi Version, so a malformed version string makes that parse throw
 * IllegalArgumentException before any object is built. The remaining methods create features,
 * feature groups, selectors, included or required shareable entities, SU fragments and
 * fix-applicable offerings.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.internal.model.ext.AssemblyExt;
import com.ibm.cic.common.core.internal.model.ext.FeatureExt;
import com.ibm.cic.common.core.internal.model.ext.FeatureGroupExt;
import com.ibm.cic.common.core.internal.model.ext.FixExt;
import com.ibm.cic.common.core.internal.model.ext.IncludedShareableEntityExt;
import com.ibm.cic.common.core.internal.model.ext.InstallableUnitExt;
import com.ibm.cic.common.core.internal.model.ext.InstallableUnitSelectorExt;
import com.ibm.cic.common.core.internal.model.ext.InstallationContextExt;
import com.ibm.cic.common.core.internal.model.ext.OfferingExt;
import com.ibm.cic.common.core.internal.model.ext.ShareableEntitySelectorExt;
import com.ibm.cic.common.core.internal.model.ext.ShareableUnitExt;
import com.ibm.cic.common.core.model.internal.RequiredShareableEntity;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class CicModelExtFactory implements ICicModelFactory {

	@Override
	public IAssembly createAssembly(IIdentity id, Version version) {
		return new AssemblyExt(id, version);
	}

	@Override
	public IAssembly createAssembly(String id, String version) {
		// The string is parsed by OSGi Version, so "1.2.3" becomes major 1, minor 2, micro 3, and
		// "1.2" gets micro 0.
		return new AssemblyExt(new SimpleIdentity(id), new Version(version));
	}

	
	@Override
	public IInstallableUnit createInstallableUnit(IIdentity id, Version version) {
		return new InstallableUnitExt(id, version);
	}

	@Override
	public IInstallableUnit createInstallableUnit(String id, String version) {
		return new InstallableUnitExt(new SimpleIdentity(id), new Version(version));
	}

	@Override
	public IShareableUnit createShareableUnit(IIdentity id, Version version) {
		return new ShareableUnitExt(id, version);
	}

	public IInstallationContext createInstallationContext(String id, String version) {
		return new InstallationContextExt(new SimpleIdentity(id), new Version(version));
	}
	public IInstallationContext createInstallationContext(IIdentity id, Version version) {
		return new InstallationContextExt(id, version);
	}
	@Override
	public IShareableUnit createShareableUnit(String id, String version) {
		return new ShareableUnitExt(new SimpleIdentity(id), new Version(version));
	}
	@Override
	public IFix createFix(IIdentity id, Version version) {
		return new FixExt(id, version);
	}
	@Override
	public IFix createFix(String id, String version) {
		return new FixExt(new SimpleIdentity(id), new Version(version));
	}
	@Override
	public IOffering createOffering(IIdentity id, Version version) {
		return new OfferingExt(id, version);
	}
	@Override
	public IOffering createOffering(String id, String version) {
		return new OfferingExt(new SimpleIdentity(id), new Version(version));
	}
	@Override
	public IFeature createFeature(IIdentity id) {
		return new FeatureExt(id);
	}
	@Override
	public IFeatureGroup createFeatureGroup() {
		return new FeatureGroupExt();
	}
	@Override
	public IInstallableUnitSelector createInstallableUnitSelector(IIdentity id) {
		return new InstallableUnitSelectorExt(id);
	}
	@Override
	public IShareableEntitySelector createShareableEntitySelector(IIdentity id) {
		return new ShareableEntitySelectorExt(id);
	}
	@Override
	public IIncludedShareableEntity createIncludedShareableEntity(IShareableEntity shareableEntity, VersionRange tolerance) {
		return new IncludedShareableEntityExt(shareableEntity, tolerance);
	}
	@Override
	public IIncludedShareableEntity createIncludedShareableEntity(IIdentity id, Version version, VersionRange tolerance) {
		return new IncludedShareableEntityExt(id, version, tolerance);
	}

	@Override
	public IIncludedShareableEntity createIncludedShareableEntity(IShareableEntity shareableEntity){
		// This overload gives the constructor no tolerance, unlike the two overloads above that
		// take a VersionRange.
		return new IncludedShareableEntityExt(shareableEntity);
	}
	 @Override
	public IRequiredShareableEntity createRequiredShareableEntity(IIdentity shareableId, VersionRange tolerance) {
		// The constructor takes only the identity, so the tolerance has to be applied with a
		// setter before the object is returned.
		IRequiredShareableEntity rse = new RequiredShareableEntity(shareableId);
		rse.setTolerance(tolerance);
		return rse;
	}

	@Override
	public IIncludedSuFragment createIncludedSuFragment(ISuFragment suFragment) {
		// Unlike the other methods, this builds an IncludedSuFragment from this package rather
		// than an Ext class.
		return new IncludedSuFragment(suFragment);
	}

	@Override
	public IFixApplicableOffering createFixApplicableOffering(IIdentity offeringId, VersionRange tolerance) {
		// The middle constructor argument is passed as null, so only the offering identity and the
		// tolerance come from the caller.
		return new FixApplicableOffering(offeringId, null, tolerance);
	}
}
