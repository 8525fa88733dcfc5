/*
 * Static checks run before agent jobs install or change offerings. They test each job's profile
 * install, cache and Eclipse locations against each other and against every profile that
 * Agent.getInstance() currently knows. They also decide whether offerings may share a profile,
 * build warning and error status trees for unresolved requirements, and pick the offering that
 * seeds a new profile. validateJobs runs the install-location pass and then the Eclipse-location
 * pass, and merges both into one MultiStatus. Each pass runs its per-profile checks once for each
 * distinct profile, even when several jobs target that profile.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.internal.Util;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.logging.Logger;
import com.ibm.icu.util.StringTokenizer;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * The class is abstract and has only static members, so callers use it without creating instances.
 */
public abstract class AgentUtil {

	/**
	 * allowNonemptyLocation reads this system property. If it is unset, or equals "false" in any
	 * letter case, non-empty install directories are errors; any other value, such as "true" or
	 * "1", turns them into logged warnings.
	 */
	public static final String PROP_ALLOW_NONEMPTY_LOCATION = "com.ibm.cic.agent.allowNonEmptyLocation"; //$NON-NLS-1$

	static Class cachedClass;

	/**
	 * Validate job list.
	 */
	public static IStatus validateJobs(AgentJob[] jobs) {
		// Install-location problems are added before Eclipse-location problems, so they come first
		// among the combined children.
		MultiStatus status = new MultiStatus();

		status.addAll(validateJobsInstallLocation(jobs));

		status.addAll(validateJobsEclipseLocation(jobs));
		
		return status;
	}

	public static IStatus validateJobsInstallLocation(AgentJob[] jobs) {
		// Repeated profiles are found through Profile's equals and hashCode, so jobs that share a
		// profile trigger its location checks only once.
		Set validatedProfiles = new HashSet();
		MultiStatus status = new MultiStatus();

		// The cache location is read once and compared with every distinct profile in this call.
		String cacheLocation = Agent.getInstance().getCacheLocation();
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			Profile profile = job.getProfile();
			// A profile that skips location validation gets none of the per-profile checks, but
			// its jobs still get job.validate() below.
			if (!validatedProfiles.contains(profile)
					&& !profile.skipLocationValidation()) {
				// only want to do these checks once; multiple checks will just confuse the user
				validatedProfiles.add(profile);
				status.add(profile.validate());

				status.add(validateJobsProfileShareable(job));
				status.add(validateInstallLocationCollision(profile));

				// Return status on cache path collision with profile installation path
				status.add(validateCacheLocationCollision(cacheLocation, profile));

				// should only do this once locations have been sorted out
				if (profile.getInstallRegistry().isEmpty()) {
					status.add(validateInstallLocationEmpty(profile));
				}
			}
			// This runs for every job, including later jobs that reuse an already validated
			// profile.
			status.add(job.validate());
		}
		if (!status.isOK()) {
			// When the result is not OK, the summary takes the first child's message, so callers
			// that show only the top message see a concrete reason.
			IStatus[] children = status.getChildren();
			status.setMessage(children[0].getMessage());
		}
		
