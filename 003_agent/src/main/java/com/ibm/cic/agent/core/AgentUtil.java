package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.core.Director;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.TwoTierMap;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Various utility routines for the agent.
 */
public class AgentUtil {
	private static final Logger log = Logger.getLogger();

	/* Mark if only installing Agent */
	private static boolean onlyInstallingAgent = false;

	/* A set of offerings has one of the following states indicating
	 *  whether the property intuitive.uninstall.install.order.required is set
	 *  or not set or a mix of the two states.
	 */
	private enum IntuitiveState {

		/* All the offerings are non-Intuitive. */
		NON_INTUITIVE,

		/* All the offerings are Intuitive. */
		INTUITIVE,

		/* At least one offering is non-Intuitive whilst
		 *  at least one other offering is Intuitive
		 */
		MIXED_INTUITIVE;
	}


	/**
	 * Outcome of validateDirectoryPermissions. NO_READ and NO_READ_WRITE arise only in group mode,
	 * and NO_CREATE only when the directory does not exist yet.
	 */
	private enum DirPermissionStatus {
		OK, NO_READ, NO_WRITE, NO_READ_WRITE, NO_CREATE;
	}

	/**
	 * Utility class with only static members. The assert makes any reflective construction fail
	 * when assertions are enabled.
	 */
	private AgentUtil() {
		assert (false);
	}

	/**
	 * Appends an uninstall job for every fix that no longer applies once the given jobs have run.
	 * Jobs are grouped by profile first, and jobs in error are left out of that computation. If
	 * nothing is added, the same array is returned; otherwise a new array holds the original jobs
	 * followed by the added uninstalls.
	 */
	public static AgentJob[] addUninstallFixJobs(AgentJob[] jobs,
			boolean adjustJobs) {
		List newJobs = new ArrayList();

		Collection profileJobsList = groupByProfile(jobs, false);
		for (Iterator i = profileJobsList.iterator(); i.hasNext();) {
			AgentJob[] profileJobs = (AgentJob[]) i.next();
			newJobs.addAll(getUninstallFixJobs(profileJobs, adjustJobs));
		}

		if (newJobs.isEmpty()) {
			return jobs;
		}

		log.debug("Jobs:  {0}\nAdded: {1}", new Object[] { jobs, newJobs }); //$NON-NLS-1$

		// Original jobs go first, so the added fix uninstalls come after them in the returned
		// order.
		newJobs.addAll(0, Arrays.asList(jobs));
		return AgentJob.toArray(newJobs);
	}

	/**
	 * Every group from groupByProfile is non-empty and shares one profile id, so the first job's
	 * profile stands for the whole group.
	 */
	private static List getUninstallFixJobs(AgentJob[] jobs,
			boolean adjustJobs) {
		Profile profile = jobs[0].getProfile();
		IOfferingOrFix[] pkgs = getResultingOfferingsAndFixes(profile, jobs,
				adjustJobs);
		List offerings = new ArrayList(pkgs.length);
		List fixes = new ArrayList(pkgs.length);
		// Anything that is not an offering is treated as a fix and cast to IFix below.
		for (int i = 0; i < pkgs.length; i++) {
			if (pkgs[i] instanceof IOffering) {
				offerings.add(pkgs[i]);
			} else {
				fixes.add(pkgs[i]);
			}
		}

		List newJobs = new ArrayList(fixes.size());
		for (Iterator i = fixes.iterator(); i.hasNext();) {
			IFix fix = (IFix) i.next();
			// Applicability is checked against the offerings that remain after all jobs. A fix
			// whose offering is uninstalled or replaced therefore gets an uninstall job.
			if (!FixUtil.isFixApplicable(fix, offerings)) {
				newJobs.add(new UninstallJob(profile, fix));
			}
		}
		return newJobs;
	}

	/**
	 * Install location and Eclipse location checks apply only when not uninstalling; the disk
	 * space check always runs. All results are merged into one multi-status.
	 */
	static CicMultiStatus validateJobs(AgentJob jobs[], boolean isUninstall) {
		CicMultiStatus status = Statuses.OK.getMultiStatus();

		if (!isUninstall) {
			status.addAll(validateJobsInstallLocation(jobs, null));
			status.addAll(validateJobsEclipseLocation(jobs));
		}
		IStatus space = SpaceInfoUtils.validateAvailableSpace(Arrays.asList(jobs));
		if (!space.isOK())
			status.add(space);
		return status;
	}

	public static IStatus validateJobsInstallLocation(List jobs) {
		return validateJobsInstallLocation(jobs, null);
	}

	public static IStatus validateJobsInstallLocation(List jobs,
			String cacheLocation) {
		return validateJobsInstallLocation(AgentJob.toArray(jobs),
				cacheLocation);
	}

	/**
	 * Validates each job's profile and the job itself, collecting every problem instead of
	 * stopping at the first. Side effect: a job for a PEK offering whose profile is not of kind
	 * license is moved to the license profile.
	 */
	private static IStatus validateJobsInstallLocation(AgentJob jobs[],
			String cacheLocation) {
		Set validatedProfiles = new HashSet();
		CicMultiStatus status = Statuses.OK.getMultiStatus();

		// Built before the loop, so it holds each job's profile as it was before any PEK job is
		// moved to the license profile.
		Set<Profile> profilesWithExistingLocations = buildAllowNonEmptyLocation(jobs);
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			Profile profile = job.getProfile();
			IOffering offering = job.getOffering();
			if( offering != null && LicenseUtils.isPEKOffering(offering) && !profile.getProfileKind().equals("license") ) { //$NON-NLS-1$
				profile = Profile.getLicenseProfile( Agent.getInstance() );
				job.setProfile(profile);
			}
			if (!validatedProfiles.contains(profile)) {
				if (!profile.skipLocationValidation()) {
					status.add(profile.validate());
					IStatus collisionStatus = profile
							.validateInstallLocationCollision();
					status.add(collisionStatus);
					// collisionStatus is reused. After this block it holds the cache collision
					// result if that check ran, otherwise the install collision result, and the
					// next check depends on it.
					if (!StatusUtil.isErrorOrCancel(collisionStatus)
							&& !onlyInstallingAgent && cacheLocation != null) {
						// Don't try to validate cache location if install
						// location has invalid collision, none is given
						// or we're only installing the Agent
						collisionStatus = profile
								.validateCacheLocationCollision(cacheLocation);
						status.add(collisionStatus);
					}
					if (!StatusUtil.isErrorOrCancel(collisionStatus)) {
						// An existing install location is allowed if an offering
						// of this profile permits it
						boolean allowExistingInstallLocation = false;
						if (profilesWithExistingLocations != null
								&& profilesWithExistingLocations
										.contains(profile)) {
							allowExistingInstallLocation = true;
						}
						status.add(profile
								.validateInstallLocation(allowExistingInstallLocation));

					}
				}

			}
			if( offering != null ) {
				// Runs for every job with an offering, even when location validation of its
				// profile was skipped.
				status.add( validateInstallIntoExistingEclipse(profile, new IOffering[]{offering} ));
			}
			status.add(job.validate());
		}
		// Result shape: OK collapses to the shared OK status, and a single problem is returned on
		// its own. Several problems stay grouped under the first child's message.
		if (status.isOK()) {
			return Status.OK_STATUS;
		}

		IStatus[] children = status.getChildren();
		if (children.length == 1) {
			// strip the group status since there's only one error
			return children[0];
		}

		// re-use the root message
		status.setMessage(children[0].getMessage());

