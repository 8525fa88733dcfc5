package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IDependencyValidationContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.core.DependencyExtenderManager;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * All public checks are static synchronized, so only one dependency check runs at a time across
 * the whole agent.
 */
public class AgentDependencyCheckerUtil {
	private static final String[] DEPENDENCY_HANDLER_SELECTOR_IDS = { "InstallDependencyHandler" };

	private AgentDependencyCheckerUtil() {
	}

	public static class DependencyCheckerFlags {
		private final boolean profileIsPreliminary;
		private final boolean profileIsFake;
		private final boolean adjustJobs;

		/**
		 * Constructor.
		 * 
		 * @param preliminaryProfile
		 *            if true the profile is preliminary
		 * @param fakeProfile
		 *            if true no real profile is used; implies preliminaryProfile
		 * @param adjustJobs
		 *            if true adjust the jobs; not allowed with fakeProfile
		 */
		public DependencyCheckerFlags(boolean preliminaryProfile, boolean fakeProfile, boolean adjustJobs) {
			this.profileIsPreliminary = preliminaryProfile;
			this.profileIsFake = fakeProfile;
			this.adjustJobs = adjustJobs;

			// A fake profile means no profile object is used, so it has to be preliminary and
			// cannot have jobs adjusted against it.
			assert !fakeProfile || preliminaryProfile;
			assert !(fakeProfile && adjustJobs);
		}

		@Override
		public String toString() {
			return "preliminary=" + profileIsPreliminary + " fake=" + profileIsFake + " adjustJobs=" + adjustJobs; //$NON-NLS-1$
		}

		public boolean isProfilePreliminary() {
			return profileIsPreliminary;
		}

		public boolean isProfileFake() {
			return profileIsFake;
		}

		public boolean adjustJobs() {
			return adjustJobs;
		}
	}

	/**
	 * Used by the single-argument overload: a real, final profile with jobs adjusted.
	 */
	public static final DependencyCheckerFlags FLAGS_SILENT_INSTALL = new DependencyCheckerFlags(false, false, true);
	public static final DependencyCheckerFlags FLAGS_FAKE_PROFILE = new DependencyCheckerFlags(true, true, false);

	/**
	 * Offering/fix dependency check.
	 * 
	 * This function separates the offerings/fixes in these jobs into profile groups, which are
	 * checked separately.
	 * 
	 * @param jobs
	 *            the jobs
	 * @param monitor
	 *            progress monitor
	 * @return status
	 */
	public static synchronized IStatus checkOfferingFixDependenciesMultipleProfiles(AgentJob[] jobs,
			IProgressMonitor monitor) {
		return checkOfferingFixDependenciesMultipleProfiles(FLAGS_SILENT_INSTALL, jobs, monitor);
	}

	public static synchronized IStatus checkOfferingFixDependenciesMultipleProfiles(DependencyCheckerFlags checkFlags,
			AgentJob[] jobs, IProgressMonitor monitor) {

		// Each group holds the jobs of one profile; the monitor is split evenly, one tick per
		// group.
		Collection profileJobsList = AgentUtil.groupByProfile(jobs, false);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, profileJobsList.size());