		return status;
	}

	// Return error if cache location equals the install location,
	// or is related to the install location
	private static IStatus validateCacheLocationCollision(String cacheLocation, Profile profile) {
		String installLocation = profile.getInstallLocation();
		return validateCacheLocationCollision(cacheLocation, installLocation);
	}

	/**
	 * Sameness is tested before relatedness, so identical paths get the more specific "same"
	 * message instead of the general collision message.
	 */
	public static IStatus validateCacheLocationCollision(String cacheLocation, String installLocation) {
		IStatus status;
		if (FileUtil.filesAreSame(cacheLocation, installLocation)) {
			status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
					Messages.Profile_Install_And_Cache_Directory_Same, null);
		} else if (FileUtil.directoriesAreRelated(cacheLocation, installLocation)) {
			status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
					Messages.Profile_Install_And_Cache_Directory_Collision, null);
		} else {
			status = Status.OK_STATUS;
		}

		return status;
	}

	public static IStatus validateJobsInstallLocation(List jobs) {
		// The list is copied into an AgentJob array, so every element must be an AgentJob, or
		// toArray throws ArrayStoreException.
		return validateJobsInstallLocation((AgentJob[]) jobs.toArray(new AgentJob[jobs.size()]));
	}

	public static IStatus makeUnresolvedRequirementsError(IOffering offering, Profile profile, IStatus status) {
		// The offering's dependency hint is rendered by getOfferingInfoText and placed in the
		// error message.
		String hint = offering.getProperties().getProperty("offering.dependencies.hint"); //$NON-NLS-1$
		MultiStatus error = makeError(Messages.bind(Messages.AgentUtil_Installation_Package_Requires_External_Components,
				offering.getName(), getOfferingInfoText(hint)), null);
		// The unresolved items are the children of the given status, placed under one warning that
		// names the profile, so status must not be null.
		error.add(makeWarning(Messages.bind(Messages.AgentUtil_External_Components_List, profile.getProfileId()),
				status.getChildren()));
		return error;
	}

	public static IStatus reportUnresolvedRequirements(IOffering offering, Map profileStatusMap) {
		String hint = offering.getProperties().getProperty("offering.dependencies.hint"); //$NON-NLS-1$
		// Unlike makeUnresolvedRequirementsError, the root here is a warning, and the hint becomes
		// child statuses from getOfferingInfo instead of message text.
		MultiStatus status = makeWarning(Messages.bind(Messages.AgentUtil_Installation_Package_Requires_External_Components,
				offering.getName(), ""), getOfferingInfo(hint)); //$NON-NLS-1$
		Set profileSet = profileStatusMap.keySet();
		for (Iterator iter = profileSet.iterator(); iter.hasNext();) {

			//Make one warning per profile
			Profile nextProfile = (Profile) iter.next();
			IStatus nextStatus = (IStatus) profileStatusMap.get(nextProfile);
			IStatus[] childStatus = nextStatus.getChildren();
			status.add(makeWarning(Messages.bind(Messages.AgentUtil_External_Components_List, nextProfile.getProfileId()),
					childStatus != null && childStatus.length > 0 ? childStatus[0].getChildren() : null));
		}
		// The warning is shown to the user here, before it is returned.
		UserFeedback.warning(status);
		return status;
	}

	private static String getOfferingInfoText(String hint) {
		// Hint format: entries are separated by ';' and the fields inside an entry by ','. The
		// first field and second field fill the first two placeholders, and the third and later
		// fields fill the third, joined by ", ".
		if (hint == null || hint.trim().length() == 0) {
			return Messages.AgentUtil_No_Extension_Package_Hint_Provided;
		}

		// With returnDelims false the delimiters are dropped, so consecutive separators do not
		// produce empty entries.
		StringTokenizer hintTokenizer = new StringTokenizer(hint.trim(), ";", false); //$NON-NLS-1$
		StringBuffer text = new StringBuffer();
		text.append(Messages.AgentUtil_Extension_Package_Satisfaction_Hint);
		int count;
		String[] info;
		int i;
		StringTokenizer lineTokenizer;
		StringBuffer features;
		while (hintTokenizer.hasMoreTokens()) {
			// Example: for hint "pkgA, 1.0, f1, f2; pkgB", the first entry gives info [pkgA, 1.0,
			// f1, f2] and features "f1, f2". The second entry, " pkgB", is trimmed to [pkgB], and
			// its second field and features are empty.
			lineTokenizer = new StringTokenizer(hintTokenizer.nextToken(), ",", false); //$NON-NLS-1$
			count = lineTokenizer.countTokens();
			info = new String[count];
			i = 0;
			while (lineTokenizer.hasMoreTokens()) {
				info[i] = lineTokenizer.nextToken().trim();
				i++;
			}
			features = new StringBuffer();
			if (count > 1) {
				// Features start at the third field, so an entry with only two fields leaves
				// features empty.
				for (i = 2; i < count; i++) {
					features.append(info[i]);
					// The separator goes only between items, never after the last one.
					if (i < count - 1) {
						features.append(", "); //$NON-NLS-1$
					}
				}
			}
			text.append(Messages.bind(Messages.AgentUtil_Package_Feature_Hint, new String[] { //$NON-NLS-1$
							count > 0 ? info[0] : "", count > 1 ? info[1] : "", features.toString() })); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text.toString();
	}

	private static IStatus[] getOfferingInfo(String hint) {
		// An empty or blank hint gives a single status that holds the "no hint provided" message.
		if (hint == null || hint.trim().length() == 0) {
			return new IStatus[] { new MultiStatus(Messages.AgentUtil_No_Extension_Package_Hint_Provided) };
		}
		StringTokenizer hintTokenizer = new StringTokenizer(hint.trim(), ";", false); //$NON-NLS-1$
		// countTokens does not advance the tokenizer, so the loop below still reads every entry.
		// Slot 0 holds the intro warning and each entry fills one of the remaining slots.
		IStatus[] hints = new IStatus[hintTokenizer.countTokens() + 1];
		hints[0] = makeWarning(Messages.AgentUtil_Extension_Package_Satisfaction_Hint, null);
		int hintIndex = 1;
		int count;
		String[] info;
		int i;
		StringTokenizer lineTokenizer;
		StringBuffer features;
		while (hintTokenizer.hasMoreTokens()) {
			// Entries are parsed exactly as in getOfferingInfoText, but each one becomes its own
			// warning instead of appended text.
			lineTokenizer = new StringTokenizer(hintTokenizer.nextToken(), ",", false); //$NON-NLS-1$
			count = lineTokenizer.countTokens();
			info = new String[count];
			i = 0;
			while (lineTokenizer.hasMoreTokens()) {
				info[i] = lineTokenizer.nextToken().trim();
				i++;
			}
			features = new StringBuffer();
			if (count > 1) {
				for (i = 2; i < count; i++) {
					features.append(info[i]);
					if (i < count - 1) {
						features.append(", "); //$NON-NLS-1$
					}
				}
			}
			hints[hintIndex] = makeWarning(Messages.bind(Messages.AgentUtil_Package_Feature_Hint, new String[] {
							count > 0 ? info[0] : "", count > 1 ? info[1] : "", features.toString() }), null); //$NON-NLS-1$ //$NON-NLS-2$
			hintIndex++;
		}
		return hints;
	}

	private static MultiStatus makeError(String msg, IStatus[] children) {
		// Both factories use the agent plugin id, code -1 and no exception. They differ only in
		// severity.
		return new MultiStatus(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, children, null);
	}

	private static MultiStatus makeWarning(String msg, IStatus[] children) {
		return new MultiStatus(IStatus.WARNING, AgentActivator.getPluginId(), -1, msg, children, null);
	}

	private static IStatus validateJobsProfileShareable(AgentJob job) {
		IOffering jobOffering = job.getOffering();
		// Only install jobs that carry an offering are checked for profile sharing; every other
		// job passes.
		if (jobOffering == null || job.getType() != AgentJob.AgentJobType.INSTALL_JOB) {
			// nothing to validate
		} else {
			return validateProfileShareable(job.getProfile(), jobOffering);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Make sure there isn't a conflict with an existing shareable or non-shareable offering
	 */
	public static IStatus validateProfileShareable(Profile profile, IOffering offering) {
		// An empty profile accepts any offering, and an offering already installed in the profile
		// always passes. A new offering in a non-empty profile must be profile-sharing or a PEK
		// offering, and the profile may hold no non-shareable offering. Both failures report the
		// same message.
		InstallRegistry.ProfileInstallRegistry pir = profile.getInstallRegistry();
		if (!pir.isEmpty() && pir.getInstalledOffering(offering.getIdentity()) == null) {
			// this offering is not yet installed in this profile
			if (
			!OfferingProperty.isProfileSharing(offering)
					&& !LicenseUtils.isPEKOffering(offering)) {
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, Messages.AgentUtil_Validate_Cannot_Coexist,
						null);
			} else if (AgentUtil.hasNonShareableOffering(profile)) {
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, Messages.AgentUtil_Validate_Cannot_Coexist,
						null);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Ensure that no jobs have conflicting Eclipse locations
	 */
	private static IStatus validateJobsEclipseLocation(AgentJob[] jobs) {
		// Unlike the install-location pass, this pass does not honour skipLocationValidation and
		// runs no job-level validation.
		Set validatedProfiles = new HashSet();
		MultiStatus status = new MultiStatus();

		for (int i = 0; i < jobs.length; i++) {
			Profile profile = jobs[i].getProfile();
			if (!validatedProfiles.contains(profile)) {
				validatedProfiles.add(profile);
				status.add(validateEclipseLocationCollision(profile));
			}
		}

		return status;
	}

	private static IStatus validateInstallLocationEmpty(Profile profile) {
		// A missing location passes. A regular file fails. An empty directory passes, and a
		// profile of kind "license" passes whatever its contents. Any other non-empty directory
		// fails unless allowNonemptyLocation is true, in which case the message is only logged as
		// a warning.
		File file = new File(profile.getInstallLocation());
		if (!file.exists()) {
			return Status.OK_STATUS;
		}
		if (!file.isDirectory()) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, NLS.bind(
					Messages.AgentUtil_Installation_Location_Not_Directory, file), null);
		} else if (FileUtil.isEmptyDir(file)) {
			return Status.OK_STATUS;
		} else if (profile.getProfileKind().equals("license")) { //$NON-NLS-1$
			return Status.OK_STATUS;
		}
		String msg = NLS.bind(Messages.AgentUtil_Installation_Directory_Not_Empty, file);
		if (allowNonemptyLocation()) {
			Logger.getGlobalLogger().warning(msg);
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
		}
	}

	private static boolean allowNonemptyLocation() {
		String prop = System.getProperty(PROP_ALLOW_NONEMPTY_LOCATION);
		if (prop != null && !Boolean.FALSE.toString().equalsIgnoreCase(prop)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests that the location isn't same or related to any other profile's location
	 */
	private static IStatus validateInstallLocationCollision(Profile profile) {
		IStatus status;
		// Agent profiles are exempt from collision checks against other profiles.
		if (profile.isAgentProfile()) {
			status = Status.OK_STATUS;
		} else {
			String installLocation = profile.getInstallLocation();
			assert installLocation != null; // Must have a location to get here at all
			status = validateInstallLocationCollision(profile.getProfileId(), installLocation);
		}
		return status;
	}
	
	public static IStatus validateInstallLocationCollision(String profileId, String installLocation) {
		IStatus status = Status.OK_STATUS;
		// Each call re-reads the agent's current profile list, so the result depends on which
		// profiles are registered at that moment.
		Profile[] profiles = Agent.getInstance().getProfiles();

		for (int i = 0; i < profiles.length; i++) {
			Profile existingProfile = profiles[i];
			// Agent profiles and the profile with the same id are skipped, so a profile never
			// collides with its own location.
			if (!existingProfile.isAgentProfile() && !profileId.equals(existingProfile.getProfileId())) {
				String existingInstallLocation = existingProfile.getInstallLocation();
				// Exact string equality is checked first, then relatedness through FileUtil, and
				// then the other profile's Eclipse location.
				if (installLocation.equals(existingInstallLocation)) {
					String msg = NLS.bind(Messages.Profile_Install_Directory_Same, existingInstallLocation);
					status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
				} else if (FileUtil.directoriesAreRelated(installLocation, existingInstallLocation)) {
					String msg = NLS.bind(Messages.Profile_Install_Directory_Collision, existingInstallLocation);
					status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
				} else {
					String existingEclipseLocation = existingProfile.getEclipseLocation();
					// An Eclipse location equal to the install location was already covered by the
					// checks above, so only a separate Eclipse location is compared here.
					if (
					existingEclipseLocation != null
							&& !existingEclipseLocation.equals(existingInstallLocation)) {
						if (installLocation.equals(existingEclipseLocation)) {
							String msg = NLS.bind(Messages.Profile_Install_Directory_Eclipse_Same, existingInstallLocation,
									existingEclipseLocation);
							status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
						} else if (FileUtil.directoriesAreRelated(installLocation, existingEclipseLocation)) {
							String msg = NLS.bind(Messages.Profile_Install_Directory_Eclipse_Collision,
									existingInstallLocation, existingEclipseLocation);
							status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
						}
					}
				}
				
				// The loop stops at the first conflicting profile, so only that profile is
				// reported.
				if (!status.isOK()) {
					break;
				}
			}
		}
		
		return status;
	}

	public static IStatus validateEclipseLocationCollision(Profile profile) {
		// This mirrors validateInstallLocationCollision from the Eclipse side. It compares this
		// profile's Eclipse location with each other profile's install location, by equality or
		// relatedness, and with that profile's separate Eclipse location, by equality only. A null
		// Eclipse location passes.
		IStatus status = Status.OK_STATUS;
		if (profile.isAgentProfile()) {
			return status;
		}
		
		String eclipseLocation = profile.getEclipseLocation();
		if (eclipseLocation == null) {
			return status;
		}
		
		String profileId = profile.getProfileId();
		Profile[] profiles = Agent.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			Profile existingProfile = profiles[i];
			if (existingProfile.isAgentProfile() || profileId.equals(existingProfile.getProfileId())) {
				continue;
			}
			String existingInstallLocation = existingProfile.getInstallLocation();
			if (eclipseLocation.equals(existingInstallLocation)) {
				String msg = NLS.bind(Messages.Profile_Eclipse_Directory_Install_Same, existingInstallLocation);
				status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
			} else if (FileUtil.directoriesAreRelated(eclipseLocation, existingInstallLocation)) {
				String msg = NLS.bind(Messages.Profile_Eclipse_Directory_Install_Collision, existingInstallLocation);
				status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
			} else {
				
				String existingEclipseLocation = existingProfile.getEclipseLocation();
				if (
				existingEclipseLocation != null
						&& !existingEclipseLocation.equals(existingInstallLocation)) {
					// Two Eclipse locations collide only when the strings are equal; directories
					// nested inside each other are not reported here.
					if (eclipseLocation.equals(existingEclipseLocation)) {
						String msg = NLS.bind(Messages.Profile_Eclipse_Directory_Same, existingInstallLocation,
								existingEclipseLocation);
						status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
					}
				}
			}
			
			if (!status.isOK()) {
				break;
			}
		}
		
		return status;
	}

	public static IStatus getOfferingsApplicability(List/*AgentJob*/jobs) {
		// Jobs are checked in list order, and the first non-OK applicability status is returned
		// without checking later jobs.
		Iterator iter = jobs.iterator();
		for (; iter.hasNext();) {
			AgentJob job = (AgentJob) iter.next();

			IStatus status = job.checkOfferingApplicability();
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	public static boolean hasEclipseContext(AgentJob[] jobs) {
		for (int i = 0; i < jobs.length; i++) {
			// Jobs without an offering are skipped. One offering that has either an
			// installation-context shareable entity with that id or the minimum-version property
			// is enough to return true.
			IOffering offering = jobs[i].getOffering();
			if (offering != null) {
				IShareableEntity se = OfferingUtil.findOfferingShareableEntity(offering, "com.ibm.sdp.eclipse.ide"); //$NON-NLS-1$
				if (se instanceof IInstallationContext) {
					return true;
				}
				String property = offering.getProperties().getProperty(
						"minimum.eclipse.ide.platform.version"); //$NON-NLS-1$
				if (property != null) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasNonShareableOffering(IOffering[] offerings) {
		for (int i = 0; i < offerings.length; i++) {
			// PEK offerings count as shareable even without profile sharing. An empty array
			// returns false.
			if (
			!OfferingProperty.isProfileSharing(offerings[i])
					&& !LicenseUtils.isPEKOffering(offerings[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasNonShareableOffering(Profile profile) {
		InstallRegistry.ProfileInstallRegistry pir = profile.getInstallRegistry();
		// An empty install registry has no offerings, so it is treated as having no non-shareable
		// offering.
		if (!pir.isEmpty()) {
			return hasNonShareableOffering(pir.getInstalledOfferings());
		} else {
			return false;
		}
	}

	public static IStatus validateCompatibleOfferings(IOffering[] offerings, Profile profile, IProgressMonitor monitor) {
		// With a profile, each offering is checked against what is installed: shareability,
		// already being installed, and mismatched predefined selector overrides. The summary
		// message follows the latest error added.
		if (profile != null) {
			MultiStatus multiStatus = new MultiStatus();
			for (int i = 0; i < offerings.length; i++) {
				IStatus status = validateProfileShareable(profile, offerings[i]);
				multiStatus.add(status);
				// validateProfileShareable passes offerings that are already installed, but this
				// method treats an already installed offering as an error.
				if (profile.getInstallRegistry().getInstalledOffering(offerings[i].getIdentity()) != null) {
					status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
							Messages.AgentUtil_Validate_Cannot_Coexist, null);
					multiStatus.add(status);
					multiStatus.setMessage(status.getMessage());
				}

				if (AgentUtil.hasIncompatibleOverriddenPredefineds(profile, offerings[i])) {
					// Code -3 marks a selector-override conflict, while the other coexistence
					// errors use -1 with the same message.
					status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -3,
							Messages.AgentUtil_Validate_Cannot_Coexist, null);
					multiStatus.add(status);
					multiStatus.setMessage(status.getMessage());
				}
			}
			return multiStatus;
		}
		// Without a profile, a single offering or an empty array always passes. Only a set of two
		// or more is checked against itself.
		if (offerings.length > 1) {
			if (AgentUtil.hasNonShareableOffering(offerings)) {
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, Messages.AgentUtil_Validate_Cannot_Coexist,
						null);
			}
			if (AgentUtil.hasIncompatibleOverriddenPredefineds(offerings)) {
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -3,
						Messages.AgentUtil_Validate_Cannot_Coexist, null);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @return true if <em>any</em> overridden simple predefined selector defined in the first offering conflicts with one
	 * in the other offerings
	 */
	public static boolean hasIncompatibleOverriddenPredefineds(IOffering[] offerings) {
		if (offerings != null && offerings.length >= 2) {
			// Only offerings[0] is compared with each of the others. Map equality is transitive,
			// so if every offering matches the first, all of them match each other.
			return hasIncompatibleOverriddenPredefineds(offerings[0], offerings, 1);
		} else {
			return false;
		}
	}

	public static boolean hasIncompatibleOverriddenPredefineds(Profile profile, IOffering currentOffering) {
		if (profile != null && currentOffering != null) {
			// Start index 0 compares the offering with every offering in the profile's install
			// registry.
			return hasIncompatibleOverriddenPredefineds(currentOffering, profile.getInstallRegistry()
					.getInstalledOfferings(), 0);
		} else {
			return false;
		}
	}

	/**
	 * @return true if <em>any</em> overridden simple predefined selector defined in the given offering conflicts with one
	 * in other existing offerings
	 */
	private static boolean hasIncompatibleOverriddenPredefineds(IOffering givenOffering, IOffering[] otherOfferings,
			int startIndex) {
		Map map1 = null;
		Map map2 = null;
		// The first offering's map is built once and reused for every comparison; a null map is
		// treated as having no overridden selectors.
		map1 = PredefinedSelectors.makeOverridesMap(givenOffering.getProperties(), false);
		for (int i = startIndex; i < otherOfferings.length; i++) {
			map2 = PredefinedSelectors.makeOverridesMap(otherOfferings[i].getProperties(), false);
			if (incompatibleOverrides(givenOffering, map1, otherOfferings[i], map2)) {
				return true;
			}
		}

		return false;
	}

	private static boolean incompatibleOverrides(IOffering offering1, Map map1, IOffering offering2, Map map2) {
		// Both maps null means compatible. Only map2 non-null means incompatible. If map1 is
		// non-null, any difference, including a null map2, means incompatible. Example: {a=x}
		// against {a=x} is compatible, and {a=x} against {a=y} is not.
		if (map1 == null) {
			// one has overridden selectors and the other doesn't
			if (map2 != null) {
				Agent.getLogger().debug("Only one has overridden predefined selectors!"); //$NON-NLS-1$
				Agent.getLogger().debug("{0}: {1}", offering2, map2); //$NON-NLS-1$
				return true;
			}
		} else if (map1 != null) {
			if (!map1.equals(map2)) {
				Agent.getLogger().debug("Overridden predefined selectors don't match!"); //$NON-NLS-1$
				Agent.getLogger().debug("{0}: {1}", offering1, map1); //$NON-NLS-1$
				Agent.getLogger().debug("{0}: {1}", offering2, map2); //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	public static Profile makeNewProfileForOfferings(IOffering[] offerings) {
		Agent agent = Agent.getInstance();
		// Extension offerings are ignored. Among the rest, the offering with the smallest maximum
		// install-path length wins, and the strict less-than keeps the first offering on a tie.
		int minLength = Integer.MAX_VALUE;
		IOffering offering = null;
		for (int i = 0; i < offerings.length; i++) {
			IOffering currentOffering = offerings[i];
			if (!agent.isExtensionOffering(currentOffering)) {

				int pathLength = Util.getMaxInstallLocationLengthForOffering(currentOffering);
				if (pathLength < minLength) {
					minLength = pathLength;
					offering = currentOffering;
				}
			}
		}
		// Null is returned when the array is empty or holds only extension offerings.
		return offering == null ? null : Profile.makeNewProfileForOffering(offering, false);
	}

	public static IStatus validateCacheLocation(String cacheLocation, IOffering[] offerings) {
		// A comma anywhere in the path is rejected before any length check.
		if (cacheLocation.indexOf(',') >= 0) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
					Messages.AgentUtil_Shared_Resources_Directory_Path_May_Not_Contain_A_Comma, null);
		}
		for (int i = 0; i < offerings.length; i++) {
			IOffering offering = offerings[i];
			int length = Util.getMaxCacheLocationLengthForOffering(offering);
			// The first offering whose limit the path exceeds is reported. For example, a limit of
			// 50 and a 60-character path gives an error naming that offering and 50.
			if (cacheLocation.length() > length) {
				String msg = NLS.bind(Messages.CacheManager_Offering_Cache_Location_Length, offering.getName(), new Integer(
						length));
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
			}
		}
		return Status.OK_STATUS;
	}
}
