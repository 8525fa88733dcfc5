/*
 * Resolves identities whose version or tolerance is "unspecified", marked by version 0.0.0 and the
 * range [0.0.0, 0.0.0], to the highest matching version in a repository group. It then writes the
 * concrete values back onto includes, offerings, fixes and assemblies. A concrete version goes
 * straight to the group's direct find methods, while an unspecified one scans a list and keeps
 * each element whose compareVersion against the current best, which starts as null, is positive.
 * It also replaces a version qualifier equal to "qualifier" with a supplied one.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.internal.InstallableUnit;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class UnspecifiedUtils {

	/**
	 * Sentinel values compared with equals to detect an unspecified version or tolerance.
	 */
	public static final Version versionUnspecified = new Version(0, 0, 0);
	public static final VersionRange toleranceUnspecified = new VersionRange(versionUnspecified, true, versionUnspecified, true);
	private static final String QUALIFIER = "qualifier"; //$NON-NLS-1$

	/**
	 * Created on the first getDefault call and bound to RepositoryGroup.getDefault().
	 */
	private static UnspecifiedUtils defaultUtils;
	
	private IRepositoryGroup repoService;

	
	public UnspecifiedUtils(IRepositoryGroup repoService) {
		this.repoService = repoService;
	}

	public static UnspecifiedUtils getDefault() {
		if (defaultUtils == null) {
			IRepositoryGroup repoService = RepositoryGroup.getDefault();
			defaultUtils = new UnspecifiedUtils(repoService);		
		}
		return defaultUtils;
	}
	
	/**
	 * Finds an IU matching id and "unspecified version". Returns the highest version for the IU with id.
	 * Returns null if the IU is not found.
	 * 
	 * @return IInstallableUnit
	 */
	public IInstallableUnit findInstallableUnit(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// Only version 0.0.0 triggers the scan over all IUs; any other version is an exact lookup
		// in the group.
		if (!version.equals(versionUnspecified)) {
			return repoService.findInstallableUnit(id, version, progressMonitor);
		}
		IInstallableUnit highestVersionIu = null;
		
		List iuList = repoService.getAllIus(progressMonitor);
		Iterator iter = iuList.iterator();
		while (iter.hasNext()) {
			// Each element of getAllIus must be an InstallableUnit, or the cast throws
			// ClassCastException.
			InstallableUnit iu = (InstallableUnit) iter.next();
			if (iu.getIdentity().equals(id)) {
				// highestVersionIu starts as null, so the first matching IU is kept only if
				// compareVersion against null is positive.
				if (iu.compareVersion(highestVersionIu) > 0 ) {
					highestVersionIu = iu;
				}
			}
		}
		return highestVersionIu;
	}
	
	/**
	 * Finds a ShareableEntity matching id and tolerance. Updates include to point to the found
	 * ShareableEntity. Does nothing if no ShareableEntity could be found.
	 * 
	 * @return IShareableEntity
	 */
	public IShareableEntity findShareableEntityUpdateIncludedShareableEntity(IncludedShareableEntity include, IProgressMonitor progressMonitor) {
		IIdentity id = include.getIdentity();
		Version version = include.getVersion();
		VersionRange tolerance = include.getTolerance();
		IShareableEntity se = findShareableEntity(id, version, tolerance, progressMonitor);
		if (se != null) {
			include.setContent(se);
			Version seVersion = se.getVersion();
			// Only unspecified fields are overwritten; an explicit version or tolerance on the
			// include is kept.
			if (version.equals(versionUnspecified)) {
				include.setVersion(seVersion);
			}
			if (tolerance.equals(toleranceUnspecified)) {
				// Example: a found entity at 1.2.3.v1 gives the tolerance [1.2.3, 1.3.0); the
				// qualifier is dropped and the upper bound excluded.
				Version minVersion = new Version(seVersion.getMajor(), seVersion.getMinor(), seVersion.getMicro());
				Version maxVersion = new Version(seVersion.getMajor(), seVersion.getMinor()+1, 0);
				include.setTolerance(new VersionRange(minVersion, true, maxVersion, false));
			}
		}
		return se;
	}
	
	
	
	/**
	 * Updates content with qualifier if current version is "qualifier"
	 * @return returns true if version was updated
	 */
	public boolean resolveVersionQualifier(IContent content, String qualifier) {
		// A null qualifier leaves the content alone and returns false. The match is an exact
		// string compare, so 1.0.0.qualifier with "v2" becomes 1.0.0.v2, while 1.0.0.Qualifier is
		// left unchanged.
		if (qualifier != null) {
			Version version = content.getVersion();
			if (version.getQualifier().equals(QUALIFIER)) {
				content.setVersion(new Version(version.getMajor(), version.getMinor(), version.getMicro(), qualifier));
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Updates qualifier on offeringOrFix and assemblyVersion on offeringOrFix.
	 * If offeringOrFix.getAssembly() is null then an Assembly with the same assemblyId 
	 * and assemblyVersion is loaded and qualifier is updated.
	 * 
	 * @return Returns assembly
	 */
	public IAssembly findAssemblyUpdateOfferingOrFixAndAssembly(IOfferingOrFix oof, String qualifier, IProgressMonitor monitor) {
		resolveVersionQualifier(oof, qualifier);
		IAssembly assembly = oof.getAssembly();
		// The assembly is looked up only when none is attached, and the lookup runs with a null
		// progress monitor.
		if (assembly == null) {
			assembly = findAssemblyUpdateOfferingOrFix(oof, null);
		}
		if (assembly!=null) {
			// The offering's stored assembly version is updated only when the assembly's qualifier
			// was actually replaced, which keeps the two versions equal.
			if (resolveVersionQualifier(assembly, qualifier)) {
				oof.setAssemblyVersion(assembly.getVersion());
			}
		}
		return assembly;
	}
	

	/**
	 * Only updates offeringOrFix and assembly
	 */
	public void updateQualifierOfferingOrFixAndAssembly(IOfferingOrFix oof, String qualifier) {
		resolveVersionQualifier(oof, qualifier);
		IAssembly assembly = oof.getAssembly();
		if (assembly!=null) {
			if (resolveVersionQualifier(assembly, qualifier)) {
				oof.setAssemblyVersion(assembly.getVersion());
			}
		}
	}
	
	public IAssembly findAssemblyUpdateOfferingOrFix(IOfferingOrFix oof, IProgressMonitor progressMonitor) {
		IIdentity id = oof.getAssemblyId();
		Version version = oof.getAssemblyVersion();
		// No tolerance is passed, so only the assembly id and version constrain the search.
		IShareableEntity se = findShareableEntity(id, version, null, progressMonitor);
		if (se==null) {
			return null;
		}
		// An entity that is found but is not an assembly gives null and leaves the offering or fix
		// unchanged.
		if (! (se instanceof IAssembly)) {
			return null;
		}
		IAssembly assembly = (IAssembly) se;
		oof.setAssembly(assembly);
		if (version.equals(versionUnspecified)) {
			oof.setAssemblyVersion(assembly.getVersion());
		}
		return assembly;
	}
	
	public IShareableEntity findShareableEntity(IIdentity id, Version version, VersionRange tolerance, IProgressMonitor progressMonitor) {
		// Both sentinels are passed to the group as null, so an unspecified version or tolerance
		// is not sent as a literal 0.0.0 constraint.
		if (UnspecifiedUtils.versionUnspecified.equals(version)) {
			version = null;
		}
		if (UnspecifiedUtils.toleranceUnspecified.equals(tolerance)) {
			tolerance = null;
		}
		IShareableEntity highestVersionSe = null;

		List seList = repoService.getShareableEntities(id, version, tolerance, progressMonitor);
		Iterator iter = seList.iterator();
		while (iter.hasNext()) {
			IShareableEntity se = (IShareableEntity) iter.next();
			if (se.compareVersion(highestVersionSe) > 0) {
				highestVersionSe = se;
			}
		}
		return highestVersionSe;
		
	}

	public IOffering findOffering(IIdentity id, Version version, VersionRange tolerance, IProgressMonitor progressMonitor) {
		if (! version.equals(versionUnspecified)) {
			return repoService.findOffering(id, version, progressMonitor);
		}
		List offeringOrFixList = repoService.getAllOfferings(progressMonitor);
		return(IOffering) findHighestOfferingOrFix(id, tolerance, offeringOrFixList);
	}
	
	public IOffering findUpdateOffering(IIdentity id, Version version, VersionRange tolerance, final Version baseVersion, IProgressMonitor progressMonitor) {
		if (! version.equals(versionUnspecified)) {
			return repoService.findUpdate(id, version, progressMonitor);
		}
		// Fetches all updates for the id; the filter then keeps offerings whose base offering
		// version equals baseVersion, or every offering when baseVersion is 0.0.0.
		List updates = repoService.getAllUpdates(id, null, progressMonitor);
		ArrayList list = new ArrayList(); 
		FilterCollectionUtil.filter(updates, list, new FilterCollectionUtil.CollectionFilter() {
			public boolean include(Object o) {
				if (o instanceof IOffering) {
					if (baseVersion.equals(versionUnspecified)) {
						return true;
					}
					IOffering offering = (IOffering) o;
					Version v = UpdateOfferingUtils.getBaseOfferingVersionObject(offering);
					return baseVersion.equals(v);
				}
				return false;
			}
		});
		return (IOffering) findHighestOfferingOrFix(id, tolerance, list);
	}
	
	public IFix findFix(IIdentity id, Version version, VersionRange tolerance, IProgressMonitor progressMonitor) {
		if (! version.equals(versionUnspecified)) {
			return repoService.findFix(id, version, progressMonitor);
		}
		List offeringOrFixList = repoService.getAllFixes(progressMonitor);
		return (IFix) findHighestOfferingOrFix(id, tolerance, offeringOrFixList);
	}
	
	private IOfferingOrFix findHighestOfferingOrFix(IIdentity id, VersionRange tolerance, List offeringOrFixList) {
		// A null or unspecified tolerance accepts every version.
		if (tolerance != null && tolerance.equals(toleranceUnspecified)) {
			tolerance = null;
		}
		IOfferingOrFix highestOfferingOrFix = null;
		
		Iterator iter = offeringOrFixList.iterator();
		while (iter.hasNext()) {
			IOfferingOrFix oof = (IOfferingOrFix) iter.next();
			// Identity and tolerance are checked before versions are compared. Example: with
			// tolerance [1.0.0, 2.0.0) and candidates 1.5.0 and 2.1.0, only 1.5.0 qualifies, so it
			// is returned.
			if (oof.getIdentity().equals(id)) {
				if (tolerance == null || tolerance.isIncluded(oof.getVersion())) {
					if (oof.compareVersion(highestOfferingOrFix) > 0 ) {
						highestOfferingOrFix = oof;
					}
				}
			}
		}
		return highestOfferingOrFix;
	}
	
	
	
}
