/*
 * Turns a package difference into install, uninstall, update or modify jobs against its group's
 * shadow profile, then appends jobs for its fix children. For replacements, the job type depends
 * on where the installed version sits against the requested version range. Offerings are found by
 * scanning every offering in the agent's repository group for the package id. The newest match is
 * cached per node, while the newest match within range is recomputed on each call. Feature
 * children are joined into comma-separated id strings for the jobs.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.ModifyJob;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.internal.headless.ShadowProfile;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IPackageElement;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class DiffPackage extends Diff {

	/**
	 * Cache for findLatestAvailableOffering; the flag records that a search ran, so a null result
	 * is cached as well.
	 */
	private IOffering latestAvailableOffering = null;
	private boolean latestAvailalbeOfferingSearched = false;

	public DiffPackage(IElementProxy source, IElementProxy target) {
		super(source, target);
	}

	/**
	 * Jobs are appended in order: the package job or jobs first, then fix jobs. A missing offering
	 * throws IllegalArgumentException instead of yielding a status.
	 */
	public IStatus computeJobs(ShadowProfile tempProfile, List jobs) {
		CicMultiStatus ret = Statuses.ST.createMultiStatus();

		//0. package properties
		ret.add(processPackageProperties(tempProfile));

		//1. install(create) or uninstall(remove) or rollback(within the same package)
		/** install a feature is not covered */
		if (isCreate()) {
			//create - install
			String featuresToAdd = getFeaturesToAdd();
			IOffering offering = findLatestAvailableOfferingWithinRange();
			if (offering == null) {
				throw new IllegalArgumentException();
			}

			InstallJob installJob = new InstallJob(tempProfile, offering);
			installJob.setFeatureIds(featuresToAdd);
			jobs.add(installJob);
		} else if (isRemove()) {
			//remove - uninstall
			IOffering installedOffering = InstalledOffering();
			if (installedOffering == null) {
				throw new IllegalArgumentException();
			}

			jobs.add(new UninstallJob(tempProfile, installedOffering));
		} else if (isReplace()) {
			// With range [min, max], an installed version below max is an update, equal to max a
			// modify, and above max a rollback. For example, with range [1.0, 2.0], installed 1.5
			// updates, 2.0 modifies and 3.0 rolls back. The checks run in this order, so modify is
			// reached only when max is not above the installed version.
			if (isUpdate()) {
				//update
				IOffering offering = findLatestAvailableOfferingWithinRange();
				IOffering installedOffering = InstalledOffering();
				String featuresToAdd = getFeaturesToAdd();
				UpdateOfferingJob updateJob = new UpdateOfferingJob(tempProfile, offering, installedOffering);
				updateJob.setFeatureIds(featuresToAdd);
				jobs.add(updateJob);
			} else if (isModify()) {
				//modify
				IOffering installedOffering = InstalledOffering();
				String featuresToAdd = getFeaturesToAdd();
				// Built from the removed features, so the uninstall job receives only those.
				String featuresToRemove = getFeaturesToRemove();

				// Both modify jobs act on the same installed offering, one for the added feature
				// ids and one for the removed ids; either string may be empty.
				ModifyJob installJob = new ModifyJob(tempProfile, installedOffering, AgentJob.AgentJobType.INSTALL_JOB);
				installJob.setFeatureIds(featuresToAdd);
				jobs.add(installJob);

				ModifyJob uninstallJob = new ModifyJob(tempProfile, installedOffering, AgentJob.AgentJobType.UNINSTALL_JOB);
				uninstallJob.setFeatureIds(featuresToRemove);
				jobs.add(uninstallJob);

			} else if (isRollback()) {
				// rollback
				IOffering offering = findLatestAvailableOfferingWithinRange();
				IOffering installedOffering = InstalledOffering();
				String featuresToAdd = getFeaturesToAdd();
				// isRollbackable returns false, so this path always uninstalls the installed
				// offering and then installs the in-range one.
				if (isRollbackable(tempProfile, offering, installedOffering)) {
					RollbackJob rollbackJob = new RollbackJob(tempProfile, offering, installedOffering);
					rollbackJob.setFeatureIds(featuresToAdd);
				} else {

					// switch to uninstall and then install
					jobs.add(new UninstallJob(tempProfile, installedOffering));

					InstallJob installJob = new InstallJob(tempProfile, offering);
					installJob.setFeatureIds(featuresToAdd);
					jobs.add(installJob);
				}
			}
		}

		//2. fixes
		//fix create/replace/remove
		ret.add(computeFixJobs(tempProfile, jobs));
		if (StatusUtil.isErrorOrCancel(ret))
			return ret;

		return ret;
	}

	private IStatus processPackageProperties(ShadowProfile tempProfile) {
		return Status.OK_STATUS;
	}

	private boolean isRollbackable(ShadowProfile tempProfile, IOffering offering, IOffering installedOffering) {
		return false;
	}

	/**
	 * True only when an installed offering exists and the range's upper bound is below its
	 * version.
	 */
	private boolean isRollback() {
		VersionRange versionRange = getVersionRange();
		if (versionRange == null) {
			return false;
		}

		OfferingProxy offeringProxy = (OfferingProxy) getTargetElement();
		if (offeringProxy != null && Comparators.compare(versionRange.getRight(), offeringProxy.getVersion()) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds an inclusive range. The upper bound is the element's version or, when none is given,
	 * the newest available offering's version, and it throws IllegalArgumentException when no
	 * offering exists. The lower bound is the min version, or else the upper bound. Example:
	 * version 2.0 with no min gives [2.0, 2.0], and min 1.0 gives [1.0, 2.0]. Returns null when
	 * there is no source element.
	 */
	private VersionRange getVersionRange() {
		IPackageElement packageElement = (IPackageElement) getSourceElement();
		if (packageElement == null) {
			return null;
		}

		String max = packageElement.getVersion();
		Version maxVersion = null;
		if (max != null) {
			maxVersion = new Version(max);
		} else {
			IOffering offering = findLatestAvailableOffering();
			if (offering == null) {
				throw new IllegalArgumentException();
			}
			maxVersion = offering.getVersion();
		}

		String min = packageElement.getMinVersion();
		Version minVersion = null;
		if (min != null) {
			minVersion = new Version(min);
		} else {
			minVersion = maxVersion;
		}
		VersionRange ret = new VersionRange(minVersion, true, maxVersion, true);
		return ret;
	}

	private IOffering findLatestAvailableOffering() {
		if (latestAvailalbeOfferingSearched) {
			return latestAvailableOffering;
		}
		// Set before the null check, so a missing source element is also remembered and never
		// searched again.
		latestAvailalbeOfferingSearched = true;

		IPackageElement packageElement = (IPackageElement) getSourceElement();
		if (packageElement == null) {
			return null;
		}

		String offeringId = packageElement.getId();
		Agent agent = Agent.getInstance();
		IProgressMonitor monitor = new NullProgressMonitor();
		java.util.List offerings = agent.getRepositoryGroup().getAllOfferings(monitor);
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			if (offeringId.equals(offering.getIdentity().getId())) {
				// Only a strictly newer version replaces the current pick, so the first of several
				// equal versions wins.
				if (latestAvailableOffering == null || offering.compareVersion(latestAvailableOffering) > 0) {
					latestAvailableOffering = offering;
				}
			}
		}
		return latestAvailableOffering;
	}

	/**
	 * Like findLatestAvailableOffering, but it accepts only versions inside getVersionRange. An
	 * offering is checked against the range only if it is newer than the current pick, which still
	 * ends on the newest in-range one. Not cached.
	 */
	private IOffering findLatestAvailableOfferingWithinRange() {
		VersionRange versionRange = getVersionRange();
		IPackageElement packageElement = (IPackageElement) getSourceElement();
		if (packageElement == null) {
			return null;
		}

		String offeringId = packageElement.getId();
		IOffering latestOffering = null;
		Agent agent = Agent.getInstance();
		IProgressMonitor monitor = new NullProgressMonitor();
		java.util.List offerings = agent.getRepositoryGroup().getAllOfferings(monitor);
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			if (offeringId.equals(offering.getIdentity().getId())) {
				if (latestOffering == null || offering.compareVersion(latestOffering) > 0) {
					if (versionRange.isIncluded(offering.getVersion())) {
						latestOffering = offering;
					}
				}
			}
		}
		return latestOffering;
	}

	private boolean isModify() {
		VersionRange versionRange = getVersionRange();
		if (versionRange == null) {
			return false;
		}

		OfferingProxy offeringProxy = (OfferingProxy) getTargetElement();
		if (offeringProxy != null && versionRange.isIncluded(offeringProxy.getVersion())) {
			return true;
		}
		return false;
	}

	private boolean isUpdate() {
		VersionRange versionRange = getVersionRange();
		if (versionRange == null) {
			return false;
		}

		OfferingProxy offeringProxy = (OfferingProxy) getTargetElement();
		if (offeringProxy != null && Comparators.compare(versionRange.getRight(), offeringProxy.getVersion()) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Null when there is no installed-side proxy, as in a create.
	 */
	private IOffering InstalledOffering() {
		OfferingProxy offeringProxy = (OfferingProxy) getTargetElement();
		if (offeringProxy == null) {
			return null;
		}
		return offeringProxy.getOffering();
	}

	/**
	 * Ids of created features are appended separated by commas.
	 */
	private String getFeaturesToAdd() {
		StringBuffer ret = new StringBuffer();
		List diffFeatures = getDiffFeatures();
		for (Iterator iterator = diffFeatures.iterator(); iterator.hasNext();) {
			DiffFeature diffFeature = (DiffFeature) iterator.next();
			if (diffFeature.isCreate()) {
				// A comma goes only before the second and later ids: created features a and b give
				// "a,b", and none give an empty string.
				if (ret.length() > 0) {
					ret.append(',');
				}
				ret.append(diffFeature.getId());
			}
		}
		return ret.toString();
	}

	/**
	 * Same format as getFeaturesToAdd, but for features whose diff is a remove.
	 */
	private String getFeaturesToRemove() {
		StringBuffer ret = new StringBuffer();
		List diffFeatures = getDiffFeatures();
		for (Iterator iterator = diffFeatures.iterator(); iterator.hasNext();) {
			DiffFeature diffFeature = (DiffFeature) iterator.next();
			if (diffFeature.isRemove()) {
				if (ret.length() > 0) {
					ret.append(',');
				}
				ret.append(diffFeature.getId());
			}
		}
		return ret.toString();
	}

	/**
	 * Stops at the first fix whose status is an error or cancel; fix jobs already appended stay in
	 * the list.
	 */
	private IStatus computeFixJobs(ShadowProfile tempProfile, List jobs) {
		CicMultiStatus ret = Statuses.ST.createMultiStatus();

		List diffFixes = getDiffFixes();
		for (Iterator iterator = diffFixes.iterator(); iterator.hasNext();) {
			DiffFix diffFix = (DiffFix) iterator.next();
			ret.add(diffFix.computeJobs(tempProfile, jobs));
			if (StatusUtil.isErrorOrCancel(ret))
				return ret;
		}
		return ret;
	}

	/**
	 * get diff fixes
	 */
	private List getDiffFixes() {
		List ret = new ArrayList();
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			Diff child = (Diff) iterator.next();
			// Only direct children are considered.
			if (child instanceof DiffFix) {
				ret.add(child);
			}
		}
		return ret;
	}

	/**
	 * get diff features
	 */
	private List getDiffFeatures() {
		List ret = new ArrayList();
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			Diff child = (Diff) iterator.next();
			if (child instanceof DiffFeature) {
				ret.add(child);
			}
		}
		return ret;
	}
}
