/*
 * Splits the disk sets of a disk-based repository into primary and secondary groups for a batch of
 * agent jobs, as the priority callback used by AssignArtifacts. Each job is mapped to a helper
 * chosen by its job type and cached, and determineDiskSetsPriority runs two passes over the jobs.
 * The first pass lets every helper add primary disk sets and the second lets them add secondary
 * ones. Any set that ends up in both groups is then dropped from the secondary group. Primary sets
 * are the package disk sets of matching offerings and updates found in the repository; for a fix
 * they are those of its applicable offerings plus the fix itself.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts.DiskSetPriority;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.impl.DiskUtil;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk.IDiskSet;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IFixApplicableOffering;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class VisibleDiskSetsUtil implements AssignArtifacts.IDetermineDiskSetsPriorities {

	private static final Logger log = Logger.getLogger(VisibleDiskSetsUtil.class);

	/**
	 * Both methods write into collections shared by all jobs, and determineDiskSetsPriority calls
	 * the primary method for every job before it calls the secondary method for any job.
	 */
	public interface IDeterminePriorityForJob {
		void addPrimaryDiskSetsForJob(IArtifactSession session, Collection primaryDiskSets, IDiskSet[] allDiskSets,
				IVolumeAccessByDisk diskRepo, IProgressMonitor monitor) throws CoreException, IOException;

		void addSecondaryDiskSetsForJob(IArtifactSession session, Set setSecondaryDiskSets, IDiskSet[] allDiskSets,
				IProgressMonitor monitor);
	}

	/**
	 * primaryDiskSetForJob keeps only this job's primaries between the two passes, so the
	 * secondary pass can exclude exactly them.
	 */
	private static class InstallFixHelper implements IDeterminePriorityForJob {

		private final IFix fix;
		private LinkedHashSet primaryDiskSetForJob;

		public InstallFixHelper(IFix fix) {
			this.fix = fix;
		}

		@Override
		public void addPrimaryDiskSetsForJob(IArtifactSession session, Collection primaryDiskSets,
				IDiskSet[] allDiskSets, IVolumeAccessByDisk diskRepo, IProgressMonitor monitor)
				throws CoreException, IOException {
			// A fresh set is used on each call; LinkedHashSet keeps discovery order and removes
			// duplicates before the sets are merged into the shared collection.
			primaryDiskSetForJob = new LinkedHashSet(allDiskSets.length);
			addPrimaryDiskSetsForFix(primaryDiskSetForJob, session, diskRepo, fix, monitor);
			primaryDiskSets.addAll(primaryDiskSetForJob);
		}

		@Override
		public void addSecondaryDiskSetsForJob(IArtifactSession session, Set setSecondaryDiskSets,
				IDiskSet[] allDiskSets, IProgressMonitor monitor) {
			// Requires that addPrimaryDiskSetsForJob already ran on this helper.
			assert primaryDiskSetForJob != null;
			VisibleDiskSetsUtil.addRemainingAsSecondary(setSecondaryDiskSets, allDiskSets, primaryDiskSetForJob);
		}

	}

	/**
	 * Works like InstallFixHelper, except that primaries come from offerings and updates with the
	 * given identity whose version lies within the tolerance.
	 */
	private static class OfferingRangeHelper implements IDeterminePriorityForJob {
		private final IIdentity offeringId;
		private final VersionRange tolerance;
		private LinkedHashSet primaryDiskSetForJob;

		public OfferingRangeHelper(IIdentity offeringId, VersionRange tolerance) {
			this.offeringId = offeringId;
			this.tolerance = tolerance;
		}

		@Override
		public void addPrimaryDiskSetsForJob(IArtifactSession session, Collection primaryDiskSets,
				IDiskSet[] allDiskSets, IVolumeAccessByDisk diskRepo, IProgressMonitor monitor)
				throws CoreException, IOException {
			primaryDiskSetForJob = new LinkedHashSet(allDiskSets.length);
			addPrimaryDiskSetsForOfferings(primaryDiskSetForJob, session, diskRepo, offeringId, tolerance, monitor);
			primaryDiskSets.addAll(primaryDiskSetForJob);
		}

		@Override
		public void addSecondaryDiskSetsForJob(IArtifactSession session, Set setSecondaryDiskSets,
				IDiskSet[] allDiskSets, IProgressMonitor monitor) {
			assert primaryDiskSetForJob != null;
			VisibleDiskSetsUtil.addRemainingAsSecondary(setSecondaryDiskSets, allDiskSets, primaryDiskSetForJob);
		}
	}

	/**
	 * Adds primaries straight into the shared collection and contributes no secondary disk sets.
	 */
	private static class ModifyHelper implements IDeterminePriorityForJob {

		private final IIdentity offeringId;
		private final VersionRange tolerance;

		public ModifyHelper(IIdentity offeringId, VersionRange tolerance) {
			this.offeringId = offeringId;
			this.tolerance = tolerance;
		}

		@Override
		public void addPrimaryDiskSetsForJob(IArtifactSession session, Collection primaryDiskSets,
				IDiskSet[] allDiskSets, IVolumeAccessByDisk diskRepo, IProgressMonitor monitor)
				throws CoreException, IOException {
			addPrimaryDiskSetsForOfferings(primaryDiskSets, session, diskRepo, offeringId, tolerance, monitor);
			primaryDiskSets.addAll(primaryDiskSets);
		}

		@Override
		public void addSecondaryDiskSetsForJob(IArtifactSession session, Set setSecondaryDiskSets,
				IDiskSet[] allDiskSets, IProgressMonitor monitor) {
			// no secondary disks
		}
	}

	/**
	 * Stateless, so the single ALL_VISIBLE_HELPER instance serves every job that uses it; every
	 * disk set becomes primary, with no pseudo-set filtering.
	 */
	private static class AllVisibleHelper implements IDeterminePriorityForJob {

		public AllVisibleHelper() {
		}

		@Override
		public void addPrimaryDiskSetsForJob(IArtifactSession session, Collection primaryDiskSets,
				IDiskSet[] allDiskSets, IVolumeAccessByDisk diskRepo, IProgressMonitor monitor) {
			primaryDiskSets.addAll(Arrays.asList(allDiskSets));
		}

		@Override
		public void addSecondaryDiskSetsForJob(IArtifactSession session, Set setSecondaryDiskSets,
				IDiskSet[] allDiskSets, IProgressMonitor monitor) {
			// no secondary disks as all are primary
		}
	}

	private final AgentJob[] jobs;
	/**
	 * Both passes look up their helper here, so each pass gets the same instance, whose stored
	 * primary set the secondary pass depends on.
	 */
	private final LinkedHashMap mapJobToHelper;
	private static final AllVisibleHelper ALL_VISIBLE_HELPER = new AllVisibleHelper();

	/**
	 * Never returns null: any job whose type or offering does not select a specific helper gets
	 * ALL_VISIBLE_HELPER.
	 */
	private IDeterminePriorityForJob getJobHelper(AgentJob job) {
		IDeterminePriorityForJob jobHelper = (IDeterminePriorityForJob) this.mapJobToHelper.get(job);
		if (jobHelper != null) {
			return jobHelper;
		}

		AgentJobType jobType = job.getType();
		if (jobType.isInstall()) {
			IOfferingOrFix oof = job.getOfferingOrFix();
			if (oof != null) {
				if (oof instanceof IOffering) {
					IOffering offering = (IOffering) oof;
					Version ov = offering.getVersion();
					// The range runs from the major version's base up to the offering's own
					// version, inclusive at both ends; for version 3.2.1 it is [3.0.0, 3.2.1], so
					// 3.0.5 and 3.2.1 match while 2.9.0 and 3.3.0 do not.
					VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
					jobHelper = new OfferingRangeHelper(offering.getIdentity(), offeringTolerance);
				} else if (oof instanceof IFix) {
					IFix fix = (IFix) oof;
					jobHelper = new InstallFixHelper(fix);
				}
			}
		} else if (jobType.isUpdate()) {
			IOffering targetOffering = job.getOffering();
			if (targetOffering != null) {
				Version ov = targetOffering.getVersion();
				VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
				jobHelper = new OfferingRangeHelper(targetOffering.getIdentity(), offeringTolerance);
			}
		} else if (jobType.isModify()) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				Version ov = offering.getVersion();
				VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
				jobHelper = new ModifyHelper(offering.getIdentity(), offeringTolerance);
			}
		} else if (jobType.isUninstall()) {
			// Uninstall treats every disk set as primary.
			jobHelper = ALL_VISIBLE_HELPER;
		} else if (jobType.isRollback()) {
			if (job instanceof RollbackJob) {
				RollbackJob rollbackJob = (RollbackJob) job;
				IOffering offering = rollbackJob.getOffering();
				Version ov = offering.getVersion();
				VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
				jobHelper = new OfferingRangeHelper(offering.getIdentity(), offeringTolerance);
			}
		}

		if (jobHelper == null) {
			jobHelper = ALL_VISIBLE_HELPER;
		}

		this.mapJobToHelper.put(job, jobHelper);
		return jobHelper;
	}

	public VisibleDiskSetsUtil(AgentJob[] jobs) {
		this.jobs = jobs;
		this.mapJobToHelper = new LinkedHashMap(jobs.length);
	}

	public AssignArtifacts.DiskSetPriority determineDiskSetsPriority(IVolumeAccessByDisk diskRepo,
			IArtifactSession session, IDiskSet[] allDiskSets, IProgressMonitor monitor)
			throws CoreException, IOException {
		SubMonitor sm = SubMonitor.convert(monitor, 10);
		sm.setWorkRemaining(jobs.length);

		// Collects primaries across all jobs in insertion order; a disk set reached through
		// several jobs is kept once.
		LinkedHashSet setAllPrimaryDiskSets = new LinkedHashSet(allDiskSets.length);
		for (AgentJob job : jobs) {
			IDeterminePriorityForJob jobHelper = getJobHelper(job);
			if (jobHelper != null) {
				jobHelper.addPrimaryDiskSetsForJob(session, setAllPrimaryDiskSets, allDiskSets, diskRepo,
						sm.newChild(1));
			}
		}

		// Starts only after every job's primaries are known.
		LinkedHashSet setSecondaryDiskSets = new LinkedHashSet(allDiskSets.length);
		for (AgentJob job : jobs) {
			IDeterminePriorityForJob jobHelper = getJobHelper(job);
			if (jobHelper != null) {
				jobHelper.addSecondaryDiskSetsForJob(session, setSecondaryDiskSets, allDiskSets, sm.newChild(1));
			}
		}

		// A set can be primary for one job and left over for another; if job B makes D1 primary
		// but job A adds D1 as secondary, this loop removes it from the secondary set, so D1 is
		// reported as primary only.
		for (Iterator iterator = setSecondaryDiskSets.iterator(); iterator.hasNext();) {
			IDiskSet diskSet = (IDiskSet) iterator.next();
			if (setAllPrimaryDiskSets.contains(diskSet)) {
				/*
				 * if there is an overlap between primary and secondary disk set
				 * keep the primary only
				 */
				iterator.remove();
			}
		}

		IDiskSet[] allPrimaryDiskSets = (IDiskSet[]) setAllPrimaryDiskSets
				.toArray(new IDiskSet[setAllPrimaryDiskSets.size()]);
		IDiskSet[] secondaryDiskSets = (IDiskSet[]) setSecondaryDiskSets
				.toArray(new IDiskSet[setSecondaryDiskSets.size()]);

		DiskSetPriority dsp = new DiskSetPriority(allPrimaryDiskSets, secondaryDiskSets);
		return dsp;
	}

	/**
	 * Pseudo disk sets are dropped first, then every remaining set that is not among this job's
	 * primaries is added.
	 */
	private static void addRemainingAsSecondary(Set secondaryDiskSets, IDiskSet[] allDiskSets,
			Collection primaryDiskSets) {
		boolean dropPseudoDiskSet = true;
		IDiskSet[] secondary = getRemainingDiskSets(allDiskSets,
				(IDiskSet[]) primaryDiskSets.toArray(new IDiskSet[primaryDiskSets.size()]), dropPseudoDiskSet);
		secondaryDiskSets.addAll(Arrays.asList(secondary));
	}

	/**
	 * Offerings are collected before updates, and both lists are filtered with the same identity
	 * and tolerance; each repository query takes one of two monitor ticks.
	 */
	private static List getUpdatesOrOfferings(IRepository repo, IIdentity offeringId, VersionRange tolerance,
			IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor, 2);
		List allOfferings = repo.getAllOfferings(sm.newChild(1));
		ArrayList list = filterUpdatesOrOfferings(allOfferings, offeringId, tolerance);
		List allUpdates = repo.getAllUpdates(offeringId, null, sm.newChild(1));
		list.addAll(filterUpdatesOrOfferings(allUpdates, offeringId, tolerance));
		return list;
	}

	/**
	 * An entry is kept only if its identity equals offeringId and, when a tolerance is given, its
	 * version lies in it; with tolerance [2.0.0, 2.3.0], versions 1.9.0, 2.1.0 and 2.4.0 leave
	 * only 2.1.0.
	 */
	private static ArrayList filterUpdatesOrOfferings(List offerings, IIdentity offeringId, VersionRange tolerance) {
		ArrayList list = new ArrayList(offerings.size());
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();

			log.debug("Considering offering {0}", new Object[] { offering }); //$NON-NLS-1$

			if (offering.getIdentity().equals(offeringId)) {
				if (tolerance == null || tolerance.isIncluded(offering.getVersion())) {
					list.add(offering);
				}
			}
		}
		// Capacity was sized to the full input, so it is trimmed to the number of matches.
		list.trimToSize();
		return list;
	}

	public static void addPrimaryDiskSetsForOfferings(Collection primaryDiskSets, IArtifactSession session,
			IVolumeAccessByDisk diskRepo, IIdentity id, VersionRange tolerance, IProgressMonitor monitor)
			throws CoreException, IOException {

		log.debug("Enter adding primary disks for offering and updates id={0} tolerance={1}.\n\tLooking in {2}", //$NON-NLS-1$
				new Object[] { id, tolerance, diskRepo.getRepository().getLocation() });

		// One tick goes to the repository lookup; the rest is then split into one tick per
		// matching offering.
		SubMonitor sm = SubMonitor.convert(monitor, 10);
		List offerings = getUpdatesOrOfferings(diskRepo.getRepository(), id, tolerance, sm.newChild(1));

		sm.setWorkRemaining(offerings.size());
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			addPackageDiskSets(primaryDiskSets, session, diskRepo, offering, sm.newChild(1));
		}

		log.debug("Done adding primary disks for offering and updates id={0} tolerance={1}.", //$NON-NLS-1$
				new Object[] { id, tolerance });
	}

	/**
	 * The contains check only chooses which message is logged; a disk set is added at most once.
	 */
	private static void addDiskSet(Collection primaryDiskSets, IOfferingOrFix oof, IDiskSet diskSet) {
		if (primaryDiskSets.contains(diskSet)) {
			log.debug("Primary disk set had already been added: {0} ({1})", new Object[] { //$NON-NLS-1$
							diskSet.getId(), oof });
		} else {
			log.debug("Adding primary disk set: {0} ({1})", new Object[] { //$NON-NLS-1$
							diskSet.getId(), oof });
			primaryDiskSets.add(diskSet);
		}
	}

	private static void addPrimaryDiskSetsForFix(Collection primaryDiskSets, IArtifactSession session,
			IVolumeAccessByDisk diskRepo, IFix fix, IProgressMonitor monitor) throws CoreException, IOException {

		// One monitor tick per applicable offering.
		Collection list = fix.getApplicableOfferings();
		SubMonitor sm = SubMonitor.convert(monitor, list.size());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IFixApplicableOffering applicable = (IFixApplicableOffering) iterator.next();
			addPrimaryDiskSetsForFix(primaryDiskSets, session, diskRepo, fix, applicable, sm.newChild(1));
		}
	}

	private static void addPrimaryDiskSetsForFix(Collection primaryDiskSets, IArtifactSession session,
			IVolumeAccessByDisk diskRepo, IFix fix, IFixApplicableOffering applicable, IProgressMonitor monitor)
			throws CoreException, IOException {
		// Three ticks: the applicable offering's disk sets, the fix lookup, and the fix's own
		// package disk sets.
		SubMonitor sm = SubMonitor.convert(monitor, 3);

		log.debug("Enter adding primary disks for fix {0} of applicable offering {1} {2}", //$NON-NLS-1$
				new Object[] { fix, applicable.getIdentity(), applicable.getTolerance() });

		addPrimaryDiskSetsForOfferings(primaryDiskSets, session, diskRepo, applicable.getIdentity(),
				applicable.getTolerance(), sm.newChild(1));

		IFix diskFix = diskRepo.getRepository().findFix(fix.getIdentity(), fix.getVersion(), sm.newChild(1));

		log.debug("Looking for fix {0}in {1}: result={2}", //$NON-NLS-1$
				new Object[] { fix, diskRepo.getRepository().getLocation(), diskFix });

		// If the fix is not in this repository, only the applicable offering's disk sets are
		// counted.
		if (diskFix != null) {
			// Passes the parent SubMonitor, which hands over whatever work is left.
			addPackageDiskSets(primaryDiskSets, session, diskRepo, diskFix, sm);
		}

		log.debug("Done adding primary disks for fix {0} of applicable offering {1} {2}", //$NON-NLS-1$
				new Object[] { fix, applicable.getIdentity(), applicable.getTolerance() });
	}

	private static void addPackageDiskSets(Collection primaryDiskSets, IArtifactSession session,
			IVolumeAccessByDisk diskRepo, IOfferingOrFix oof, IProgressMonitor monitor) throws CoreException,
			IOException {

		IDiskSet[] diskSets = DiskUtil.getPackageDiskSets(session, diskRepo.getRepository(), oof, monitor);

		// A null result and an empty array are both treated as no disk sets.
		if (diskSets == null || diskSets.length == 0) {
			log.debug("No primary disk set for {0}", //$NON-NLS-1$
					new Object[] { oof });
		} else {
			addDiskSets(primaryDiskSets, oof, diskSets);
		}
	}

	private static void addDiskSets(Collection primaryDiskSets, IOfferingOrFix oof, IDiskSet[] diskSets) {
		for (IDiskSet diskSet : diskSets) {
			addDiskSet(primaryDiskSets, oof, diskSet);
		}
	}

	/**
	 * When dropPseudoDiskSet is set, pseudo disk sets are filtered out before the primaries are
	 * subtracted, so they never become secondary.
	 */
	private static IDiskSet[] getRemainingDiskSets(IDiskSet[] allDiskSets, IDiskSet[] primaryDiskSets,
			boolean dropPseudoDiskSet) {

		IDiskSet[] allConsideredSets = allDiskSets;
		if (dropPseudoDiskSet) {
			allConsideredSets = DiskUtil.filterPseudoDisksSets(allConsideredSets);
		}
		IDiskSet[] secondaryDiskSets = DiskUtil.getOtherDisksSets(allConsideredSets, primaryDiskSets);
		return secondaryDiskSets;
	}

}
