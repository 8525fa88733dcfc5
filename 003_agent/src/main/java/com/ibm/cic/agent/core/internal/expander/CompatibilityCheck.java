package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class CompatibilityCheck {

	private static final Logger log = Logger.getLogger(CompatibilityCheck.class);

	private final Profile profile;

	private final IStatus status;

	public CompatibilityCheck(Profile profile, IStatus status) {
		this.profile = profile;
		this.status = status;
	}

	@Override
	public String toString() {
		return "CompatibilityCheck: " + LogUtil.toString(status); //$NON-NLS-1$
	}

	/**
	 * Perform the compatibility check and change the result to be a more
	 * reasonable message.
	 */
	public IStatus perform(AgentJob[] jobs, int packageCount) {
		// Preconditions are that the original status is an error and at least one job is given.
		assert !status.isOK();
		assert jobs.length > 0;

		IStatus newStatus = doPerform(jobs);

		if (newStatus == null) {
			// Just use old status but doctor it
			newStatus = status;
			// Only a multi-status with an empty message or code 200 gets the generic wording and
			// code 0. Otherwise the original is returned untouched.
			if (newStatus instanceof CicMultiStatus
					&& (newStatus.getMessage().isEmpty() //
					|| newStatus.getCode() == 200)) {
				CicMultiStatus ms = (CicMultiStatus) newStatus;
				ms.setMessage(packageCount == 1 ? Messages.AgentSelectorExpander_Invalid_Package
						: Messages.AgentSelectorExpander_Incompatible_Packages);
				ms.setCode(0);
			}
		} else if (newStatus instanceof Status) {
			// Convert to multi status for nesting
			CicMultiStatus ms = Statuses.ST
					.createMultiStatusFromStatus(newStatus);
			ms.addAll(status);
			newStatus = ms;
		} else {
			// Any other status replaces the original, which is only logged.
			log.status(status);
		}
		return newStatus;
	}

	private IStatus doPerform(AgentJob[] jobsArray) {
		// Jobs without an offering take no part in expansion and are dropped. If none remain, null
		// makes perform fall back to the original status.
		List<AgentJob> jobs = new ArrayList<>(jobsArray.length);
		for (AgentJob job : jobsArray) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				jobs.add(job);
			}
		}
		if (jobs.isEmpty()) {
			// no real jobs
			return null;
		}
		// Special case: not compatible offering is single offering
		if (jobs.size() == 1) {
			AgentJob job = jobs.get(0);
			if (isExtension(job) && !job.getType().isUninstall()) {
				// Give appropriate feedback if missed requirements
				return FeatureDependencyChecker.makeUnresolvedRequirementsError(
						job.getOffering(), profile, status);
			}
		}
		// Look for inter-dependent jobs
		if (!isCompatible(null, jobs)) {
			JobPair pair = null;
			// Two jobs that failed together can only conflict with each other, so no further
			// expansion is needed to pick the pair.
			if (jobs.size() == 2) {
				// default with 2 jobs, no need to test again since not
				// compatible
				pair = new JobPair(jobs.get(0), jobs.get(1));
			} else {
				// The list is checked against itself. sameOffering stops a job being paired with
				// itself.
				pair = findIncompatibleJobs(jobs, jobs, null);
			}
			if (pair != null) {
				return getError(pair);
			}
		}
		// break out installed ones into extensions and origins
		List<AgentJob> full = new ArrayList<>();
		List<AgentJob> extn = new ArrayList<>();
		getInstalledOfferingJobs(profile, full, extn);
		// we need the installed stuff to make sense
		if (extn.isEmpty() && (full.isEmpty() || isUpdateOfOnlyOffering(jobs, full))) {
			// no interesting installed stuff
			// i.e. nothing installed OR just update of an installed offering
			return null;
		}
		// Look for incompat with extensions
		JobPair pair = findIncompatibleJobs(jobs, extn, full);
		if (pair != null) {
			// An uninstall reported alone is paired with an installed extension that stays, so the
			// message can name what blocks it.
			pair = fixUninstallError(pair, extn);
			return getError(pair);
		}
		// Look for incompat with main offerings
		pair = findIncompatibleJobs(jobs, full, null);
		if (pair != null) {
			return getError(pair);
		}
		// Must be a single job that was not compatible
		if (jobs.size() == 1) {
			// No partner was found, so the lone job is reported without one.
			return getError(new JobPair(jobs.get(0), null));
		}
		return null;
	}

	/**
	 * True if only one operation and it's an update for an already installed
	 * offering
	 */
	private static boolean isUpdateOfOnlyOffering(List<AgentJob> jobs, List<AgentJob> installedJobs) {
		if (jobs.size() == 1 && installedJobs.size() == 1) {
			AgentJob job = jobs.get(0);
			AgentJob installedJob = installedJobs.get(0);
			if (job.getType().isUpdate() && sameOffering(job, installedJob)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each job in toTry, determine if it is compatible with each of with.
	 * If not, return a job pair. Uses others as well to determine exact
	 * incompatibility.
	 */
	private JobPair findIncompatibleJobs(List<AgentJob> toTry, List<AgentJob> with,
					   List<AgentJob> others) {
		if (toTry.isEmpty() || with.isEmpty()) {
			return null;
		}
		if (others == null) {
			others = Collections.emptyList();
		}
		// full lists needed to resolve conflicts
		List<AgentJob> allJobs = new ArrayList<>(toTry.size() + with.size() + others.size());
		allJobs.addAll(toTry);
		Util.addUnique(allJobs, with);
		Util.addUnique(allJobs, others);

		// isCompatible(job1, allJobs) tests the set without job1. If dropping job1 lets the rest
		// expand, and dropping some job2 from the with list also does, then either job alone
		// breaks the set, so the two are reported together.
		outer: for (AgentJob job1 : toTry) {
			if (isCompatible(job1, allJobs)) {
				for (AgentJob job2 : with) {
					if (sameOffering(job1, job2)) {
						continue;
					}
					if (isCompatible(job2, allJobs)) {
						// found a conflict
						return new JobPair(job1, job2);
					}
				}
				// Appear to be compatible; with array is now pointless
				if (job1.isUninstall()) {
					// remove case may not have problem fixed, but check
					// anyways in case another conflict
					return new JobPair(job1, null);
				}
				continue outer;
			}
		}
		// All jobs in toTry appear to be compatible with each with offering.
		return null;
	}

	/**
	 * True if the jobs, excluding omit, expand together without error. Also
	 * returns true if empty. A null omit is ok and will be ignored.
	 */
	private boolean isCompatible(AgentJob omit, List<AgentJob> jobs) {
		// look for same offering type operations
		List<AgentJob> toTry = new ArrayList<>(jobs.size());
		// Jobs are deduplicated by offering identity, so a requested job and an installed job for
		// the same offering are expanded once, keeping the first in list order. omit is matched by
		// reference, not by identity. Every job must have a non-null offering.
		Set<IIdentity> omitSet = new HashSet<>();
		for (AgentJob job : jobs) {
			if (job != omit && omitSet.add(job.getOffering().getIdentity())) {
				// only add once
				toTry.add(job);
			}
		}
		if (toTry.isEmpty()) {
			return true;
		}
		// note installed disregard
		ExpansionResult expansionResult = ExpansionResult
				.expandWithoutInstalled(AgentJob.toArray(toTry), null);
		if (expansionResult.isOK()) {
			log.debug("Compatible: {0}", expansionResult); //$NON-NLS-1$
			return true;
		}
		log.debug("Not Compatible: {0}", expansionResult); //$NON-NLS-1$
		return false;
	}

	private static boolean sameOffering(AgentJob job1, AgentJob job2) {
		return job1.getOffering().getIdentity().equals(job2.getOffering().getIdentity());
	}

	/**
	 * Pair of job problems
	 */
	private static class JobPair {

		/** Primary job, or one being uninstalled */
		public final AgentJob job1;
		/**
		 * Second job, a job that conflicts with the first or null if problem
		 * is with first job
		 */
		public final AgentJob job2;

		public JobPair(AgentJob job1, AgentJob job2) {
			this.job1 = job1;
			this.job2 = job2;
		}

		@Override
		public String toString() {
			return job1.toString() + ' ' + job2;
		}
	}

	/**
	 * Fill the lists with jobs reflecting the installed set.
	 */
	private static void getInstalledOfferingJobs(Profile profile, List<AgentJob> full,
			List<AgentJob> extn) {
		InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();

		IOffering[] installedOfferings = registry.getInstalledOfferings();
		for (IOffering offering : installedOfferings) {
			// Each installed offering becomes an install job with its installed features, so the
			// installed state can be expanded alongside the requested jobs.
			AgentJob job = new InstallJob(profile, offering, registry.getInstalledFeaturesAsArray(offering));
			if (isExtension(job)) {
				extn.add(job);
			} else {
				full.add(job);
			}
		}
	}

	/**
	 * Generate error from pair of problem jobs
	 */
	private IStatus getError(JobPair pair) {
		AgentJob job = pair.job1;
		AgentJob other = pair.job2;
		AgentJob.AgentJobType subType = job.getSubType();
		String name = job.getOffering().getName();
		String version = OfferingUtil.getDisplayableVersion(job.getOffering());
		String msg = null;
		Object[] args = null;
		// The original code is kept unless a more specific one is set below.
		int code = status.getCode();
		if (other == null) {
			msg = subType.isInstall() ? Messages.AgentSelectorExpander_Install_Not_Compatible_Others
					: subType.isUpdate() ? Messages.AgentSelectorExpander_Update_Not_Compatible_Others
							: subType.isRollback() ? Messages.AgentSelectorExpander_Rollback_Not_Compatible_Others
									: subType.isUninstall() ? Messages.AgentSelectorExpander_Cannot_Uninstall_Due_To_Extension2
											: subType.isModify() ? Messages.AgentSelectorExpander_Modify_Not_Compatible_Others
													: null;
			args = new String[] { name, version };
		} else {
			String otherName = other.getOffering().getName();
			String otherVersion = OfferingUtil.getDisplayableVersion(other.getOffering());
			// If an uninstall conflicts with a job that is not an extension, msg stays null.
			// getError then returns null and perform falls back to the original status.
			if (subType.isUninstall()) {
				if (isExtension(other)) {
					// must be cannot uninstall
					msg = Messages.AgentSelectorExpander_Cannot_Uninstall_Due_To_Extension;
					args = new String[] { name, otherName };
					// provide maximal info for link
					code = IAgentStatusCode.CODE_CANNOT_UNINSTALL_WITH_EXTN_INSTALLED;
				}
				// else do nothing since error change was not a requirements
				// failure - one of jobs could not be uninstalled
			} else {
				msg = subType.isInstall() ? (!isExtension(job) && !isExtension(other)) ? Messages.AgentSelectorExpander_Install_Not_Compatible
						: Messages.AgentSelectorExpander_Install_Not_Compatible_Extension
						: subType.isUpdate() ? Messages.AgentSelectorExpander_Update_Not_Compatible
								: subType.isRollback() ? Messages.AgentSelectorExpander_Rollback_Not_Compatible
										: null;
				args = new String[] { name, version, otherName, otherVersion };
			}
		}
		if (msg == null) {
			// no message for this job sub-type
			log.warning("Internal error: unexpected job sub-type: {0}", subType); //$NON-NLS-1$
			return null;
		}
		return Statuses.ERROR.get(code, msg, args);
	}

	private static boolean isExtension(AgentJob job) {
		return Agent.isExtensionOffering(job.getOffering());
	}

	/**
	 * If it turns out we are uninstalling, we need to check the operations
	 * against the extensions we are not uninstalling
	 */
	private static JobPair fixUninstallError(JobPair pair, List<AgentJob> extn) {
		if (!pair.job1.getType().isUninstall() || pair.job2 != null) {
			// only do checks specific for uninstall
			return pair;
		}
		for (AgentJob job2 : extn) {
			if (!job2.isUninstall()) {
				return new JobPair(pair.job1, job2);
			}
		}
		return pair;
	}
}