		// The multistatus is returned even when no child was added; callers judge it by its
		// severity rather than by null.
		CicMultiStatus ret = Statuses.ST.createMultiStatus(com.ibm.cic.agent.internal.core.Messages.Agent_unsatisfiedDependencies, new Object[0]);
		for (Iterator i = profileJobsList.iterator(); i.hasNext();) {
			AgentJob[] profileJobs = (AgentJob[]) i.next();
			try {
				IStatus status = checkOfferingFixDependenciesProfilePrepareUnprepare(
					checkFlags,
					profileJobs,
					pm.next());
				if (!status.isOK()) {
					ret.add(status);
				}
			} catch (CoreException e) {
				// A failure in one profile is recorded, and the remaining profiles are still
				// checked.
				ret.add(e.getStatus());
			}
		}
		return ret;
	}

	/**
	 * Loads the dependency bundles for the jobs of one profile, checks the dependencies and
	 * unloads the bundles again.
	 * 
	 * @param checkFlags
	 * @param profileJobs
	 * @param monitor
	 * @return status
	 * @throws CoreException
	 */
	public static synchronized IStatus checkOfferingFixDependenciesProfilePrepareUnprepare(
			DependencyCheckerFlags checkFlags, AgentJob[] profileJobs, IProgressMonitor monitor)
					throws CoreException {
		//
		// 1. Prepare the context to check for the jobs for the profile
		//
		IProfile profile = checkFlags.isProfileFake() ? null
				: (profileJobs.length > 0) ? profileJobs[0].getProfile() : null;
		// Uninstall-fix jobs are added only for a real profile; with a fake profile, or an empty
		// job array, the jobs are left unchanged.
		if (profile != null) {
			profileJobs = AgentUtil.addUninstallFixJobs(profileJobs, checkFlags.adjustJobs());
		}

		List listPackages = new ArrayList();
		List listRemoved = new ArrayList();
		AgentUtil.getResultingOfferingsAndFixesAndChanges(profile, profileJobs, checkFlags.adjustJobs(), listPackages, listRemoved);

		IDependencyValidationContext dependencyContext = new DependencyExtenderManager.DependencyValidationContext(
				checkFlags.isProfilePreliminary(),
				profile,
				profileJobs,
				(IOfferingOrFix[]) listPackages.toArray(new IOfferingOrFix[listPackages.size()]),
				(IOfferingOrFix[]) listRemoved.toArray(new IOfferingOrFix[listRemoved.size()]));

		//
		// 2. Load all bundles needed for the resulting offerings/fixes of the dependency context.
		//
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		PreparedAgentBundles prepared = new PreparedAgentBundles(Agent.getInstance());
		IStatus status = null;
		try {
			// Bundles are loaded before any extender is called so the handler classes can be
			// resolved.
			status = prepareDependencyBundles(prepared, dependencyContext, pm.next());
			// Only cancel or error stops the check; a warning from preparing still lets the check
			// run.
			if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
				return status;
			}

			//
			// 3. Call dependency extenders for each bundle with the prepared context
			//
			return checkOfferingFixDependenciesProfile(checkFlags, profileJobs, pm.next());
		} catch (CoreException e) {
			throw e;
		} finally {
			// The finally block unloads bundles on every path, including an early return and a
			// rethrow; a non-OK unload is only logged.
			Agent.getLogger().statusNotOK(prepared.unload());
		}
	}

	private static IStatus prepareDependencyBundles(PreparedAgentBundles prepared, IDependencyValidationContext dependencyContext, IProgressMonitor monitor) {
		IOfferingOrFix[] resulting = dependencyContext.getResultingOfferingsOrFixes();
		// If there are no resulting offerings, the loop does nothing and OK is returned.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, resulting.length);
		for (IOfferingOrFix oof : resulting) {
			IStatus status = prepareDependencyBundles(prepared, oof, pm.next());
			if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	private static IStatus prepareDependencyBundles(PreparedAgentBundles prepared, IOfferingOrFix oof, IProgressMonitor monitor) {
		OfferingUtil.IBundleIdAndClassName[] bundles = OfferingUtil.getDependenciesBundles(oof);
		String[] bundleIds = OfferingUtil.getUniqueBundleIds(bundles);
		IStatus status = prepared.prepare(oof, bundleIds, DEPENDENCY_HANDLER_SELECTOR_IDS, monitor);
		return status;
	}

	/**
	 * Checks the offerings/fixes for the given jobs and profile
	 * 
	 * @param checkFlags
	 * @param profileJobs
	 * @param monitor
	 * @return status
	 * @throws CoreException
	 */
	public static synchronized IStatus checkOfferingFixDependenciesProfile(DependencyCheckerFlags checkFlags,
			AgentJob[] profileJobs, IProgressMonitor monitor)
					throws CoreException {

		// short cut
		if (profileJobs.length == 0) {
			// An empty job list would otherwise index profileJobs[0] on the next line.
			return Status.OK_STATUS;
		}

		IProfile installProfile = checkFlags.isProfileFake() ? null
				: profileJobs[0].getProfile();
		assert checkFlags.isProfileFake() || installProfile != null;

		boolean effectiveProfileIsPreliminary = checkFlags.isProfilePreliminary();
		// with no product or eclipse profile installed, the profile is not treated as preliminary
		if (effectiveProfileIsPreliminary && !isAnyProductInstalled()) {
			effectiveProfileIsPreliminary = false;
		}

		if (installProfile != null) {
			// Other profile kinds pass unchecked; a null (fake) profile always goes on to the
			// check.
			if (!isProductOrEclipseProfile(installProfile)) {
				// skip this check; we only check for products and eclipses
				return Status.OK_STATUS;
			}
		}

		List listPackages = new ArrayList();
		List listRemoved = new ArrayList();
		AgentUtil.getResultingOfferingsAndFixesAndChanges(installProfile, profileJobs, checkFlags.adjustJobs(),
				listPackages, listRemoved);

		// collect bundles
		ArrayList allBundles = new ArrayList(listPackages.size() * 2);
		for (Iterator iterator = listPackages.iterator(); iterator.hasNext();) {
			IOfferingOrFix oof = (IOfferingOrFix) iterator.next();
			OfferingUtil.IBundleIdAndClassName[] bundles = OfferingUtil.getDependenciesBundles(oof);
			allBundles.addAll(Arrays.asList(bundles));
		}
		OfferingUtil.IBundleIdAndClassName[] arrBundles = (OfferingUtil.IBundleIdAndClassName[]) allBundles.toArray(new OfferingUtil.IBundleIdAndClassName[allBundles.size()]);

		// reduce to unique bundles, collecting the classNames
		final OfferingUtil.IBundleIdAndClassName[] uniqueBundles = OfferingUtil.getUniqueBundles(arrBundles);

		ArrayList errors = new ArrayList(uniqueBundles.length);
		ArrayList warnings = new ArrayList(uniqueBundles.length);

		IDependencyValidationContext dependencyContext = new DependencyExtenderManager.DependencyValidationContext(
				effectiveProfileIsPreliminary, installProfile, profileJobs,
				(IOfferingOrFix[]) listPackages.toArray(new IOfferingOrFix[listPackages.size()]),
				(IOfferingOrFix[]) listRemoved.toArray(new IOfferingOrFix[listRemoved.size()]));

		for (OfferingUtil.IBundleIdAndClassName bundle : uniqueBundles) {
			IStatus status = DependencyExtenderManager.check(dependencyContext, bundle.getBundleId(), bundle.getClassName());

			// A single status can match both masks if it is a multistatus with mixed children, and
			// then lands in both lists.
			if (status.matches(IStatus.ERROR)) {
				errors.add(status);
			}
			if (status.matches(IStatus.WARNING)) {
				warnings.add(status);
			}
		}

		// let errors override
		if (!errors.isEmpty()) {
			return combineStatusList(installProfile, errors);
		} else if (!warnings.isEmpty()) {
			return combineStatusList(installProfile, warnings);
		}

		return Status.OK_STATUS;
	}

	/**
	 * @see #isAnyProductInstalled()
	 */
	private static boolean isProductOrEclipseProfile(IProfile profile) {
		if (profile.getProfileKind().equals("product")) { //$NON-NLS-1$
			return true;
		}
		if (profile.getProfileKind().equals("existingEclipse")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * @return true if any installed profile is a product or eclipse profile
	 * @see #isProductOrEclipseProfile(IProfile)
	 */
	private static boolean isAnyProductInstalled() {

		IProfile[] allProfiles = Agent.getInstance().getAllProfiles();

		for (IProfile profile : allProfiles) {
			if (isProductOrEclipseProfile(profile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Combines a status list into a single status object by putting them in a Multi status.
	 * Multi statii without a message are replaced by their children.
	 * 
	 * @param profile
	 *            The profile affected, or null
	 * @param stati
	 *            The contents to place inside.
	 * @return The fully formed statii.
	 */
	private static IStatus combineStatusList(IProfile profile, List stati) {
		/* Flatten trees of statii to remove intermediate levels */
		List fixed = new LinkedList();
		for (Iterator i = stati.iterator(); i.hasNext();) {
			IStatus nextStatus = (IStatus) i.next();
			fixStatus(fixed, nextStatus);
		}

		/* Create the status object with the fixed flattened top contents */
		final CicMultiStatus ms;

		String message;
		if (profile != null) {
			// The profile id is bound into the message; a fake or null profile gets the fixed
			// message instead.
			message = NLS.bind(
				Messages.Agent_unsatisfiedDependenciesInProfile,
				profile.getProfileId());
		} else {
			message = Messages.Agent_unsatisfiedDependenciesInNullProfile;
		}

		ms = Statuses.ST.createMultiStatus(message, new Object[0]);
		ms.addAll(fixed);

		return ms;
	}

	private static boolean isMissingMessage(IStatus status) {
		String msg = status.getMessage();
		// A message of only whitespace counts as missing, the same as null or empty.
		if (msg != null && msg.trim().length() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * This recurses only through multistatuses that have no message; a multistatus with text stays
	 * whole with its subtree, and leaves are always kept.
	 */
	private static void fixStatus(Collection list, IStatus status) {
		if (!status.isMultiStatus()) {
			list.add(status);
			return;
		}
		if (!isMissingMessage(status)) {
			list.add(status);
			return;
		}
		IStatus[] children = status.getChildren();
		for (IStatus child : children) {
			fixStatus(list, child);
		}
	}
}