		return status;
	}

	/*
	 * Collect the profiles of the jobs whose offering allows an existing
	 * install location.
	 */
	private static Set<Profile> buildAllowNonEmptyLocation(AgentJob[] jobs) {
		// Never returns null. A profile is in the set if at least one of its jobs allows an
		// existing location.
		Set<Profile> result = new HashSet<Profile>();
		for (AgentJob job : jobs) {
			if (OfferingProperty.isExistingLocationAllowed(job.getOffering())) {
				result.add(job.getProfile());
			}
		}
		return result;
	}

	public static IStatus makeUnresolvedRequirementsError(IOffering offering,
			Profile profile, IStatus status) {
		// OFFERING_HINT_MESSAGE_PACKAGE_ONLY when the dependency hint names only packages (an id and
		// an optional version), OFFERING_HINT_MESSAGE when the hint names features or is empty. The
		// unresolved requirements from status are attached as a warning child naming the profile.
		CicMultiStatus error = Statuses.ERROR.getMultiStatus(
				Messages.AgentUtil_Installation_Package_Requires_External_Components,
				new Object[] { offering.getName(), getOfferingHintMessage(offering) });
		if (isOfferingHintContainPackageOnly(offering)) {
			// only extension packages are missing
			error.setCode(IAgentStatusCode.OFFERING_HINT_MESSAGE_PACKAGE_ONLY);
		} else {
			// unresolved dependencies
			error.setCode(IAgentStatusCode.OFFERING_HINT_MESSAGE);
		}
		error.add(Statuses.WARNING.getMultiStatus(status.getChildren(),
				Messages.AgentUtil_External_Components_List,
				new Object[] { profile.getProfileId() }));
		return error;
	}

	public static String makeUnresolvedRequirementsError(IOffering offering) {
		return NLS.bind(
				Messages.AgentUtil_Installation_Package_Requires_External_Components,
				offering.getName(), getOfferingHintMessage(offering));
	}

	/**
	 * Hint format: entries are split on ';' and fields on ',', with surrounding blanks ignored;
	 * the third field and beyond are feature ids. Example: "a.b,1.0;c.d,2.0,f1" gives false
	 * because the second entry has three fields, while "a.b,1.0;c.d" gives true. An empty or blank
	 * hint gives false.
	 */
	private static boolean isOfferingHintContainPackageOnly(IOffering offering) {

		String hint = offering.getProperties().getProperty(
				"offering.dependencies.hint", ""); //$NON-NLS-1$ //$NON-NLS-2$
		hint = hint.trim();
		if (hint.length() == 0)
			return false;

		String[] hints = hint.split("\\s*;\\s*"); //$NON-NLS-1$
		for (int i = 0; i < hints.length; i++) {
			String[] info = hints[i].trim().split("\\s*,\\s*"); //$NON-NLS-1$
			if (info.length > 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds one line per hint entry after a header. Example: "a.b,1.0;c.d,2.0,f1,f2" gives a
	 * package line for a.b 1.0 and a feature line for c.d 2.0 listing "f1, f2". The header
	 * switches to the feature variant as soon as any entry lists features. When no entry has an
	 * id, the no-hint message is returned instead.
	 */
	public static String getOfferingHintMessage(IOffering offering) {

		String hint = offering.getProperties().getProperty(
				"offering.dependencies.hint", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String[] hints = hint.trim().split("\\s*;\\s*"); //$NON-NLS-1$
		String msg = Messages.AgentUtil_Extension_Package_Satisfaction_Hint2;
		// Capacity guess of 32 characters per entry; the buffer grows as needed.
		StringBuffer sb = new StringBuffer(32 * hints.length);
		for (int j = 0; j < hints.length; j++) {
			String[] info = hints[j].trim().split("\\s*,\\s*"); //$NON-NLS-1$
			// Splitting an empty or blank hint yields one empty field. This skip is what turns an
			// empty hint into the no-hint message.
			if (info.length == 0 || info[0].length() == 0)
				continue;
			String id = info[0];
			String version = info.length > 1 ? info[1] : ""; //$NON-NLS-1$
			sb.append('\n');
			if (info.length > 2) {
				msg = Messages.AgentUtil_Extension_Package_Satisfaction_Hint;
				StringBuffer features = new StringBuffer();
				for (int i = 2; i < info.length; i++) {
					if (i > 2)
						features.append(", "); //$NON-NLS-1$
					features.append(info[i]);
				}
				sb.append(NLS.bind(
						Messages.AgentUtil_Package_Feature_Hint,
						new Object[] { id, version, features }));
			} else {
				sb.append(NLS.bind(
						Messages.AgentUtil_Package_Feature_Hint2,
						id, version));
			}
		}
		if (sb.length() == 0)
			return Messages.AgentUtil_No_Extension_Package_Hint_Provided;
		else {
			return msg + sb.toString();
		}
	}

	/**
	 * Checks each job's profile for an Eclipse location collision and merges all results.
	 */
	private static IStatus validateJobsEclipseLocation(AgentJob[] jobs) {
		Set validatedProfiles = new HashSet();
		CicMultiStatus status = Statuses.OK.getMultiStatus();
		for (int i = 0; i < jobs.length; i++) {
			Profile profile = jobs[i].getProfile();
			if (!validatedProfiles.contains(profile)) {
				status.add(profile.validateEclipseLocationCollision());
			}

		}
		return status;
	}

	public static IStatus getOfferingsApplicability(List jobs) {
		return getOfferingsApplicability(jobs, null);
	}

	/**
	 * Relatedjobs is the jobs that are selected together with this one.
	 */
	public static IStatus getOfferingsApplicability(List jobs,
			AgentJob[] relatedJobs) {
		// The first error or cancel from a job is returned at once, and later jobs are not
		// checked. Warnings are collected and returned together with any bit mode warning.
		CicMultiStatus result;
		IStatus status;

		result = Statuses.ST.createMultiStatus(
				Messages.AgentUtil_multipleWarnings, new String[0]);

		for (Iterator iter = jobs.iterator(); iter.hasNext();) {
			AgentJob job = (AgentJob) iter.next();
			// Related jobs are attached only when the offering or fix does not declare a minimum
			// agent tolerance below 1.4.0.
			if (relatedJobs != null &&
					!OfferingUtil.isMinimumAgentToleranceLessThan(job
							.getOfferingOrFix(), new Version(1, 4, 0))) {
				job.setRelatedJobs(relatedJobs);
			}
			status = job.checkOfferingApplicability();
			if (StatusUtil.isErrorOrCancel(status)) {
				return status;

			} else if (StatusUtil.isWarning(status)) {
				result.add(status);
			}
		}

		// The 64-bit check looks at all jobs together and runs only after every job has passed.
		status = BitModeUtils.check64bitImSupported(AgentJob.toArray(jobs));
		if (StatusUtil.isErrorOrCancel(status )) {
			return status;
		} else if (StatusUtil.isWarning(status)) {
			result.add(status);
		}
		
		return StatusUtil.toSingleStatus(result);
	}

	private static boolean isAllowExistingEclipse(IOffering offering) {
		// A system property named allowExistingEclipse overrides the offering's own property. The
		// default is true, and only the exact CommonDef.False value disables it.
		String allowExistingEclipseStr = System.getProperty("allowExistingEclipse"); //$NON-NLS-1$
		if (allowExistingEclipseStr == null) {
			//
			// See if allowExistingEclipse is defined as a property of
			// the offering.
			//
			allowExistingEclipseStr = offering.getProperties().getProperty(
					"allowExistingEclipse", //$NON-NLS-1$
					"true"); //$NON-NLS-1$
		}
		return (!CommonDef.False.equals(allowExistingEclipseStr));
	}
	/**
	 * Jobs without an offering, such as fix jobs, do not count. One offering that forbids an
	 * existing Eclipse makes the result false; an empty array gives true.
	 */
	public static boolean isAllowExistingEclipse(AgentJob[] jobs) {
		for (int i=0; i<jobs.length; i++) {
			IOffering offering = jobs[i].getOffering();
			if (offering != null) {
				if (!isAllowExistingEclipse(offering)) { 
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Any value other than CommonDef.False counts as a singleton, including a null value.
	 */
	public static boolean isSingletonOffering(IOffering offering) {
		return (!CommonDef.False.equals(OfferingProperty
				.getSingletonOffering(offering)));
	}

	/*
	 * The target is an Eclipse install location
	 */
	private static IStatus validateInstallIntoExistingEclipse(Profile profile,
			IOffering[] offerings) {
		// Applies only to an existing Eclipse profile. There, every offering must allow it, and
		// the first one that does not gives an error.
		if (!profile.isExistingEclipseProfile()) {
			return Status.OK_STATUS;
		}
		for (int i=0; i< offerings.length; i++) {
			if (!isAllowExistingEclipse(offerings[i])) {
				return Statuses.ERROR.get(Messages.AgentUtil_Cannot_Install_ExistingEclipse, new Object[0]);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * True if any offering carries the Eclipse IDE installation context or sets
	 * minimum.eclipse.ide.platform.version. Jobs without an offering are skipped.
	 */
	public static boolean hasEclipseContext(AgentJob[] jobs) {
		for (int i=0; i<jobs.length; i++) {
			IOffering offering = jobs[i].getOffering();
			if (offering != null) {
				IShareableEntity se = OfferingUtil.findOfferingShareableEntity(offering, "com.ibm.sdp.eclipse.ide"); //$NON-NLS-1$
				if (se instanceof IInstallationContext) {
					return true;
				}
				String property = offering.getProperties().getProperty("minimum.eclipse.ide.platform.version"); //$NON-NLS-1$
				if (property!=null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs the selection-only checks, then the existing Eclipse check, then the checks against the
	 * profile's installed offerings. It stops at the first non-OK status.
	 */
	public static IStatus validateCompatibleOfferings(Profile profile,
			IOffering[] offerings) {
		IStatus status = validateCompatibleOfferings(offerings);
		if (status.isOK()) {
			status = validateInstallIntoExistingEclipse(profile, offerings);
		}
		if (status.isOK()) {
			status = doValidateCompatibleOfferings(profile, Arrays
					.asList(offerings), null);
		}
		return status;
	}

	public static IStatus validateCompatibleOfferings(IOffering[] offerings) {
		// With zero or one offering there is nothing to compare, and OK is returned. Order of
		// checks: profile share, p2/classic mix, bit mode, overridden selectors, intuitive mix;
		// the first failure is returned.
		if (offerings.length > 1) {
			List offeringsList = Arrays.asList(offerings);
			IStatus shareStatus = checkProfileShare(offeringsList);
			if (!shareStatus.isOK()) {
				return shareStatus;
			}
			IStatus p2Status = checkP2Compatible(offeringsList, null);
			if (!p2Status.isOK()) {
				return p2Status;
			}
			IStatus bitModeStatus = BitModeUtils.checkBitModeCompatible(
					offeringsList, null);
			if (!bitModeStatus.isOK())
				return bitModeStatus;

			if (hasIncompatibleOverriddenPredefineds(offerings)) {
				return Statuses.ERROR.get(Messages.AgentUtil_Validate_Cannot_Coexist, new Object[0]);
			}
			
			if (intuitiveUninstallInstallOrderRequired(offerings) == IntuitiveState.MIXED_INTUITIVE) {
				log.error(Messages.AgentUtil_Intuitive_Install_Incompatible_Selection_ErrorLog);
				// Every offering's property is logged before the error, so the log shows which
				// ones differ.
				for (int i=0; i<offerings.length; i++) {
					String prop = offerings[i].getProperties().getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
					log.error(Messages.AgentUtil_Intutive_Property_Error, new Object[]{offerings[i].getName(),prop});
				}  
				return Statuses.ERROR.get(Messages.AgentUtil_Intuitive_Install_Incompatible_Selection_Error, new Object[0]);
			}			
		}
		return Status.OK_STATUS;
	}

	/*
	 * Classify the offerings by the property
	 * intuitive.uninstall.install.order.required being 'true' or not
	 * and return the state of the selection as an enumeration.
	 */
	private static IntuitiveState intuitiveUninstallInstallOrderRequired(
			IOffering[] offerings) {

		// An empty array gives NON_INTUITIVE. Boolean.valueOf accepts "true" in any case, and a
		// missing or other value counts as non-intuitive. Example: true, TRUE gives INTUITIVE;
		// true, false gives MIXED_INTUITIVE as soon as the second value is read.
		boolean bCurIntuitiveState = false;
		boolean bCurOfferingState = false;

		for (int i = 0; i < offerings.length; i++) {
			String prop = offerings[i].getProperties().getProperty(
					"intuitive.uninstall.install.order.required"); //$NON-NLS-1$
			bCurOfferingState = Boolean.TRUE.equals(Boolean.valueOf(prop));
			if (i == 0) {
				bCurIntuitiveState = bCurOfferingState;
			} else {
				if (bCurIntuitiveState != bCurOfferingState) {
					return IntuitiveState.MIXED_INTUITIVE;
				}
			}
		}

		return bCurIntuitiveState ? IntuitiveState.INTUITIVE : IntuitiveState.NON_INTUITIVE;
	}

	/*
	 * Classify the offerings by the property
	 * intuitive.uninstall.install.order.required being 'true' or not
	 * and return the state of the selection as an enumeration.
	 */
	private static IntuitiveState intuitiveUninstallInstallOrderRequired(
			List offeringList) {
		return intuitiveUninstallInstallOrderRequired((IOffering[]) offeringList
				.toArray(new IOffering[offeringList.size()]));
	}

	public static IStatus validateCompatibleJobs(AgentJob[] jobs) {
		if (jobs.length == 0) { 
			return Status.OK_STATUS;
		}
		// All jobs must share this profile; the assert below checks this when assertions are
		// enabled.
		Profile profile = jobs[0].getProfile();
		if (profile.isAgentProfile() || profile.isLicenseProfile() ) {
			// We never process compatibility for the agent or license profile
			return Status.OK_STATUS;
		}
		InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();
		// Collect the offerings of all jobs that aren't uninstalls, these offerings will
		// remain installed
		List offerings = new ArrayList(jobs.length);
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			IOffering offering = job.getOffering();
			assert (profile.equals(job.getProfile()));
			if (offering != null && !job.isUninstall()) {
				offerings.add(offering);
				IOffering installed = registry.getInstalledOffering(offering
						.getIdentity());
				// Only a plain install of an identity already in the registry fails here. Updates
				// and modifies of installed offerings pass on to the compatibility checks.
				if (job.isInstall() && installed != null) {
					// Installation shouldn't overwrite existing offering
					return Statuses.ERROR.get(Messages.AgentUtil_Offering_Already_Installed, new Object[] {
									installed.getName() });
				}
			}
		}
		return doValidateCompatibleOfferings(profile, offerings, jobs);
	}

	private static IStatus doValidateCompatibleOfferings(Profile profile,
			List offerings, AgentJob[] jobs) {
		IStatus status;
		// Each assignment happens only if the previous check was OK. status therefore ends up
		// holding the first failing result, or the bit mode result if all passed.
		if ((status = checkSupercedes(offerings, profile)).isOK()
				&& (status = checkProfileShare(offerings, profile)).isOK()
				&& (status = checkP2Compatible(offerings, profile)).isOK()
				&& (status = BitModeUtils.checkBitModeCompatible(offerings,
						profile)).isOK()) {
			// The intuitive check needs the jobs to know the operation type, so it is skipped when
			// called without jobs.
			if (offerings.size() > 0 && jobs != null) {
				status = checkIntuitiveCompatible(offerings, profile, jobs);
				if (!status.isOK()) {
					return status;
				}
			}

			// make sure no offering's overridden predefined selectors conflict
			// with those of the installed offerings
			for (Iterator i = offerings.iterator(); i.hasNext();) {
				IOffering offering = (IOffering) i.next();
				if (hasIncompatibleOverriddenPredefineds(profile, offering)) {
					return Statuses.ERROR.get(
							Messages.AgentUtil_Validate_Cannot_Coexist,
							new Object[0]);
				}
			}

			// Singleton rules against other profiles are checked last, and only if everything else
			// passed.
			return new SingletonOfferingCheck(profile)
					.perform(OfferingUtil.toOfferingArray(offerings));
		}
		return status;
	}

	/**
	 * Compares the intuitive state of the installed offerings with that of the selection. The
	 * operation type comes from the first job, so all jobs are expected to share it. A mixed state
	 * on either side always fails; the remaining rules depend on whether the operation is an
	 * install, update or rollback.
	 */
	private static IStatus checkIntuitiveCompatible(List offerings,
			Profile profile, AgentJob jobs[]) {

		IOffering[] installedOfferings = profile.getInstalledOfferings();
		// An empty profile reports NON_INTUITIVE, but on install it accepts a selection of either
		// state.
		boolean bEmptyProfile = installedOfferings.length == 0;

		// The difference between non-intuitive and intuitive is determined by the offering property
		//  intuitive.uninstall.install.order.required set as 'true'.
		//
		// If the property is not 'true' then the offering (package or repair) is non-intuitive
		//  otherwise it is intuitive.

		// Get the current state of the installed packages. These can be INTUITIVE,
		//  NON_INTUITIVE or MIXED_INTUITIVE.
		IntuitiveState installedOfferingsStatus = intuitiveUninstallInstallOrderRequired(installedOfferings);

		// Get the current state (INTUITIVE, NON_INTUITIVE or MIXED_INTUITIVE) of the selection (install or update)
		IntuitiveState selectedOfferingsStatus = intuitiveUninstallInstallOrderRequired(offerings);

		final AgentJob.AgentJobType jobType = jobs[0].getType();
		
		IOfferingOrFix[] offeringOrFixes  =   new IOfferingOrFix[jobs.length];
		for ( int i=0 ; i < jobs.length ; i++ )
			offeringOrFixes[i] = jobs[i].getOfferingOrFix();			
		
		// If the installed packages are a mix of non-Intuitive and Intuitive we fail the operation
		//  as we cannot predict what is correct behavior
		if (installedOfferingsStatus == IntuitiveState.MIXED_INTUITIVE) {
			for (int i=0; i<installedOfferings.length; i++) {
				String prop = installedOfferings[i].getProperties().getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
				log.error(Messages.AgentUtil_Intutive_Property_Error ,
						new Object[]{installedOfferings[i].getName(), prop}); 
			}  
			return Statuses.ERROR.get(Messages.AgentUtil_Install_Location_Intuitive_problem_Error, new Object[0]);
		}
		// A mix of non-Intuitive and Intuitive packages in the new selection fails as well
		if( selectedOfferingsStatus == IntuitiveState.MIXED_INTUITIVE ){
			log.error(Messages.AgentUtil_Intuitive_Install_Incompatible_Selection_ErrorLog);
			for( Iterator i = offerings.iterator(); i.hasNext();) {
				IOffering offering = (IOffering) i.next();
				String prop = offering.getProperties().getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
				log.error(Messages.AgentUtil_Intutive_Property_Error , new Object[]{offering.getName(),prop});
			}
			return Statuses.ERROR.get( Messages.AgentUtil_Intuitive_Install_Incompatible_Selection_Error, new Object[0]);
		}
		 
		// An install into a non-empty profile needs the same state on both sides, e.g. installed
		// INTUITIVE with a selection that is also INTUITIVE.
		if(jobType.isInstall()) { 
			if( !bEmptyProfile ) {
				if(	installedOfferingsStatus != selectedOfferingsStatus) {
					String offeringLabel = OfferingUtil.getOfferingOrFixLabel(offeringOrFixes[0]);
					log.error(Messages.AgentUtil_Intuitive_Install_Incompatible_Installed_Packages_ErrorLog, new Object[]{offeringLabel});
					for (int i=0; i<installedOfferings.length; i++) {
						String prop = installedOfferings[i].getProperties().getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
						log.error(Messages.AgentUtil_Intutive_Property_Error ,
								new Object[]{installedOfferings[i].getName(), prop});
					}
					for( Iterator i = offerings.iterator(); i.hasNext();) {
						IOffering offering = (IOffering) i.next();
						String prop = offering.getProperties().getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
						log.error(Messages.AgentUtil_Intutive_Property_Error, new Object[]{offering.getName(),prop});
					}
					return Statuses.ERROR.get(Messages.AgentUtil_Intuitive_Install_Incompatible_Installed_Packages_Error, new Object[]{offeringLabel});
				} 			
			}
		}else if(jobType.isUpdate()) {
			// && binds tighter than ||. The result is OK unless the state switches between
			// NON_INTUITIVE and INTUITIVE. The switch to INTUITIVE is allowed only when as many
			// offerings are selected as are installed. Example: 3 installed non-intuitive and 3
			// selected intuitive gives OK, while 2 selected gives the error. INTUITIVE to
			// NON_INTUITIVE always fails.
			if( !(installedOfferingsStatus == IntuitiveState.NON_INTUITIVE && 
					selectedOfferingsStatus == IntuitiveState.INTUITIVE) && !(installedOfferingsStatus == IntuitiveState.INTUITIVE && 
							selectedOfferingsStatus == IntuitiveState.NON_INTUITIVE)
				|| installedOfferingsStatus == IntuitiveState.NON_INTUITIVE && selectedOfferingsStatus == IntuitiveState.INTUITIVE &&
				installedOfferings.length == offerings.size() ){
				return Status.OK_STATUS;				
			}			
			//Update is incompatible
			IOffering updatingOffering = getCorrespondingOffering(installedOfferings, offeringOrFixes);
			String prop = updatingOffering.getProperties().
					getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
			log.error(Messages.AgentUtil_Intutive_Installed_Property_Error , 
					new Object[]{OfferingUtil.getOfferingOrFixLabel(updatingOffering),
					prop});
			prop = offeringOrFixes[0].getProperties().
					getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
			log.error(Messages.AgentUtil_Intutive_Update_Property_Error , 
					new Object[]{OfferingUtil.getOfferingOrFixLabel(offeringOrFixes[0]),
					prop});
			return Statuses.ERROR.get(Messages.AgentUtil_Intuitive_Update_Incompatible_Error, 
					new Object[]{OfferingUtil.getOfferingOrFixLabel(updatingOffering),
					OfferingUtil.getOfferingOrFixLabel(offeringOrFixes[0])});			
		}else if(jobType.isRollback()) {
			// OK unless going from an INTUITIVE installed state to a NON_INTUITIVE selection. That
			// change is allowed only when the installed count equals the job count, fix jobs
			// included. Example: 2 installed and 2 rollback jobs gives OK, while 3 jobs gives the
			// error.
			if( !(installedOfferingsStatus == IntuitiveState.INTUITIVE && 
					selectedOfferingsStatus == IntuitiveState.NON_INTUITIVE) ||
					installedOfferingsStatus == IntuitiveState.INTUITIVE && 
					selectedOfferingsStatus == IntuitiveState.NON_INTUITIVE &&
					installedOfferings.length == offeringOrFixes.length) {
				return Status.OK_STATUS;				
			} 
			//Rollback is incompatible
			IOffering rollbackOffering = getCorrespondingOffering(installedOfferings, offeringOrFixes);
			String prop = rollbackOffering.getProperties().
					getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
			log.error(Messages.AgentUtil_Intutive_Installed_Property_Error , 
					new Object[]{OfferingUtil.getOfferingOrFixLabel(rollbackOffering),
					prop});
			prop = offeringOrFixes[0].getProperties().
					getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
			log.error(Messages.AgentUtil_Intutive_Rollback_Property_Error , 
					new Object[]{OfferingUtil.getOfferingOrFixLabel(offeringOrFixes[0]),
					prop});
			return Statuses.ERROR.get(Messages.AgentUtil_Intuitive_Rollback_Incompatible_Error, 
					new Object[]{OfferingUtil.getOfferingOrFixLabel(rollbackOffering),
					OfferingUtil.getOfferingOrFixLabel(offeringOrFixes[0])});						
		}
	
		return Status.OK_STATUS;
	}
	
	/*
	 * Get the installed offering with the id of the first offering or fix,
	 * or the first installed offering if none matches.
	 */
	private static IOffering getCorrespondingOffering(
			IOffering[] installedOfferings,
			IOfferingOrFix[] offeringOrFixes){
		// Matches on id only, so any version of the same offering counts as corresponding.
		String updateOfferingId = offeringOrFixes[0].getIdentity().getId();
		int indexInstalledOffering = 0;
		for(int i = 0 ; i < installedOfferings.length ; i++) {

			if(updateOfferingId.equals(installedOfferings[i].getIdentity().getId())) {
				indexInstalledOffering = i ;
				break;
			}

		}
		
		return installedOfferings[indexInstalledOffering];
	}

	/*
	 * Return OK if there is no conflict between the incoming offerings and
	 * offerings already installed, if any, in the given profile. Conflict means
	 * a mix of "classic" and "P2" packages installed under the same profile.
	 */
	public static IStatus checkP2Compatible(List oofs, Profile profile) {

		// Values are read through getEclipseCompatibility, so a missing property counts as
		// classic. Values other than classic and p2 count as neither. Incoming fixes are
		// classified like offerings.
		boolean p2Compatible = false;
		boolean classicCompatible = false;

		// Consider each offering/fix in oofs and classify it as "p2" or "classic"
		for (Iterator i = oofs.iterator(); i.hasNext();) {
			IOfferingOrFix oof = (IOfferingOrFix) i.next();
			String value = getEclipseCompatibility(oof);
			if ("classic".equals(value)) { //$NON-NLS-1$
				classicCompatible = true;
			} else {
				if ("p2".equals(value)) { //$NON-NLS-1$
					p2Compatible = true;
				}
			}
		}

		// Consider what is already installed under profile and augment p2Compatible
		// and classicCompatible accordingly.
		if (profile != null) {
			// Installed offerings and fixes take part as well. One incoming p2 offering therefore
			// fails against any installed classic offering or fix.
			IOffering[] installedOfferings = profile.getInstallRegistry()
					.getInstalledOfferings();
			// for each offering in installedOfferings, consider its value
			// and augment p2Compatible and classicCompatible respectively
			for (int i = 0; i < installedOfferings.length; i++) {
				IOffering offering = installedOfferings[i];
				String value = getEclipseCompatibility(offering);
				if ("classic".equals(value)) { //$NON-NLS-1$
					classicCompatible = true;
				} else {
					if ("p2".equals(value)) { //$NON-NLS-1$
						p2Compatible = true;
					}
				}
			}

			// Same thing for installedFixes
			IFix[] installedFixes = profile.getInstallRegistry()
					.getInstalledFixes();
			for (int i = 0; i < installedFixes.length; i++) {
				IFix fix = installedFixes[i];
				String value = getEclipseCompatibility(fix);
				if ("classic".equals(value)) { //$NON-NLS-1$
					classicCompatible = true;
				} else {
					if ("p2".equals(value)) { //$NON-NLS-1$
						p2Compatible = true;
					}
				}
			}
		}
		// Only the combination of both kinds is an error; all classic or all p2 is fine.
		if (p2Compatible && classicCompatible) {
			return Statuses.ERROR.get(Messages.AgentUtil_Validate_Cannot_Coexist, new Object[0]);
		}
		return Status.OK_STATUS;
	}

	public static String getEclipseCompatibility(IOfferingOrFix oof) {
		String value = oof.getProperties().getProperty(
				"eclipseCompatibility", "classic"); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}


	private static IStatus checkSupercedes(List offerings, Profile profile) {
		// Both incoming and installed offerings may supersede, but only incoming offerings can be
		// superseded here. An installed offering that lists an incoming one as superseded
		// therefore blocks that install.
		IOffering[] installedOfferings = profile.getInstallRegistry()
				.getInstalledOfferings();
		List maySupercede = new ArrayList(offerings);
		maySupercede.addAll(Arrays.asList(installedOfferings));
		for (Iterator i = maySupercede.iterator(); i.hasNext();) {
			IOffering offering = (IOffering) i.next();
			List supercedes = OfferingProperty.getSupercedes(offering);
			for (Iterator j = offerings.iterator(); j.hasNext();) {
				IOffering o = (IOffering) j.next();
				if (supercedes.contains(o.getIdentity())) {
					return Statuses.ERROR.get(Messages.AgentUtil_Superceded_Offering, new Object[] {
									o.getName(),
									OfferingUtil.getOfferingOrFixLabel(offering) });
				}
			}
		}
		return Status.OK_STATUS;
	}

	private static IStatus checkProfileShare(List offerings, Profile profile) {
		// Adds the installed offerings to the selection before the share check; an installed
		// offering whose identity is already selected is counted once. With no profile, or an
		// empty one, only the selection is checked.
		if (profile != null) {
			IOffering[] installedOfferings = profile.getInstallRegistry()
					.getInstalledOfferings();
			if (installedOfferings.length > 0) {
				List allOfferings = new ArrayList(offerings.size()
						+ installedOfferings.length);
				Set offeringIds = new HashSet(offerings.size());
				for (Iterator i = offerings.iterator(); i.hasNext();) {
					IOffering offering = (IOffering) i.next();
					allOfferings.add(offering);
					offeringIds.add(offering.getIdentity());
				}
				for (int k = 0; k < installedOfferings.length; k++) {
					IOffering offering = installedOfferings[k];
					if (!offeringIds.contains(offering.getIdentity())) {
						allOfferings.add(offering);
					}
				}
				offerings = allOfferings;
			}
		}
		return checkProfileShare(offerings);
	}

	private static IStatus checkProfileShare(List offerings) {
		// Intersects the profile share sets of all offerings in order; the first offering that
		// leaves the intersection empty fails. PEK offerings are skipped. Example: {a,b}, {b,c},
		// {c} leaves {b} after two offerings and nothing after the third, which is reported.
		Set shareIntersection = null;
		for (Iterator i = offerings.iterator(); i.hasNext();) {
			IOffering offering = (IOffering) i.next();
			if (LicenseUtils.isPEKOffering(offering)) {
				// PEK offerings are not checked for profile sharing
				continue;
			}
			Set shareSet = OfferingProperty.getProfileShareSet(offering);
			// An extension offering with no share set joins any profile. A non-extension offering
			// with an empty set empties the intersection as soon as it is combined with another
			// offering.
			if (shareSet.isEmpty()) {
				if (Agent.isExtensionOffering(offering)) {
					/*
					 * Extension packages without their own share set are
					 * treated as part of the universal share set
					 */
					shareSet = OfferingProperty.UNIVERSAL_SET;
				}
			}
			if (shareIntersection == null) {
				shareIntersection = shareSet;
				continue;
			}
			shareIntersection = intersectShareSets(shareIntersection, shareSet);
			if (shareIntersection.isEmpty()) {
				// To name a pair, the list is searched for an offering whose own share set
				// overlaps the failing one; if none does, only the failing offering is named. This
				// search uses the raw share sets, without substituting the universal set.
				for (Iterator j = offerings.iterator(); j.hasNext();) {
					IOffering otherOffering = (IOffering) j.next();
					Set otherShareSet = OfferingProperty
							.getProfileShareSet(otherOffering);
					if (!intersectShareSets(shareSet, otherShareSet).isEmpty()) {
						return Statuses.ERROR.get(
								Messages.AgentSelectorExpander_Incompatible_Profile_Share, new Object[] {
										OfferingUtil.getOfferingOrFixLabel(otherOffering),
										OfferingUtil.getOfferingOrFixLabel(offering) });
					}
				}
				return Statuses.ERROR.get(
						Messages.AgentSelectorExpander_Incompatible_Profile_Share2, new Object[] {
								OfferingUtil.getOfferingOrFixLabel(offering) });
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @param set1 First set
	 * @param set2 Second set
	 * @return the intersection of the given sets
	 */
	private static Set intersectShareSets(Set set1, Set set2) {
		// UNIVERSAL_SET is matched by reference and acts as the identity element of the
		// intersection, so the same constant instance must be used everywhere.
		if (set1 == OfferingProperty.UNIVERSAL_SET) {
			return set2;
		}
		if (set2 == OfferingProperty.UNIVERSAL_SET) {
			return set1;
		}
		if (set1.isEmpty() || set2.isEmpty()) {
			// The result may be the immutable empty set or one of the arguments; callers only read
			// it.
			return Collections.EMPTY_SET;
		}
		Set result = new HashSet(set1);
		result.retainAll(set2);
		return result;
	}

	private static boolean hasIncompatibleOverriddenPredefineds(
			final IOffering[] offerings) {
		// Comparing every offering with the first is enough because map equality is transitive: if
		// all match the first, they all match each other. Fewer than two offerings cannot
		// conflict.
		if (offerings == null || offerings.length < 2) {
			return false;
		}
		if (hasIncompatibleOverriddenPredefineds(offerings[0], offerings, 1)) {
			return true;
		}
		return false;
	}

	private static boolean hasIncompatibleOverriddenPredefineds(
			final Profile profile, final IOffering offering) {
		if (profile == null || offering == null) {
			return false;
		}
		// Starts at index 0, so the offering is compared with every installed offering, including
		// an installed copy of itself.
		if (hasIncompatibleOverriddenPredefineds(offering, profile
				.getInstallRegistry().getInstalledOfferings(), 0)) {
			return true;
		}
		return false;
	}

	private static boolean hasIncompatibleOverriddenPredefineds(
			final IOffering givenOffering, final IOffering[] otherOfferings,
			final int startIndex) {
		Map map1 = PredefinedSelectors.makeOverridesMap(givenOffering
				.getProperties(), false);

		for (int i = startIndex; i < otherOfferings.length; i++) {
			Map map2 = PredefinedSelectors.makeOverridesMap(otherOfferings[i]
					.getProperties(), false);
			// if they are both null, they are compatible; if one is null and
			// other is not, they are not compatible
			if (incompatibleOverrides(givenOffering, map1, otherOfferings[i],
					map2)) {
				return true;
			}
		}
		return false;
	}

	private static boolean incompatibleOverrides(IOffering offering1, Map map1,
			IOffering offering2, Map map2) {
		// if they are both null, they are compatible; if one is null and other
		// is not, they are not compatible
		if (map1 == null) {
			if (map2 != null) {
				log
						.debug("Only one has overridden predefined selectors!"); //$NON-NLS-1$
				log.debug("{0}: {1}", new Object[] { offering2, map2 }); //$NON-NLS-1$
				return true;
			}
		} else if (!map1.equals(map2)) {
			log.debug("Overridden predefined selectors don't match!"); //$NON-NLS-1$
			log.debug("{0}: {1}", new Object[] { offering1, map1 }); //$NON-NLS-1$
			log.debug("{0}: {1}", new Object[] { offering2, map2 }); //$NON-NLS-1$
			return true;
		}

		return false;
	}
	public static Profile makeNewProfileForJob(AbstractJob job){
		IOffering offering = job.getOffering();
		// No new profile is allowed for extension package or PEK
		if( Agent.isExtensionOffering(offering) || LicenseUtils.isPEKOffering(offering) ) 
			return null;
		Profile profile = makeNewProfileForOffering(offering, job.getInstallLocation());
		BitModeUtils.initializeProfilePlatformProperties(profile, new IOffering[]{offering});
		return profile;
	}
	
	private static Profile makeNewProfileForOffering(IOffering offering, String installLocation) {
		// The new profile is a shadow. A null result is returned instead if the offering breaks
		// the singleton rules against other profiles.
		Profile profile = Profile.makeNewProfileForOffering(offering, null, installLocation, true);
		IStatus status = singletonOfferingCheck(profile, offering);
		if (!status.isOK()) {
			return null;
		}
		profile.setShadow(true);
		return profile;
	}

	public static Profile makeNewIMProfileForJob(AbstractJob job){
		Profile profile = makeNewProfileForJob(job);
		return profile;
	}	
	
	/**
	 * Among the offerings that may get a profile, picks the one with the smallest maximum install
	 * location length, so the profile follows the strictest path limit. Ties keep the earlier
	 * offering; example: lengths 120, 80, 80 pick the second. Returns null when every offering is
	 * an extension or a PEK. Platform properties come from all offerings.
	 */
	public static Profile makeNewProfileForOfferings(IOffering[] offerings, List jobs){
		int maxLen = Integer.MAX_VALUE;
		IOffering offering = null;
		for( int i = 0; i < offerings.length; i++) {
			IOffering currentOffering = offerings[i];
			// No new profile is allowed for extension package or PEK
			if( Agent.isExtensionOffering(currentOffering) || LicenseUtils.isPEKOffering(currentOffering) ) 
				continue;
			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(currentOffering);
			if( pathLength < maxLen  ) {
				maxLen = pathLength;
				offering = currentOffering;
			}
		}
		if( offering == null )
			return null;
		Profile profile = makeNewProfileForOffering(offering, getInstallLocation(jobs));
		BitModeUtils.initializeProfilePlatformProperties(profile, offerings);
		return profile;
	}
	
	/**
	 * Install location of the first InstallJob in the list, or null when there is none.
	 */
	private static String getInstallLocation(List jobs) {
		for (Iterator i = jobs.iterator(); i.hasNext();) {
			AbstractJob object = (AbstractJob) i.next();
			if (object instanceof InstallJob) {
				return ((InstallJob) object).getInstallLocation();
			}
		}
		return null;
	}
	
	/**
	 * Maps the directory check to an install location message; OK stays OK.
	 */
	public static IStatus validateInstallDirectoryPermissions(
			String installLocation) {
		IStatus status = Status.OK_STATUS;
		File dir = new File(installLocation);
		DirPermissionStatus permStatus = validateDirectoryPermissions(dir);	
		if (permStatus.equals(DirPermissionStatus.NO_READ)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Installation_Directory_Not_Readable, 
					new Object[]{dir.toString()});
		} else if (permStatus.equals(DirPermissionStatus.NO_WRITE)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Installation_Directory_Not_Writable, 
					new Object[]{dir.toString()});
		} else if (permStatus.equals(DirPermissionStatus.NO_CREATE)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Installation_Directory_Parent_Dirs_Not_Executable, 
					new Object[]{dir.toString()});
		} else if (permStatus.equals(DirPermissionStatus.NO_READ_WRITE)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Installation_Directory_Not_Readable_And_Not_Writable, 
					new Object[]{dir.toString()});
		}
		return status;
	}
	
	public static IStatus validateCommonDirectoryPermissions(
			String directory) {
		IStatus status = Status.OK_STATUS;
		// A null or empty shared resources directory is not checked.
		if (directory == null || directory.equals("")) { //$NON-NLS-1$
			return status;
		}
		File dir = new File(directory);
		DirPermissionStatus permStatus = validateDirectoryPermissions(dir);	
		if (permStatus.equals(DirPermissionStatus.NO_READ)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Shared_Resources_Dir_Not_Readable, 
					new Object[]{dir.toString()});
		} else if (permStatus.equals(DirPermissionStatus.NO_WRITE)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Shared_Resources_Dir_Not_Writable, 
					new Object[]{dir.toString()});
		} else if (permStatus.equals(DirPermissionStatus.NO_CREATE)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Shared_Resources_Dir_Parent_Dirs_Not_Executable, 
					new Object[]{dir.toString()});
		} else if (permStatus.equals(DirPermissionStatus.NO_READ_WRITE)) {
			status = Statuses.ERROR.get(Messages.AgentUtil_Shared_Resources_Dir_Not_Readable_And_Not_Writable, 
					new Object[]{dir.toString()});
		}
		return status;
	}
	
	private static DirPermissionStatus validateDirectoryPermissions(File dir) {
		DirPermissionStatus status = DirPermissionStatus.OK;
		// Admin mode returns OK without touching the file system.
		if (CicCommonSettings.getAccessRightsMode().isAdminMode()) {
			// Ignore for admin mode
			return status;
		}
		
		
		if (dir.isDirectory()) { // if the dir exists
			if (!FileUtil.canWrite(dir)) { // check permissions for write
				status = DirPermissionStatus.NO_WRITE;
			}
			// Read permission is tested only in group mode, so NO_READ and NO_READ_WRITE occur
			// only there.
			if (CicCommonSettings.getAccessRightsMode().isGroupMode()) {
				// only do this test for group mode
				if (!FileUtil.canRead(dir)) { // check permissions for read
					if (status.equals(DirPermissionStatus.NO_WRITE)) {
						status = DirPermissionStatus.NO_READ_WRITE;
					} else {
						status = DirPermissionStatus.NO_READ;
					}
				}
			}
		} else { // directory doesn't exist
			if (!FileUtil.directoryIsWriteable(FileUtil
					.getCanonicalPath(dir))) { // check permissions for execute
				// on all parent directories
				status = DirPermissionStatus.NO_CREATE;
			}
		}
		return status;
	}

	/**
	 * Validate that the installer can use 'location' as a cache location.
	 * 
	 * @param jobs -
	 *            All the jobs or null if there are none available. If no jobs exist and no
	 *            agent profile exists then the agent location validation is skipped.
	 * 
	 * @param location -
	 *            The string the user put in the text box
	 * @param offerings - 
	 *            The list of offerings used to check the cache location lengths
	 * @return Status (OK, WARNING, ERROR)
	 */
	public static ICicStatus validateCacheLocation(final List jobs, final String location, IOffering[] offerings) {
		// A null list is passed on as a null array, which skips the lookup of an agent install
		// job.
		if( jobs == null )
			return validateCacheLocation((AgentJob[]) null, location, offerings);
		return validateCacheLocation(AgentJob.toArray(jobs), location, offerings);
	}
	
	/**
	 * Checks run in order, and the first failure wins: path syntax, comma, per-offering length
	 * limit, location under the agent install directory, then whatever already exists at the
	 * location.
	 */
	public static ICicStatus validateCacheLocation(final AgentJob[] jobs, final String location, IOffering[] offerings) {
		IStatus status = PlatformUtils.validatePath(location);
		if (!status.isOK()) {
			return Statuses.ERROR.get(Messages.CacheManager_Invalid_Cache_Location + " " + status.getMessage(), new Object[0]);  //$NON-NLS-1$
		}
		
		// Comma is not allowed in the path.
		if (location.indexOf(',') >= 0) {
			return Statuses.ERROR.get(Messages.AgentUtil_Shared_Resources_Directory_Path_May_Not_Contain_A_Comma, new Object[0]);
		}
		
		if ( offerings != null ){
			for ( int i=0 ; i < offerings.length;  i++ ){
				IOffering offering = offerings[i];
				int length = PlatformUtils.getMaxCacheLocationLengthForOffering(offering);
				// Example: a limit of 100 and a 130-character location give an error naming 100
				// and the 30 extra characters.
				if( location.length() > length){
					String msg = NLS.bind(Messages.CacheManager_Offering_Cache_Location_Length, 
							new Object[]{offering.getName(), Integer.valueOf(length), 
									Integer.valueOf(location.length()-length)});
					return Statuses.ERROR.get(msg, new Object[0]);
				}
			}
		}
		
		// Ensure that the cache location doesn't reside below the IM Install location
		// Get the IM install dir
		String agentDirPath = null;
		final Profile agentProfile = Agent.getInstance().getAgentProfile();
		if (agentProfile != null) {
			// A profile that skips location validation accepts any location that passed the syntax
			// and length checks above, before the existence checks run.
			if (agentProfile.skipLocationValidation()) { 
				return Statuses.DEFAULT_OK_STATUS;
			}
			agentDirPath = agentProfile.getInstallLocation();
		} else if (jobs != null) {
			// Without an installed agent, the agent install job of this selection supplies the
			// directory.
			AgentJob installIMJob = getInstallIMJob(jobs);
			if( installIMJob != null) {
				if (installIMJob.getProfile().skipLocationValidation()) { 
					return Statuses.DEFAULT_OK_STATUS;
				} else if (installIMJob.getProfile().getInstallLocation() != null){
					agentDirPath = installIMJob.getProfile().getInstallLocation();
				}
			} 
		}
		
		if (agentDirPath != null && FileUtil.directoriesAreRelated(agentDirPath, location)) {
			return Statuses.ERROR.get(Messages.AgentUtil_Shared_Resources_Directory_Not_Allowed_Under_IM_Install_Dir, 
					new Object[] { location, agentDirPath });
		}
	
		File file = new File(location);
		if( !file.exists() ) { 
			// If the dir doesn't exist, it's valid. The Agent operations will create it.
			return Statuses.DEFAULT_OK_STATUS;
		}		
		
		// A file can't be the cache location.
		if ( !file.isDirectory() ) {
			return Statuses.ERROR.get(Messages.Agent_Invalid_Cache_Location, new Object[] {location});
		}
		
		String[] fileList = file.list();
		// Can set the cache location as an empty directory 
		if( fileList.length == 0 ) { 
			return Statuses.DEFAULT_OK_STATUS;
		}
		// If there's a repository there, warn if it's a cache repository, otherwise
		// it's an invalid cache location
		RepositoryGroup tmpGroup = new RepositoryGroup("tmpGroup"); //$NON-NLS-1$
		// Probes the location as a repository; a null result means it is not one.
		IRepository rep = tmpGroup.addExistingRepository(location, false);
		if (rep != null) {
			try {
				// A CACHE_MANAGER_REPOSITORY value of cache marks a cache repository and only
				// warns, while any other value marks a foreign repository and fails. Without that
				// value, a repository with metadata fails and one without metadata only warns.
				String id = rep.getSiteProperties().getProperty("CACHE_MANAGER_REPOSITORY"); //$NON-NLS-1$
				if( id != null && id.length() > 0 ) {
					if( id.equals("cache") ) //$NON-NLS-1$
						return Statuses.WARNING.get(Messages.Agent_Possible_Invalid_Cache_Location_Repository, 
								new Object[]{location});
					// It's a repository from something different.
					return Statuses.ERROR.get(Messages.Agent_Invalid_Cache_Location_Repository, new Object[] {location});
				} else if( rep.containsMetadata() ){
					// It's some other repository. Don't set it as the cache location.
					return Statuses.ERROR.get(Messages.Agent_Invalid_Cache_Location_Repository, new Object[] {location});
				} else {
					return Statuses.WARNING.get(Messages.Agent_Possible_Invalid_Cache_Location_Repository, 
							new Object[]{location});
				}
			} finally {
				// The temporary group is emptied on every exit path, so the probed repository does
				// not stay registered.
				tmpGroup.removeAllRepositories();
			}
		} 
		// The location is still valid if its only entry is the incomplete downloads directory.
		if (fileList.length == 1) {
			File dipDir = CacheManager.getIncompleteDownloadsDir(file);
			IPath foundPath = new Path(new File(file, fileList[0]).toString());
			IPath dipPath = new Path(dipDir.toString());
			// Passes when the single entry lies on the path to the incomplete downloads directory.
			// Example: with entry x and the downloads directory at x/y inside the location, x is a
			// prefix of x/y.
			if (foundPath.isPrefixOf(dipPath)) {
				return Statuses.DEFAULT_OK_STATUS;
			}
		}
		// Must be something weird. Don't set it.
		return Statuses.ERROR.get(Messages.Agent_Invalid_Cache_Location, new Object[] {location});
	}
	
	/**
	 * Method validateVistaVirtualizationLocation.
	 * 
	 * String - the selected shared resource directories path.
	 * IOffering[] - The offerings that are going to be installed.
	 * 
	 * Return a warning status if the location is inside the virtualization area and one of the
	 * offerings asks for it. Otherwise an OK status is returned
	 * 
	 * @return IStatus
	 */
	public static ICicStatus validateVistaVirtualizationLocation(String location, IOffering[] offerings) {
		// Nothing is checked without offerings, or on systems other than Windows Vista and
		// similar.
		if( offerings == null || offerings.length == 0)
			return Statuses.DEFAULT_OK_STATUS;
		
		if ( !CicCommonSettings.isWindowsVistaOrSimilar()) {
			return Statuses.DEFAULT_OK_STATUS; // The current OS doesn't need this check.
		}
		boolean warnVistaVirtualizationDir = false;
		// One offering asking for the warning is enough.
		for (int i = 0; i < offerings.length; ++i) {
			IOffering offering = offerings[i];
			if ( OfferingProperty.warnVistaVirtualizationDir(offering)) {
				warnVistaVirtualizationDir = true;
				break;
			}
		}
		
		if (warnVistaVirtualizationDir && startsWithSpecialFolder(location)) {
			String os_name = System.getProperty("os.name"); //$NON-NLS-1$
			// The OS name is shown in the message when known; otherwise the generic Vista message
			// is used.
			if (os_name != null && os_name.trim().length() != 0) {
				return Statuses.WARNING.get(Messages.Virtualization_Warning, new Object[] {os_name, os_name});
			} else {
				return Statuses.WARNING.get(Messages.Vista_Virtualization_Warning, new Object[0]);
			}
		}
		return Statuses.DEFAULT_OK_STATUS;
	}
	
	/* Validate the install location of the first job's profile */
	public static IStatus validateVistaVirtualizationLocation( List jobs, IOffering[] offerings ) {
		if( jobs == null || jobs.isEmpty() )
			return Status.OK_STATUS;
		// Only the first job's profile location is checked, and a missing location passes.
		AgentJob job = (AgentJob)jobs.get(0);
		String installLocation = job.getProfile().getInstallLocation();
		if( installLocation == null || installLocation.length() == 0 )
			return Status.OK_STATUS;
		return validateVistaVirtualizationLocation( installLocation, offerings );
	}
	
	// Test if dirPath starts with "PROGRAM_FILES", "PROGRAM_FILES (X86)", "COMMON_APPDATA" or "WINDOWS".
	private static boolean startsWithSpecialFolder(String dirPath) {
        boolean return_value = false;
        
        String[] specialPaths = new String[4];
        specialPaths[0] = PlatformUtils.getSpecialFolder("PROGRAM_FILES", false).toLowerCase(); //$NON-NLS-1$
        specialPaths[1] = PlatformUtils.getSpecialFolder("PROGRAM_FILES", true).toLowerCase(); //$NON-NLS-1$
        specialPaths[2] = PlatformUtils.getSpecialFolder("COMMON_APPDATA").toLowerCase(); //$NON-NLS-1$
        specialPaths[3] = PlatformUtils.getSpecialFolder("WINDOWS").toLowerCase(); //$NON-NLS-1$
        
        // Case-insensitive prefix test that must end at a path boundary. Example: for c:\program
        // files, the path c:\program files\x matches, c:\program files itself matches, and
        // c:\program files2 does not.
        if (dirPath != null) {        
            for (int i=0; i<specialPaths.length; i++) {
                String s = specialPaths[i];
                if (s != null) {
                    int sl = s.length();
                    
                    String lowerCasePath = dirPath.toLowerCase();
                    if (lowerCasePath.startsWith(s)) {
                        if (sl >= lowerCasePath.length()) {
                            return_value = true;
                            break;
                        } else {    
                            if (CicFileLocation.isSeparator( lowerCasePath.charAt(sl) )) {
                                return_value = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return return_value;
    }
	
	/**
	 * Gather PEK offerings from the pool or, if there is none, from the repositories
	 * @param pool All offerings in pool
	 * @return Candidate offerings
	 */
	private static List getAllPekOfferings(List pool) {
		List result = new LinkedList();
		
		// Without a pool, every offering in the agent's repository group is fetched.
		List offerings = pool;
		if (pool == null) {
			IRepositoryGroup repositories = Agent.getInstance().getRepositoryGroup();
			offerings = repositories.getAllOfferings(new NullProgressMonitor());
		}
		
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			if (LicenseUtils.isPEKOffering(offering)) {
				result.add(offering);
			}
		}
		
		return result;		
	}
	
	/**
	 * Gather PEK offerings applicable to given product offering.
	 * Offering level.
	 * @param prod Product offering
	 * @param pool All offerings in pool
	 * @return Candidate offerings
	 */
	private static List getAllApplicablePekOfferings(IOffering prod, List pool) {
		List peks = getAllPekOfferings(pool);
		List result = new LinkedList();
		
		for (Iterator iter = peks.iterator(); iter.hasNext();) {
			IOffering pek = (IOffering) iter.next();
			if (LicenseUtils.isPekApplicableToOffering(pek, prod)) {
				result.add(pek);
			}
		}
		
		return result;
	}
	
	/**
	 * Gather PEK offerings applicable to given product offering.
	 * Feature level.
	 * @param prod Product offering
	 * @param featureOrGroup Feature or group
	 * @param pool All offerings in pool
	 * @return Candidate offerings
	 */
	private static List getAllApplicablePekOfferings(IOffering prod, IFeatureBase featureOrGroup, List pool) {
		List peks = getAllPekOfferings(pool);
		List result = new LinkedList();
		
		for (Iterator iter = peks.iterator(); iter.hasNext();) {
			IOffering pek = (IOffering) iter.next();
			if (LicenseUtils.isPekApplicableToFeature(pek, prod, featureOrGroup)) {
				result.add(pek);
			}
		}
		
		return result;
	}
	
	/**
	 * Select one PEK per id.
	 * <p>
	 * If there is more than 1 PEK with the same id, prefer the one whose
	 * first license kind is permanent. In any other case, choose the most updated one.
	 */
	private static void pickPeks(List peks, LinkedHashMap peksToPick) {
		// Rules per id, in list order: the first PEK seen is kept. A kept PEK whose first license
		// kind is permanent is never replaced; otherwise a permanent one replaces it, or else a
		// strictly higher version does. Example: trial 2.0, then permanent 1.0, then permanent 3.0
		// keeps permanent 1.0. The map keeps ids in first-seen order.
		for (Iterator iterator = peks.iterator(); iterator.hasNext();) {
			IOffering pek = (IOffering) iterator.next();			
			String pekId = pek.getIdentity().getId();
			IOffering pekToPick = (IOffering) peksToPick.get(pekId);
			
			// No PEK with this id in our PEKs map?
			if (pekToPick == null) {
				peksToPick.put(pekId, pek);
				continue;
			}		
			
			// An already picked permanent license PEK wins
			if (LicenseUtils.getLocalizedLicenseKindsArray(pekToPick)[0].equalsIgnoreCase(LicenseUtils.LICENSE_TYPE_PERM)) {
				continue;
			}

			if (LicenseUtils.getLocalizedLicenseKindsArray(pek)[0].equalsIgnoreCase(LicenseUtils.LICENSE_TYPE_PERM)) {
				peksToPick.put(pekId, pek);
				continue;
			}
			
			// New most updated PEK
			if (pek.getVersion().compareTo(pekToPick.getVersion()) > 0) {
				peksToPick.put(pekId, pek);
			}
		}
	}
	
	/**
	 * A missing preference means enabled; only the exact lower-case value false disables it.
	 */
	private static boolean isPekAutoEnabled() {
		String enableStr = CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.PREF_LICENSE_AUTO_PEK.key(), null);
		if (enableStr != null) {
			return !enableStr.equals("false"); //$NON-NLS-1$
		}
		
		return true;
	}
	
	/**
	 * Find the applicable PEK offerings for the given product offering.
	 * 
	 * It will search the given pool, if given, otherwise will search
	 * the current repositories
	 * 
	 * @param prod Product offering
	 * @param pool All offerings in repositories
	 * @return Array with applicable PEKs
	 */
	public static IOffering[] getApplicablePekOfferings(IOffering prod, List pool) {

		// PEK offerings never pull in further PEKs.
		if (prod == null || LicenseUtils.isPEKOffering(prod)) {
			return null;
		}
		// Make sure PEK dependency is enabled
		if (!isPekAutoEnabled()) {
			return null;
		}
		
		List peks = getAllApplicablePekOfferings(prod, pool);
		LinkedHashMap peksToPick = new LinkedHashMap();
		pickPeks(peks, peksToPick);
		
		// One PEK per id, returned in first-seen id order.
		return OfferingUtil.toOfferingArray(peksToPick.values());
	}

	/**
	 * Find the applicable PEK offering for the given product offering.
	 * 
	 * Must be at the feature level.
	 * 
	 * It will search the given pool, if given, otherwise will search
	 * the current repositories.
	 * 
	 * @param prod Product offering
	 * @param featureOrGroup Feature or group
	 * @param pool All offerings in repositories
	 * @return The applicable PEK or null
	 */
	public static IOffering getApplicablePekOffering(IOffering prod, IFeatureBase featureOrGroup, List pool) {

		if (prod == null || LicenseUtils.isPEKOffering(prod)) {
			return null;
		}
		// Make sure PEK dependency is enabled
		if (!isPekAutoEnabled()) {
			return null;
		}	
		
		List peks = getAllApplicablePekOfferings(prod, featureOrGroup, pool);
		LinkedHashMap peksToPick = new LinkedHashMap();
		pickPeks(peks, peksToPick);
		
		// Fail for more than 1 matching PEK offering
		if (peksToPick.size() != 1) {
			return null;
		}
		
		IOffering result = (IOffering) peksToPick.values().iterator().next();
		return result;
	}

	public static boolean isPekInstalled( IOffering pek ) {
		Agent agent = Agent.getInstance();
		// In skip-install mode nothing counts as installed.
		if( agent.isSkipInstall() )
			return false;
		
		IOffering[] installedpeks = agent.getInstalledOfferings(Profile.getLicenseProfile(agent));
		if( installedpeks == null || installedpeks.length < 1) {
			return false; // pek not installed
		}
		for (int i = 0; i < installedpeks.length; i++) {
			IOffering installedpek = installedpeks[i];
			// Both identity and version must match; another version of the same PEK counts as not
			// installed.
			if (installedpek.getIdentity().equals(pek.getIdentity()) && installedpek.getVersion().equals(pek.getVersion()))
				return true;
		}
		return false;	
	}
	
	public static List getPekInstallJobs( IOffering prod ) {
		Agent agent = Agent.getInstance();
		IOffering[] peks = getApplicablePekOfferings(prod, null);
		if( peks == null ) {
			return new ArrayList();
		}
		ArrayList result = new ArrayList(peks.length);
		for (int i = 0; i < peks.length; i++) {
			IOffering pek = peks[i];
			if( !isPekInstalled(pek)) {
				List pekfl = pek.getFeatureGroup().getChildren();
				IFeature[] pekfa = OfferingUtil.toFeaturesAsArray(pekfl);
				// The PEK is prepared with all extension categories before its job is built. The
				// job installs every child of the PEK's feature group into the license profile.
				agent.prepare(pek, ExtensionCategory.ALL, new NullProgressMonitor());
				AgentJob pekjob = new InstallJob(Profile.getLicenseProfile(agent), pek, pekfa);
				result.add(pekjob);
			}
		}
		return result;
	}	
	/**
	 * Get the visible installed features for the offering in the profile.
	 */
	public static Collection<IFeature> getVisibleInstalledFeatures(final Agent agent, final Profile profile, final IOffering offering) {
		Set<IFeature> installedFeatures = agent.getInstalledFeatures(profile, offering);
		ArrayList<IFeature> visible = new ArrayList<IFeature>(installedFeatures.size());
		for (IFeature feature : installedFeatures) {
			if (feature.isVisible()) {
				visible.add(feature);
			}
		}
		return visible;
	}

	/**
	 * Get the visible installed optional features for the offering in the profile.
	 */
	public static Collection<IFeature> getVisibleOptionalInstalledFeatures(final Agent agent, final Profile profile, final IOffering offering) {
		Set<IFeature> installedFeatures = agent.getInstalledFeatures(profile, offering);
		ArrayList<IFeature> visible = new ArrayList<IFeature>(installedFeatures.size());
		for (IFeature feature : installedFeatures) {
			if (feature.isVisible() && !OfferingUtil.isFeatureRequired(feature)) {
				visible.add(feature);
			}			
		}
		return visible;
	}
	
	/**
	 * Groups a list of jobs by profile. Jobs in error are skipped.
	 * @param checkProfile True if it should check that the profile is in the registry We want to do that when installing but not uninstalling because we still want to clean up corrupted registries
	 * @return List of AgentJob arrays
	 */
	public static Collection groupByProfile(
		AgentJob[] jobs,
		boolean checkProfile) {
		MapList map = new MapList();
		// Jobs in error are dropped, and the rest are grouped by profile id.
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			if( job.isError() )
				continue;
			String profileId = job.getProfile().getProfileId();
			if (checkProfile && map.contains(profileId) ) {
				if( !InstallRegistry.getInstance().hasProfile(job.getProfile())){
					throw new IllegalArgumentException(NLS.bind("Profile is not registered: {0}", profileId)); //$NON-NLS-1$
				}
			}
			map.add(profileId, job);
		}
		int size = map.size();
		// With no group, an immutable empty list is returned. With exactly one profile id, that
		// group's array is returned in a singleton list.
		if (size == 0) {
			return Collections.EMPTY_LIST;
		} else if (size == 1) {
			// Only one group
			return Collections.singletonList(AgentJob.toArray((List) map.toMap().values().iterator().next()));
		}
		//	Copy the old list and arrays as lists and arrays.
		Collection result = new ArrayList(size);
		for (Iterator i = map.toMap().values().iterator(); i.hasNext();) {
			List list = (List) i.next();
			result.add(AgentJob.toArray(list));
		}
		return result;
	}

	/**
	 * Return whether a set of AgentJobs includes installing or updating the agent.
	 * 
	 * @param jobs -
	 *            Jobs to check for installing the agent.
	 * @return true - The agent will be installed/updated; false - It's not in the list.
	 */
	public static boolean hasInstallAgentJob(final AgentJob[] jobs) {
		// True for an install or update job whose offering is the agent offering; modify,
		// uninstall and fix jobs do not count.
		if( jobs == null || jobs.length == 0 ) 
			return false;
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			IOffering offering = job.getOffering();
			if ((job.getType().isInstall() || job.getType().isUpdate())
					&& offering != null && Agent.getInstance().isAgentOffering(offering))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Set if only install agent
	 * @param value
	 */
	public static void setOnlyInstallingAgent(boolean value) {
		onlyInstallingAgent = value;
	}
	
	static void setOnlyInstallingAgent(AgentJob [] jobs) {
		// The flag is set only when the single job installs or updates the agent. Install location
		// validation reads it to skip the cache collision check.
		setOnlyInstallingAgent(hasInstallAgentJob(jobs) && jobs.length == 1 );
	}
	

	/**
	 * Check if the operation will result in no offerings installed in the Profile that is provided.
	 * 
	 * Fixes don't contribute to the installed state of the profile.
	 * 
	 * @param jobs
	 * @return
	 */
	public static boolean isFinalUninstall(Profile profile, AgentJob [] jobs){
		// Only jobs for this profile are considered. Any non-uninstall job for it, or an offering
		// uninstalled only in part, gives false; fix jobs are ignored. Example: two installed
		// offerings, both fully uninstalled, give true; uninstalling only one of them gives false.
		if (profile == null || jobs == null || jobs.length == 0 )
			return false;
		
		InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();
		Set toBeUninstalled = new HashSet();
		for( int i=0 ; i < jobs.length ; i++ ) {
			AgentJob job = jobs[i];
			if( !profile.equals(job.getProfile()) )
				continue;
			
			AgentJob.AgentJobType type = job.getType();
			
			if( !type.isUninstall() ) {
				return false; // not all offerings/fixes are uninstalled.
			}
			IOffering offering = job.getOffering();
			
			if (offering == null) {
				continue; // A fix was selected. This can't be the main offering for the profile.
			}
			
			List featuresToBeUninstalled = job.getFeatures();
			Set installedFeatures = registry.getInstalledFeatures(offering);
			installedFeatures.removeAll(featuresToBeUninstalled);
			if( !installedFeatures.isEmpty() ){

				return false; // Not all features are selected to be uninstalled.
			}
			toBeUninstalled.add(offering);
		}
		
		if( toBeUninstalled.isEmpty() ){
			return false; // Empty selection or no offering was selected. 
		}
		
		Set installed = new HashSet();
		IOffering[] installedOfferings = registry.getInstalledOfferings();
		installed.addAll(Arrays.asList(installedOfferings));
		installed.removeAll(toBeUninstalled);
		
		return installed.isEmpty();
	}
	
	/*
	 * Return the identities of all the offerings that
	 *  are in this state which are superseded by the offering at oof
	 *  
	 * An empty list is returned if none of the offerings in this state
	 * should be superseded by the offering at oof
	 */
	private static List<IIdentity> findSupersededOfferings(Map state, IOfferingOrFix oof) {
		
		// Only offerings can supersede; a fix returns an empty list. The result holds identities
		// from the state that the offering lists as superseded.
		ArrayList<IIdentity> supersededOfferings = new ArrayList<IIdentity>(state.size());
		if (oof instanceof IOffering) {
			List supercedeOfferings = OfferingProperty.getSupercedes((IOffering) oof);
			for(Iterator j = state.keySet().iterator(); j.hasNext();) {
				IIdentity id = (IIdentity)j.next();
				if (supercedeOfferings.contains(id)) {
					supersededOfferings.add(id);
				}
			}
		}
		return supersededOfferings;
	}
	
	/**
	 * Update the list with the set of installed offerings and fixes after the jobs, which are in
	 * order, have been executed.
	 * 
	 * @param profile -
	 *            the profile to which the jobs are applied. The same profile is applied to all the
	 *            jobs.
	 * @param profileJobs -
	 *            An array of ordered jobs. The jobs are ordered according to their dependencies and
	 *            all jobs for a given profile are in it.
	 * 
	 * @param adjustJobs -
	 *            If true then each job is adjusted by the Director before it is applied.
	 * 
	 * @param results -
	 *            Is supposed to be an empty list. It will be filled in with both offerings
	 *            and fixes.
	 * @param removed -
	 *            Filled in with all offerings and fixes that have been removed.
	 */
	static void getResultingOfferingsAndFixesAndChanges(
		final IProfile profile,
		AgentJob[] profileJobs,
		boolean adjustJobs,
		List results,
		List removed) {
		// Simulates the jobs in order on a map keyed by identity, seeded with the installed
		// offerings and fixes. The LinkedHashMap keeps installed entries first, then new ones in
		// job order.
		Map state = new LinkedHashMap();
		        
		// Gather Current IOffering(s) and IFix(es) from the Current State          
		if (profile != null) {
			IOffering[] installedOfferings = profile.getInstalledOfferings();
			for (int i = 0; i < installedOfferings.length; i++) {
				state.put(installedOfferings[i].getIdentity(),
						installedOfferings[i]);
			}
			IFix[] installedFixes = profile.getInstalledFixes();
			for (int i = 0; i < installedFixes.length; i++) {
				state.put(installedFixes[i].getIdentity(), 
						installedFixes[i]);
			}
		}
        
		for (int i = 0; i < profileJobs.length; i++) {            
			AgentJob job = profileJobs[i];
			if( adjustJobs ) { // if the jobs are pre-adjusted then they don't need to be.
				job = Director.getAdjustedJob(job);
				assert (profile == null || job.getProfile() == profile);
			}
			IOfferingOrFix oof = job.getOfferingOrFix();
			if( job.isInstall() || job.isUpdate() || job.isRollback() ) {
				// put replaces an entry with the same identity and returns the old one, which
				// counts as removed. Only a new identity triggers the supersedes check.
				Object oldValue = state.put(oof.getIdentity(), oof);
				if (oldValue == null) {
					// Some offerings require removal of an older version in order to be installed.
					List<IIdentity> supersedeOfferings  = findSupersededOfferings(state, oof);
					// Traverse the list of superseded offerings
					for (IIdentity id : supersedeOfferings) {
						oldValue = state.remove(id);
						if (oldValue != null) {
							removed.add(oldValue);
						}
					}
				} else {
					removed.add(oldValue);
				}
			} else if( job.isUninstall() ) {
				// Uninstalling an identity that is not in the state adds null here.
				removed.add(state.remove(oof.getIdentity()));
			}
			// Each pass adds at most one null, from an uninstall of an unknown identity, so
			// removing one null per pass keeps the list free of nulls.
			removed.remove(null);
		}
		results.addAll(state.values());
		
		// Guarded because building these strings walks every job and every result.
		if (log.isDebugLoggable()) {
			log.debug("After executing jobs:\n  " + Util.toString(profileJobs, new Util.Formatter("\n  "))); //$NON-NLS-1$ //$NON-NLS-2$
			log.debug("Resulting state is:\n  " + Util.toString(results,new Util.Formatter("\n  ") { //$NON-NLS-1$ //$NON-NLS-2$
				@Override
				protected String emptyString() {
					return "empty"; //$NON-NLS-1$
				}
				@Override
				protected String format(Object object) {
					IOfferingOrFix oof = (IOfferingOrFix) object;
					return oof.getIdentity().getId() + ' ' + oof.getVersion();
				}
			})); 
			log.debug( "Removed:\n  " + Util.toString(removed, new Util.Formatter( //$NON-NLS-1$
					"\n  ") {  //$NON-NLS-1$
				@Override
				protected String emptyString() {
					return "empty"; //$NON-NLS-1$
				}
				@Override
				protected String format(Object object) {
					IOfferingOrFix oof = (IOfferingOrFix) object;
					return oof.getIdentity().getId() + ' ' + oof.getVersion();
				}
			}));  
		}
	}

	/**
	 * Return all installed offerings and fixes after the jobs, which are in order, have been
	 * executed.
	 * 
	 * @param profile -
	 *            the profile to which the jobs are applied. The same profile is applied to all the
	 *            jobs.
	 * @param profileJobs -
	 *            An array of ordered jobs. The jobs are ordered according to their dependencies and
	 *            all jobs for a given profile are in it.
	 * 
	 * @param adjustJobs -
	 *            If true then each job is adjusted by the Director before it is applied.
	 * 
	 * @return All offerings and fixes, in unspecified order, that will be remaining installed after
	 *         the jobs have been run.
	 */
	public static IOfferingOrFix[] getResultingOfferingsAndFixes(IProfile profile, AgentJob[] profileJobs, boolean adjustJobs) {
		List afterInstall = new ArrayList();
		// The removed list is computed and discarded.
		getResultingOfferingsAndFixesAndChanges(profile, profileJobs, adjustJobs, afterInstall, new ArrayList());
		IOfferingOrFix[] updatedInstall = (IOfferingOrFix[]) afterInstall.toArray(new IOfferingOrFix[afterInstall.size()]);
		return updatedInstall;
	}
	
	/**
	 * Validate the singleton check for an offering in a profile.
	 * @param profile Profile
	 * @param offering Offering
	 * @return OK or error status
	 */
	static IStatus singletonOfferingCheck(final Profile profile, final IOffering offering) {
		// Builds a fresh snapshot of every other profile's installed offerings on each call.
		return new SingletonOfferingCheck(profile)
				.perform( new IOffering[] {offering} );
	}
	/**
	 * Singleton rules across profiles. offeringMap maps an identity and a profile to the installed
	 * offering; singletonMap maps a singleton group value and a profile to the offering holding
	 * it. Data comes from every product profile other than the target, with agent and license
	 * profiles left out.
	 */
	private static class SingletonOfferingCheck {
		private final Profile toProfile;
		private final TwoTierMap offeringMap;
		private final TwoTierMap singletonMap;
		
		/**
		 * Load singleton offering data for all other product profiles.
		 */
		SingletonOfferingCheck(Profile toProfile) {
			this.toProfile = toProfile;

			offeringMap = new TwoTierMap();
			singletonMap = new TwoTierMap();
			
			Collection registries = InstallRegistry.getInstance().getProfileInstallRegistries();
			for (Iterator i = registries.iterator(); i.hasNext();) {
				InstallRegistry.ProfileInstallRegistry registry = (InstallRegistry.ProfileInstallRegistry) i.next();
				Profile profile = registry.getProfile();
				if (profile == null || profile.equals(toProfile)
						|| profile.isAgentProfile() || profile.isLicenseProfile()) {
					continue;
				}
				IOffering[] installed = registry.getInstalledOfferings();
				for (int j = 0; j < installed.length; j++) {
					IOffering offering = installed[j];
					offeringMap.put(offering.getIdentity(), profile, offering);
					String singletonProp = OfferingProperty.getSingletonOffering(offering);
					// True and False are flags handled by checkSingleton. Any other value names a
					// group that only one profile may hold.
					if (CommonDef.True.equals(singletonProp) || CommonDef.False.equals(singletonProp)) {
						continue;
					}
					singletonMap.put(singletonProp, profile, offering);
				}
			}
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Check profile ").append(toProfile== null ? null : toProfile.getProfileId()); //$NON-NLS-1$
			for (Iterator i = offeringMap.keySet().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				sb.append("\n  ").append(id).append(" installed in:"); //$NON-NLS-1$ //$NON-NLS-2$
				for (Iterator j = offeringMap.keySet(id).iterator(); j.hasNext();) {
					Profile profile = (Profile) j.next();
					sb.append(' ').append(profile.getProfileId());
				}
			}
			for (Iterator i = singletonMap.keySet().iterator(); i.hasNext();) {
				String prop = (String) i.next();
				sb.append("\n  singletonOffering=").append(prop).append(':'); //$NON-NLS-1$
				for (Iterator j = singletonMap.keySet(prop).iterator(); j.hasNext();) {
					Profile profile = (Profile) j.next();
					IOffering offering = (IOffering) singletonMap.get(prop, profile);
					sb.append("\n    ").append(profile.getProfileId()) //$NON-NLS-1$
							.append(" - ").append(offering.getIdentity()); //$NON-NLS-1$
				}
			}
			return sb.toString();
		}
		
		IStatus perform(final IOffering [] offerings) {
			try {
				// The first failing offering ends the check, and its CoreException status becomes
				// the result.
				for (int i = 0; i < offerings.length; i++) {
					performOffering( offerings[i]);
				}
				return Status.OK_STATUS;
			} catch (CoreException e) {
				return e.getStatus();
			}
		}
		
		/**
		 * Wrapper around {@link #checkSingleton(IOffering)} and {@link #checkSingletonValue(IOffering)}.
		 * 
		 * @param offering Offering
		 * @throws CoreException Failure condition
		 */
		private void performOffering(final IOffering offering) throws CoreException {
			checkSingleton(offering);
			checkSingletonValue(offering);
		}
		
		/**
		 * Failure if offering is already installed in another profile and either
		 * it or the installed one is a singleton offering.
		 * 
		 * @param offering Offering to check
		 * 
		 * @throws CoreException Failure condition
		 */
		private void checkSingleton(IOffering offering) throws CoreException {
			IIdentity offeringId = offering.getIdentity();
			Set profiles = offeringMap.keySet(offeringId);
			if (profiles.isEmpty()) {
				return;
			}
			// A singleton offering may not be installed in another profile at all; the error names
			// the first such profile found.
			if( AgentUtil.isSingletonOffering(offering) ) { // it's a singleton offering
				Profile profile = (Profile) profiles.iterator().next();
				throw new CoreException(Statuses.ERROR.get(Messages.AgentUtil_Singleton_Offering_Error, new Object[] { offering.getName(), profile.getProfileId()}));
			} 
			// Make sure we aren't installing any offering that is a singleton but is already installed.
			for (Iterator i = profiles.iterator(); i.hasNext();) {
				Profile profile = (Profile) i.next();
				IOffering installed = (IOffering) offeringMap.get(offeringId, profile);
				if( AgentUtil.isSingletonOffering(installed) ) {
					throw new CoreException(Statuses.ERROR.get(Messages.AgentUtil_Singleton_Offering_Error,new Object[] { offering.getName(), profile.getProfileId()}));
				}
			}
		}

		/**
		 * Failure if the offering's singleton property value is already used
		 * by an offering in another profile.
		 * 
		 * @param offering Offering
		 * 
		 * @throws CoreException
		 */
		private void checkSingletonValue(IOffering offering) throws CoreException {
			String singletonProp = OfferingProperty.getSingletonOffering(offering);
			Profile profile = findSingletonProfile(singletonProp);
			// The target profile was left out when loading, so any profile found here is another
			// one. True and False are never stored, so those values find nothing.
			if (profile == null || profile.equals(toProfile)) {
				return;
			}
			IOffering installed = (IOffering) singletonMap.get(singletonProp, profile);
			throw new CoreException(Statuses.ERROR.get(Messages.AgentUtil_Singleton_Offering_Profile_Error,
					new Object[] { offering.getName(), profile.getProfileId(), installed.getName() }));
		}
		
		private Profile findSingletonProfile(String singletonProp) {
			Set profiles = singletonMap.keySet(singletonProp);
			if (profiles.isEmpty()) {
				return null;
			}
			return (Profile) profiles.iterator().next();
		}

	}

	/**
	 * Return a list of all offerings with the specified id that are installed in all the agent's
	 * profile.
	 * 
	 * @param agent -
	 *            The Agent Never null.
	 * @param offeringId -
	 *            The offering
	 * @return list of occurrences or a list with none.
	 */
	public static ProfileOffering[] getInstalledOfferings(Agent agent, IIdentity offeringId) {
		List installedOfferings = new ArrayList();
		Profile[] profiles = agent.getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			Profile profile = profiles[i];
			IOffering installedOffering = agent.getInstalledOffering(profile, offeringId);
			if( installedOffering != null ) {
				installedOfferings.add(new ProfileOffering(installedOffering, profile));
			}
		}
		return (ProfileOffering[]) installedOfferings.toArray(new ProfileOffering[installedOfferings.size()]);
	}
	
	public static class ProfileOffering {
		final private IOffering offering;
		final private Profile profile;
		ProfileOffering(IOffering offering, Profile profile){
			this.offering = offering;
			this.profile = profile;
		}
		
		public IOffering getOffering() {
			return offering;
		}
		
		public Profile getProfile() {
			return profile;
		}
	}
	
	private static boolean zipAdd(ZipOutputStream zipOut, File file, File rootDir, IProgressMonitor monitor) throws IOException {
		// Entries that are neither a file nor a directory are skipped and count as success.
		if( file.isFile() ) {
			return zipFile(zipOut, file, rootDir, monitor); 
		} else if( file.isDirectory() ){
			return zipDirectory(zipOut, file, rootDir, monitor);
		}
		return true;
	}
	
	private static boolean zipDirectory( ZipOutputStream zipOut, File dir, File rootDir, IProgressMonitor monitor) throws IOException {
		File[] files = dir.listFiles();		
		// Returns false as soon as a nested entry is cancelled; the progress monitor is closed on
		// every path.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, NLS.bind(Messages.AgentUtil_ZipAddingFile, dir.getName()), files.length);
		try {
			for (int i=0; i<files.length; ++i) {
				IProgressMonitor next = spm.next();
				
				// An entry that vanished after listing is skipped, and only its progress share is
				// consumed.
				if ( !files[i].exists()) {
					next.done();
				}
				else if( files[i].isDirectory()) {
					if (!zipDirectory( zipOut, files[i], rootDir, next)) {
						return false;
					}
				}
				else {
					if (!zipFile(zipOut, files[i], rootDir, next)) {
						return false;
					}
				}
			}
			return true;
		}
		finally {
			spm.done();
		}
	}
	
	private static boolean zipFile ( ZipOutputStream zipOut, File file, File rootDir, IProgressMonitor monitor ) throws IOException 	{
		// Lock files named .imlock are skipped.
		if (".imlock".equals(file.getName())) { //$NON-NLS-1$
			monitor.done();
			return true;
		}

		monitor.subTask(NLS.bind(Messages.AgentUtil_ZipAddingFile, file.getName()));
		
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, NLS.bind(Messages.AgentUtil_ZipAddingFile, file.getName()), 1);
		FileInputStream fin = new FileInputStream(file);
		try {
			IProgressMonitor pmonitor = spm.next();
			// Entries are named relative to the parent of rootDir. Example: rootDir /data/appdata
			// and file /data/appdata/logs/a.xml give appdata/logs/a.xml; on Windows the separator
			// stays a backslash. Without rootDir the absolute path is used.
			String entryName = file.getAbsolutePath();
			if (rootDir != null) {
				String prefix = rootDir.getAbsolutePath();
				if (entryName.startsWith(prefix)) {
					entryName = rootDir.getName() + entryName.substring(prefix.length());
				}
			}

			ZipEntry entry = new ZipEntry(entryName);
			zipOut.putNextEntry(entry);
			
			entry.setTime(file.lastModified());
			
			// 24 KiB buffer, 24576 bytes per read.
			final byte[] buffer = new byte[24*1024];
	        int read = fin.read(buffer);
			// read returns -1 at end of file. A cancel returns false after the current chunk,
			// leaving a truncated entry that the finally block still closes.
			while ( read > 0 ) {
				zipOut.write(buffer, 0, read);
				
				if( pmonitor.isCanceled() ) {
					return false;
				}					
				
				read = fin.read(buffer);
			}
				return true;
			}
			finally {
				// The nested finally makes sure the entry is closed even if closing the input
				// fails.
				try {
				fin.close();
				}
				finally {
					zipOut.closeEntry();
				}
				spm.done();
			}
	}

	/**
	 * Zip the AppData directory.
	 * 
	 * @param destinationFileName -
	 *            Compressed output file
	 * @param monitor -
	 *            for cancel.
	 * @return OK, Cancel or error status
	 */
	public static IStatus zipAgentAppData(final String destinationFileName, IProgressMonitor monitor) {
		return zipAgentAppData(destinationFileName, null, monitor);
	}
	
	private static IStatus zipAgentAppData(final String destinationFileName, File[] additionalFiles, IProgressMonitor monitor) {
		CicMultiStatus status = Statuses.OK.getMultiStatus();
		File destFile = new File(destinationFileName);
		File appdataDir = new File( CicCommonSettings.getApplicationDataLocation() );
		
		// The monitor gets one unit for the data directory and one more when additional files are
		// given. A cancel returns CANCEL_STATUS, and the stream is still closed.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, Messages.AgentUtil_ZippingInstallData, 
			additionalFiles == null ? 1 : 2);
		ZipOutputStream zipOut = null;
		try {
			// Create the parent directory of the destination file if needed.
			File parent = destFile.getParentFile();
			if( parent != null && !parent.exists() ) {
				parent.mkdirs();
			}
			zipOut = new ZipOutputStream(new FileOutputStream(destFile));
			// The data directory is its own root, so every entry starts with that directory's
			// name.
			if( !zipAdd(zipOut, appdataDir, appdataDir, spm.next()) ){
				return Status.CANCEL_STATUS;
			}
			if( additionalFiles != null ) {
				SplitProgressMonitor additionalSpm = new SplitProgressMonitor( spm.next(), Messages.AgentUtil_ZippingInstallData, 
					additionalFiles.length);
				for( int i=0 ; i < additionalFiles.length ; i++ ) {
					// Null entries are skipped. These files have no root, so their entries use
					// absolute paths.
					if (additionalFiles[i] != null && !zipAdd(zipOut, additionalFiles[i], null, additionalSpm.next())) {
						return Status.CANCEL_STATUS;
					}
				}
			}
			return status;
		} catch( IOException e ){
			// IO errors end up as error children of the returned multi-status rather than as
			// exceptions.
			status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, e.getLocalizedMessage(), e));
			return status;
		}
		finally {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException e) {
					// A close failure is added to the same multi-status object that was returned,
					// so the caller still sees it unless the result was CANCEL_STATUS.
					status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, e.getLocalizedMessage(), e));
				}
			}
			spm.done();
		}
	}
	
	/**
	 * @return the selected jobs among the given ones, leaving out the jobs of the agent itself
	 */
	public static AgentJob[] getSelectedProductAgentJobArray(AgentJob[] jobs) {
		List result = new ArrayList(jobs.length);
		for (int i = 0; i < jobs.length; i++) {
			if (jobs[i].isSelected() && !Agent.getInstance().isAgentOffering(jobs[i].getOfferingOrFix()))
				result.add(jobs[i]);
		}
		return AgentJob.toArray(result);
	}

	/**
	 * @return the selected jobs among the given ones, leaving out the jobs of the agent itself
	 */
	public static <T extends AbstractJob> List<T> getSelectedProductAbstractJobs(List<T> jobs) {
		List<T> result = new ArrayList<T>(jobs.size());
		for (T job : jobs) {
			if (job.isSelected() && !Agent.getInstance().isAgentOffering(job.getOfferingOrFix()))
				result.add(job);
		}
		return result;
	}

	/**
	 * Uses the data location given on the command line, if any, and checks that the data
	 * location can be used.
	 */
	public static IStatus validateAndSetDataLocation() {
		String location = CmdLine.CL.getCommandApplicationDataLocation();
		return location != null ? validateAndSetDataLocation(location) : CicCommonSettings.validateApplicationDataLocation();
	}

	/**
	 * Makes the given directory the data location when it can be used; otherwise the data
	 * location stays as it was.
	 */
	public static IStatus validateAndSetDataLocation(String location) {
		String previous = CicCommonSettings.getApplicationDataLocation();
		CicCommonSettings.setApplicationDataLocation(new File(location).getAbsolutePath());
		IStatus status = CicCommonSettings.validateApplicationDataLocation();
		if (!status.isOK())
			CicCommonSettings.setApplicationDataLocation(previous);
		return status;
	}

	/**
	 * Check whether any offering, update or fix in the repositories enables import.
	 * Only if user hasn't explicitly set the import preference.
	 *  
	 * @param repositoryGroup
	 * @param monitor
	 * @return true if an offering enables import
	 */
	public static boolean checkImportEnabledFromRepositories(final IRepositoryGroup repositoryGroup, IProgressMonitor monitor) {
		// Returns false for a null group or for an explicitly set import preference, even one set
		// to true. Otherwise any single offering, update or fix that enables import makes the
		// result true.
		if( repositoryGroup == null ) {
			return false;
		}
		
		final CicPreferenceManager prefManager = CicPreferenceManager.getInstance();
		if (prefManager.isSet(ICicPreferenceConstants.IMPORT_ENABLED.key()) ) {
			// user has explicitly set the preference
			return false;
		}
		
		final List offerings = UpdateOfferingUtils.getAllOfferingsUpdatesAndFixes(repositoryGroup, monitor);
		for (int i = 0; i < offerings.size(); i++) {
			final IOfferingOrFix offeringOrFix = (IOfferingOrFix) offerings.get(i);
			if (OfferingProperty.isImportEnabled(offeringOrFix)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Enforce the rule that there needs to be at least one feature selected in order to install or update an offering
     * 
     * @param jobs
     *            - Jobs to validate if features are selected. If zero selected then the op will fail.
     * @return error on enforcement failure.
     */
    public static IStatus checkZeroFeatureSelection(AgentJob[] jobs, boolean isWizard) {
    	// for install, update and modify jobs, features are needed
    	for (int i = 0; i < jobs.length; i++) {
    		AgentJob job = jobs[i];
    		IOffering offering = job.getOffering();

    		// Jobs without an offering and PEK offerings need no feature, and the first failing
    		// job decides. A modify outside the wizard gets the stricter valid-feature message;
    		// inside the wizard it gets the general one.
    		if(offering != null && job.getFeaturesArray().length == 0 && !LicenseUtils.isPEKOffering(offering)) {
    			String offeringName = offering.getName();
    			if (job.isModify() && !isWizard) {
    				return  Statuses.ERROR.get(
    						Messages.FeatureSelectionValidation_RequireAtLeastOneValidFeature,
    						new Object[] { offeringName });
    			}
    			
    			if(job.isInstall() || job.isUpdate() || job.isModify()) {
    				return  Statuses.ERROR.get(
    						Messages.FeatureSelectionValidation_RequireAtLeastOneFeature,
    						new Object[] { offeringName });
    			}
             }
         }

    	return Status.OK_STATUS;
    }

    /*
     * Scan the given comma separated lists. Return false if any of the ids in removeLists are
     * present in addLists. Otherwise true is returned.
     */
    
    public static boolean isExclusiveLists(String addLists, String removeLists) {
    	
    	// Ids are compared after trimming, so spacing around commas does not matter. Example: "a,
    	// b" and "c,b" give false, while "a" and "b" give true. A null or empty list gives true.
    	if(addLists == null || removeLists == null || addLists.length() == 0 ||
    			removeLists.length() == 0){
    		return true;
    	}

		String[] addArray = addLists.split(","); //$NON-NLS-1$
		String[] removeArray = removeLists.split(","); //$NON-NLS-1$

		for (String id : removeArray){
			for (int k = 0; k < addArray.length; k++ ){
				if( id.trim().compareTo(addArray[k].trim()) == 0){
					return false;
				}
			}
		}
		return true;
    }
        
    /**
     * Enforce the rule that there needs to be at least one feature selected in order to install or update an offering
     * 
     * @param jobs
     *            - Jobs to validate if features are selected. If zero selected then the op will fail.
     * @return error on enforcement failure.
     */
    public static IStatus checkZeroFeatureSelection(AgentJob[] jobs) {
    	return checkZeroFeatureSelection(jobs, false);
    }
        

    /**
     * Validate the common user data values of the product profiles of the jobs.
     */
	static CicMultiStatus validateCommonUserDataValues(AgentJob[] jobs){
		CicMultiStatus return_status = Statuses.OK.getMultiStatus() ;
		// Resort the jobs so they are neatly organized by profile
		final Collection jobArrays = groupByProfile(jobs, false);

		for (Iterator it = jobArrays.iterator(); it.hasNext();) {
			AgentJob[] jobGroup = (AgentJob[]) it.next();			
			// License and self profiles are skipped. Extensions are initialized with all jobs and
			// the current group before values are read.
			Profile profile = jobGroup[0].getProfile();
			if(profile.getProfileKind().equals("license") || profile.getProfileKind().equals("self")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			CommonUserDataExtParser.getInstance().initializeCommonUserDataExtensions(jobs, jobGroup);
			
			// Every key is added, so the map is empty only when there are no common data keys.
			Map dataValueMap = new HashMap();
			String[] dataKeys = Agent.getInstance().getCommonDataKeys();
			for (int i = 0; i < dataKeys.length; i++) {
				String dataValue = profile.getData(dataKeys[i]);
				dataValueMap.put(dataKeys[i], dataValue);
			}
			if (!dataValueMap.isEmpty()) {
				return_status.add(Agent.getInstance().validateCommonData(dataValueMap));
			}
		}
		return return_status;
	}
	
	static CicMultiStatus validateOfferingUserDataValues(AgentJob[] jobs){
		CicMultiStatus return_status = Statuses.OK.getMultiStatus() ;
		// Resort the jobs so they are neatly organized by profile
		final Collection jobArrays = groupByProfile(jobs, false);
		for (Iterator it = jobArrays.iterator(); it.hasNext();) {
			AgentJob[] jobGroup = (AgentJob[]) it.next();			
			Profile profile = jobGroup[0].getProfile();
			if(profile.getProfileKind().equals("license") || profile.getProfileKind().equals("self")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			OfferingUserDataExtParser.getInstance().initializeOfferingUserDataExtensions(jobs, jobGroup);
			// Validated per job, using the id of the offering or fix to read its stored values.
			for (int i = 0; i < jobGroup.length; ++i) {
				IOfferingOrFix offeringOrFix = jobGroup[i].getOfferingOrFix();
				Map dataValueMap = new HashMap();
				String[] dataKeys = Agent.getInstance().getOfferingDataKeys(offeringOrFix);
				for (int j = 0; j < dataKeys.length; j++) {
					String dataValue = profile.getOfferingUserData(dataKeys[j], offeringOrFix.getIdentity().getId());
					dataValueMap.put(dataKeys[j], dataValue);
				}
				if ( !dataValueMap.isEmpty()) {
					return_status.add(Agent.getInstance().validateOfferingUserData(offeringOrFix, dataValueMap));
				}
			}
		}
		return return_status;
	}
	
	/*
	 * Is only install agent offering selected?
	 */
	public static boolean onlyInstallAgent(List selectedJobs) {
		// True only for a single job that installs or updates the agent.
		if( selectedJobs.size() == 1 && hasInstallAgentJob(selectedJobs) ){
			return true;
		}
		return false;
	}
	
	/*
	 * Is only install agent offering selected?
	 */
	public static boolean onlyInstallAgent(Set<? extends AgentJob> selectedJobs) {
		if( (selectedJobs != null) && 
			(selectedJobs.size() == 1) && 
			(hasInstallAgentJob(selectedJobs.toArray(new AbstractJob[selectedJobs.size()]))) ){
			return true;
		}
		return false;
	}

	/*
	 * Is install or update agent job selected?
	 */
	public static boolean hasInstallAgentJob(List selectedJobs) {
		if (selectedJobs != null && !selectedJobs.isEmpty()) {
			return hasInstallAgentJob((AbstractJob[]) selectedJobs
					.toArray(new AbstractJob[selectedJobs.size()]));
		}
		
		return false;
	}
	
	/*
	 * Replace the shadow profiles of the selected jobs by new real profiles.
	 * 
	 * Within one group of jobs sharing a profile, one new product profile is created
	 * for the non-agent offerings; one new agent profile is created for the agent
	 * offering across all groups. Jobs that aren't selected are dropped.
	 */
	public static AgentJob[] convertShadowProfiles(List jobs) {
		// Unselected jobs are left out of the result, and jobs whose profile is not a shadow keep
		// it. Shadow profiles become real ones: one product profile per group, plus one agent
		// profile shared across all groups. Example: two groups, each with one product job and one
		// agent job on shadow profiles, give two new product profiles and one agent profile.
		Agent agent = Agent.getInstance();
		List offeringOrFixJobList = new ArrayList();
		Profile newAgentProfile = null;
		Collection groupedJobs = groupByProfile(AgentJob.toArray(jobs), false);
		for(Iterator it = groupedJobs.iterator(); it.hasNext(); ) {
			// only create one product profile per group of jobs
			Profile newProductProfile = null;
			AgentJob jobsInOneProfile[] = (AgentJob[]) it.next();
			for ( int i=0; i < jobsInOneProfile.length; i++ ) {
				if( !jobsInOneProfile[i].isSelected() ) {
					continue; // skip in-active jobs
				}

				/*
				 * If job is not for the agent offering, then use product
				 * profile; otherwise, use agent profile. 
				 */
				IOfferingOrFix offeringOrFix = jobsInOneProfile[i].getOfferingOrFix();
				Profile profile = jobsInOneProfile[i].getProfile();
				if (profile.isShadow()) {
					if (!agent.isAgentOffering(offeringOrFix)) {
						if (newProductProfile == null) {
							newProductProfile = createProfileWithShadowProfile(agent, profile);
						}
						jobsInOneProfile[i].setProfile(newProductProfile);
					} else {
						if (newAgentProfile == null) {
							newAgentProfile = createProfileWithShadowProfile(agent, profile);
						}
						jobsInOneProfile[i].setProfile(newAgentProfile);
					}
				}
				offeringOrFixJobList.add(jobsInOneProfile[i]);
			}
		}
		return AgentJob.toArray(offeringOrFixJobList);
	}
	
	private static Profile createProfileWithShadowProfile(Agent agent, Profile shadowProfile) {
		// The converted profile is registered with the agent right away.
		Profile profile = shadowProfile.convertShadow();
		agent.addProfile(profile);
		return profile;
	}
	
	/*
	 * Check whether the agent offering selected in the agent profile job can be
	 * installed or updated.
	 */
	public static IStatus checkAgentOfferingApplicability(List jobs) {
		CicMultiStatus result = Statuses.ST
				.createMultiStatus(
						Messages.AgentUtil_multipleWarnings, new String[0]);
		// Without an agent profile job, or when that job is not for the agent offering, the empty
		// multi-status is returned as is.
		AgentJob job = getAgentProfileJob(jobs);
		if (job == null) {
					return result;
		}
		Agent agent = Agent.getInstance();
		IOffering offering = job.getOffering();
		if (!agent.isAgentOffering(offering)) {
					return result;
				}
		
		// The 64-bit support status is always added once the agent offering is selected. The
		// applicability check runs only when an agent is installed and the selection updates it;
		// an error or cancel from that check is returned alone.
		result.add(BitModeUtils.check64bitImSupportedByInstalled());
		IOffering installedAgent = agent.getAgentOffering();
		if (installedAgent == null) {
			return StatusUtil.toSingleStatus(result);
		}

		// isAgentUpdate gets a throwaway status; only its boolean result is used.
		if (!agent.isAgentUpdate(offering, Statuses.OK.getMultiStatus())) {
			return StatusUtil.toSingleStatus(result);
		}
		
		IStatus status = job.checkOfferingApplicability();
		if (StatusUtil.isErrorOrCancel(status)) {
			return status;
		}
		result.add(status);
		return StatusUtil.toSingleStatus(result);
	}
	
	public static boolean isSyncOffering(IOffering offering) { 
		return UpdateOfferingUtils.isSync(offering);
	}
	
	public static IStatus checkGroupId(String path) {
		// Compares the effective group of the process with the group that owns the path. An
		// unknown owning group and a mismatch are both errors.
		String eGroup = PlatformUtils.getEffectiveGroupForProcess();
		String fGroup = PlatformUtils.getOwningGroupForFile(path, true);

		if (fGroup == null)
			return Statuses.ERROR.get(Messages.AgentUtil_GroupID_Check_Error,
					new Object[] { path });

		if (! eGroup.equals(fGroup))
			return Statuses.ERROR.get(Messages.AgentUtil_GroupID_Check_Fail,
					new Object[] { eGroup, fGroup });
			
		return Status.OK_STATUS;
	}
	
	private static AgentJob getAgentProfileJob(List jobs) {
		for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
			AgentJob job = (AgentJob) iterator.next();
			if (job.getProfile().isAgentProfile()) {
				return job;
			}
		}
		return null;
	}

	private static AgentJob getInstallIMJob( AgentJob[] jobs ) {
		if( jobs != null ) {
			for (int j = 0; j < jobs.length; j++) {
				// Returns the first job whose offering or fix is the agent offering.
				if (Agent.getInstance().isAgentOffering(jobs[j].getOfferingOrFix())) {
					return jobs[j];
				}
			}
			return null;
		}
		return null;
	}
	
	public static File[] getLogFiles( boolean sort ) {
		File logDirectory = LogManager.getDirectory();

		File[] logFiles = null;
		if(logDirectory != null && logDirectory.isDirectory()) {
			// Log files are .xml files other than index.xml; the length test rules out a file
			// named only .xml. Returns null when the log directory is missing.
			logFiles = logDirectory.listFiles( new FilenameFilter(){
				public boolean accept(File dir, String name) {
					if (name.length() > 4 && name.endsWith(".xml") && //$NON-NLS-1$
							!name.equals("index.xml")) { //$NON-NLS-1$
						return true;
					}
					return false;
				}
				
			});
		}
		if ( sort && logFiles != null ) {
			sortFileArray(logFiles);
		}
		return logFiles;
	}
 	
	private static void sortFileArray(File[] logFiles) {
		// Sorted by file name using the ICU comparator from Comparators.
		Arrays.sort(logFiles , new Comparator<File>() {
			final Comparator<String> cmp = Comparators.getIcuComparator();

			public int compare(File a, File b) {
				return cmp.compare(a.getName(), b.getName());
			}
		});
	}

}
