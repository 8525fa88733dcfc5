/*
 * Base class for headless install-style commands (install, modify, update, rollback, uninstall).
 * Its child XML elements, mostly "offering" elements built by the addOffering overloads, are
 * turned into agent jobs by each subclass's getAsInputJob. The final execute method runs in a
 * fixed order: optional location check, service repositories, job creation, portable check, agent
 * update, selection filter, per-job checks, duplicate and locked-file checks, and finally the
 * subclass's execute. Profiles of jobs that pass the per-job checks go into actualProfiles, which
 * callers read afterwards. Static helpers cover prerequisite, platform and install-directory
 * permission checks, which other code can call without an instance.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.LockedFilesChecker;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.IAbstractInstallCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.CmdRepositoryUtils;
import com.ibm.cic.common.core.cmd.CmdUtils;
import com.ibm.cic.common.core.cmd.SilentRepositoryUtils;
import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingOrFixProperty;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

@SuppressWarnings("unchecked")
public abstract class AbstractInstallCommand extends AbstractAcceptLicenseCommand implements IAbstractInstallCommand {

	/**
	 * Filled during execute with the profile of each job that passes the per-job checks, in job
	 * order. Nothing here clears it, so a second execute on the same instance appends to the
	 * earlier entries.
	 */
	private final List actualProfiles = new ArrayList();
	/**
	 * When set and no jobs come from the children, execute asks installAgentUpdate to run in
	 * update-only mode.
	 */
	private boolean agentUpdate = false;

	private static final Logger log = Logger.getLogger(AbstractInstallCommand.class);

	protected AbstractInstallCommand(String name) {
		super(name);
	}

	/**
	 * Receives only the selected jobs that passed every check, and the third progress share. Its
	 * status is merged into the command result.
	 */
	protected abstract IStatus execute(Agent agent, AgentJob[] jobs, IProgressMonitor monitor);

	/**
	 * One child element can yield several jobs. getAsInputJobs always passes a null profile.
	 */
	protected abstract AgentJob[] getAsInputJob(Agent agent, XMLElement element, boolean isWizardMode, Profile profile);

	/**
	 * An install directory given on the command line takes precedence over the id lookup.
	 * Otherwise a profile is returned only when exactly one profile holds the id; zero or several
	 * matches give null.
	 */
	private Profile findProfile(Agent agent, String id) {
		String installationDirectory = CmdLine.CL.getInstallationDirectory();
		if (installationDirectory != null) {
			return agent.getProfileByInstallLocation(installationDirectory);
		}
		List pList = agent.getProfilesByOfferingOrFixId(id);
		if (pList.size() == 1) {
			return (Profile) pList.get(0);
		}
		return null;
	}

	/**
	 * Returns every offering installed in the profile found by findProfile, not just the one named
	 * by id, so service repositories are opened for all of them. Returns an empty list when no
	 * profile is found.
	 */
	protected List getOfferingsToOpenServiceRepositories(Agent agent, String id, String version,
			IProgressMonitor monitor) {
		Profile p = findProfile(agent, id);
		if (p != null) {
			IOffering[] installedOfferings = agent.getInstalledOfferings(p);
			List offerings = new ArrayList(installedOfferings.length + 1);
			IOffering installedOffering = null;
			for (IOffering element : installedOfferings) {
				installedOffering = element;
				offerings.add(installedOffering);
			}
			return offerings;
		}
		return new ArrayList(1);
	}

	/**
	 * Any status other than OK or INFO is lowered to WARNING, so a repository failure is reported
	 * without making the command fail. The report text goes to the agent's stdout buffer.
	 */
	private IStatus handleOpenServiceRepositoryStatus(Agent agent, IStatus status) {
		if (!status.isOK() && !status.matches(IStatus.INFO)) {
			if (!status.matches(IStatus.WARNING)) {
				status = MultiStatusUtil.recodeLevel(status, IStatus.WARNING);
			}
			OutputFormatter output = agent.getStdoutBuffer();
			StringWriter sWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(sWriter);

			CmdUtils.reportNotOKResult(status, pWriter, pWriter);

			output.appendNT(sWriter.toString());

			return status;
		}
		return status;
	}

	/**
	 * Does nothing for response-file runs, console mode, or when the command line does not enable
	 * service repositories. Only "offering" children contribute offerings.
	 */
	private void openServiceRepositories(Agent agent, IProgressMonitor monitor) {
		if (CmdLine.CL.getResponseFile() != null) {
			return;
		}
		if (CmdLine.CL.isConsoleMode()) {
			return;
		}
		if (!CmdRepositoryUtils.useServiceRepositoryCmd(CmdLine.CL)) {
			return;
		}
		List offerings = new ArrayList();
		// One progress share per child plus one for the final open. For example, three children
		// give four shares. Shares not used by non-offering children are completed by spm.done().
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, (getNumChildren() + 1));
		for (XMLElement child : children()) {
			if (child.getName().equals("offering")) //$NON-NLS-1$
			{
				String id = child.getAttribute("id");
				String version = child.getAttribute("version");
				offerings.addAll(getOfferingsToOpenServiceRepositories(agent, id, version, spm.next()));
			}
		}
		if (offerings.size() > 0) {
			IStatus s = SilentRepositoryUtils.openServiceRepositories(true, agent.getRepositoryGroup(), (IOffering[]) offerings
					.toArray(new IOffering[offerings.size()]), spm.next());
			handleOpenServiceRepositoryStatus(agent, s);
		}
		spm.done();
	}

	public int getExecutionPoint() {
		return 4;
	}

	/**
	 * Stops at the first job whose profile mismatches the portable setting and returns that error.
	 * Jobs without a profile are skipped. For example, a portable profile run without the portable
	 * switch fails on the first test, before any offering support is checked.
	 */
	private IStatus checkPortableStatus(AgentJob[] jobs) {
		for (AgentJob aj : jobs) {
			IProfile profile = aj.getProfile();
			if (profile != null) {
				if (profile.isPortable() && !CicCommonSettings.isPortable()) {
					return Statuses.ERROR.get(Messages.AbstractInstallCommand_Portable_package_without_portable_switch,
							profile.getProfileId());
				}
				if (CicCommonSettings.isPortable() && !OfferingOrFixProperty.supportsPortable(aj.getOfferingOrFix())) {
					return Statuses.ERROR.get(Messages.AbstractInstallCommand_Offering_does_not_support_portable, profile
							.getProfileId());
				}
				if (!profile.isPortable() && CicCommonSettings.isPortable()) {
					return Statuses.ERROR.get(Messages.AbstractInstallCommand_Non_portable_package_with_portable_switch, profile
							.getProfileId());
				}
			}
		}
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.Command#execute(com.ibm.cic.agent.core.Agent,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final IStatus execute(Agent agent, IProgressMonitor monitor) {
		// Captured up front so the finally block can restore the console credential prompter on
		// every exit path.
		PrompterUtils.ConsoleCredentialPrompter credentialPrompts = CmdLine.CL.getConsoleCredentialPrompter();
		CicMultiStatus result = Statuses.OK.getMultiStatus();
		// split the progress between service repositories, agent update and the command itself
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 2, 2, 36 });
		try {

			// The single-location check applies only to interactive, non-console runs without a
			// response file.
			if (CmdLine.CL.getResponseFile() == null && !CmdLine.CL.isConsoleMode()) {
				result.add(checkInstalledAtOneLocation(isModify()));
				if (result.isErrorOrCancel()) {
					return result;
				}
			}

			AgentJob[] agentJobs;
			// Service repositories are opened with the first progress share, before any jobs are
			// built from the children.
			openServiceRepositories(agent, spm.next());
			// These jobs still include unselected ones. Selection is applied only after the
			// portable check and the agent update.
			agentJobs = getAsInputJobs(agent, false);
			IStatus status = checkPortableStatus(agentJobs);
			if (StatusUtil.isErrorOrCancel(status)) {
				return status;
			}
			IProgressMonitor iauMon = spm.next();
			// The agent update is skipped when the only job uninstalls the agent profile itself. A
			// true return from installAgentUpdate ends the command with the result as it stands.
			if (!isAgentUninstallOnly(agentJobs)) {
				boolean agentUpdateOnly = agentUpdate && agentJobs.length < 1;
				if (installAgentUpdate(agent, result, agentUpdateOnly, iauMon))
					return result;
			}
			agentJobs = getSelectedJobs(agentJobs);

			// tell the jobs the whole set so they will know the correct count
			// of jobs in the input XML when reporting
			for (AgentJob agentJob : agentJobs) {
				agentJob.setRelatedJobs(agentJobs);
			}
			List<AgentJob> jobList = new ArrayList<AgentJob>();
			AgentJob[] jobs = agentJobs;
			int len = agentJobs.length;
			// An error job adds its status and the loop goes on. Every other failing check adds an
			// error and breaks, so later jobs are neither checked nor listed. Profiles of jobs
			// accepted before the break stay in actualProfiles.
			for (int i = 0; i < len; ++i) {
				AgentJob job = jobs[i];
				if (job.isError()) {
					result.add(((ErrorJob) job).getErrorStatus());

				} else {
					IOffering offering = job.getOffering();
					// The suppress-platform-checks option disables both the OS check and the
					// platform-slice check below.
					if (offering != null && !AgentUserOptions.CIC_SUPPRESS_PLATFORM_CHECKS.isSet()
							&& !OfferingProperty.isSupportedOS(offering)) {
						result.add(Statuses.ERROR.get(Messages.AbstractInstallCommand_NotSupportedOS, offering.getName(), offering
								.getVersion()));
						break;
					}
					IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
					if (offeringOrFix != null && !AgentUserOptions.CIC_SUPPRESS_PLATFORM_CHECKS.isSet()) {
						IStatus platformsStatus = checkPlatformSupport(agent, job);
						if (!platformsStatus.isOK()) {
							result.add(platformsStatus);
							break;
						}
					}
					// The user-rights and group-mode checks apply only to install and rollback
					// jobs.
					if ((job instanceof InstallJob || job instanceof RollbackJob)) {
						if (offering != null && OfferingProperty.hasUnacceptableRequirementForUserRights(offering)) {
							result.add(Statuses.ERROR.get(Messages.AbstractInstallCommand_NonAdminError0, offering.getName(),
									offering.getVersion()));
							break;
						}
						if (offering != null && OfferingProperty.hasUnacceptableRequirementForGroupMode(offering)) {
							result.add(Statuses.ERROR.get(Messages.OfferingsDoNotSupportGroupMode, new Object[] { OfferingUtil
									.getOfferingOrFixLabel(offering) }));
							break;
						}
					}
					jobList.add(job);
					actualProfiles.add(job.getProfile());
				}

			}
			// Each later stage runs only while the result holds no error or cancel, so a failed
			// duplicate check also skips the locked-file check and execution.
			if (!result.isErrorOrCancel()) {
				result.add(checkDuplicateOfferingOrFixId(AgentJob.toArray(jobList)));
			}
			if (!result.isErrorOrCancel()) {
				result.add(checkForBlockingProcesses(jobList));
			}

			if (!result.isErrorOrCancel()) {
				AgentJob[] jobsArray = AgentJob.toArray(jobList);
				// The subclass runs with the third progress share. Only uninstall then prints its
				// completed jobs.
				result.add(execute(agent, jobsArray, spm.next()));
				// uninstall reports its completed agent jobs here
				if(this instanceof UninstallCommand)
					outputCompletedAgentJobs(agent, jobsArray);
			}

			return result;
		} catch (RuntimeStatusException e) {
			result.add(e.getStatus());
		} catch (Throwable e) {
			// an error in the result makes the command report a failure
			result.add(Statuses.ERROR.get(e, e.toString()));
		} finally {
			// Runs for early returns too, so monitors are always finished and credential prompting
			// restored.
			spm.done();
			monitor.done();
			credentialPrompts.restore();
		}
		return result;
	}

	/**
	 * Duplicates are checked only within one profile and only among install, modify, update and
	 * rollback jobs. For example, two install jobs with the same identity in profile A fail, while
	 * the same identity in profiles A and B passes. Uninstall jobs are ignored.
	 */
	private IStatus checkDuplicateOfferingOrFixId(AgentJob[] productJobs) {
		Collection profileJobsList = AgentUtil.groupByProfile(productJobs, false);
		for (Iterator profileJobsIterator = profileJobsList.iterator(); profileJobsIterator.hasNext();) {
			AgentJob[] profileJobs = (AgentJob[]) profileJobsIterator.next();
			Set<IOfferingOrFix> offeringsOrFixes = new HashSet<IOfferingOrFix>();
			for (AgentJob job : profileJobs) {
				if (job.isInstall() || job.isModify() || job.isUpdate() || job.isRollback()) {
					IStatus status = checkDuplicateOfferingOrFixId(offeringsOrFixes, job.getOfferingOrFix());
					if (StatusUtil.isError(status)) {
						return status;
					}
					offeringsOrFixes.add(job.getOfferingOrFix());
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Scans the set instead of calling contains because a match is by getIdentity equality, not by
	 * object equality. The first match returns an error naming the identity.
	 */
	private IStatus checkDuplicateOfferingOrFixId(Set<IOfferingOrFix> offeringOrFixSet, IOfferingOrFix offeringOrFix) {
		for (Iterator iterator = offeringOrFixSet.iterator(); iterator.hasNext();) {
			IOfferingOrFix existingOfferingOrFix = (IOfferingOrFix) iterator.next();
			// the set holds the jobs of one profile, so an equal identity is a duplicate in that profile
			if (existingOfferingOrFix.getIdentity().equals(offeringOrFix.getIdentity())) {
				return Statuses.ERROR.get(Messages.AbstractInstallCommand_DuplicatePackageId, existingOfferingOrFix
						.getIdentity());
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Checks that the offering or fix of the job supports the platform of the job's profile
	 * @param agent
	 * @param job
	 * @return
	 */
	public static IStatus checkPlatformSupport(Agent agent, AgentJob job) {
		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		CicMultiStatus status = Statuses.OK.getMultiStatus();

		IStatus platformStatus = SliceUtils.checkPlatform(offeringOrFix, job.getProfile().getOS(), job.getProfile().getArch());
		if (!platformStatus.isOK()) {
			status = Statuses.ERROR.getMultiStatus(Messages.AbstractInstallCommand_PlatformValidationError, new Object[] {
					offeringOrFix.getName(), OfferingUtil.getDisplayableVersion(offeringOrFix),
					offeringOrFix.getRepository().getLocationStr() });
			status.addAll(Statuses.ERROR.get(Messages.AbstractInstallCommand_Repo_Incorrect_Architecture_For_Profile, new Object[] {
					BitModeUtils.getBitModeText(job.getProfile()), job.getProfile().getProfileId(),
					Util.toString(SliceUtils.getListOfPlatformSlices(offeringOrFix), new Util.Formatter(", ")) }));
		} else {
			platformStatus = BitModeUtils.checkSupportedPlatformsAgainstProfile(offeringOrFix, job.getProfile());
			if (!platformStatus.isOK()) {
				status = Statuses.ERROR.getMultiStatus(Messages.AbstractInstallCommand_PlatformValidationError, new Object[] {
						offeringOrFix.getName(), OfferingUtil.getDisplayableVersion(offeringOrFix),
						offeringOrFix.getRepository().getLocationStr() });
				status.addAll(platformStatus);
			}

		}
		return status;
	}

	/**
	 * Keeps the original order and drops jobs whose isSelected is false.
	 */
	private AgentJob[] getSelectedJobs(AgentJob[] agentJobs) {
		List selectedAgentJobs = new ArrayList();
		for (AgentJob agentJob : agentJobs) {
			if (agentJob.isSelected()) {
				selectedAgentJobs.add(agentJob);
			}
		}
		agentJobs = AgentJob.toArray(selectedAgentJobs);
		return agentJobs;
	}

	/**
	 * A group that is not required returns OK without any check. For a required group it checks
	 * the group, then its required features, then each required subgroup followed by a recursive
	 * walk of that subgroup. The first error or cancel returns at once.
	 */
	private static IStatus checkPrerequisite(Agent agent, AgentJob job, IFeatureGroup group) {
		CicMultiStatus result = Statuses.OK.getMultiStatus();
		if (group.isRequired()) {
			result.add(agent.checkPrerequisite(group, job));
			if (result.isErrorOrCancel()) {
				return result;
			}
			List features = group.getFeatures();
			for (int i = 0; i < features.size(); i++) {
				IFeature feature = (IFeature) features.get(i);
				if (feature.isRequired()) {
					result.add(agent.checkPrerequisite(feature, job));
					if (result.isErrorOrCancel()) {
						return result;
					}
				}
			}
			List groups = group.getGroups();
			for (int i = 0; i < groups.size(); i++) {
				IFeatureGroup featureGroup = (IFeatureGroup) groups.get(i);
				if (featureGroup.isRequired()) {
					result.add(agent.checkPrerequisite(featureGroup, job));
					if (result.isErrorOrCancel()) {
						return result;
					}
					result.add(checkPrerequisite(agent, job, featureGroup));
					if (result.isErrorOrCancel()) {
						return result;
					}
				}
			}
			return result;
		}
		return Status.OK_STATUS;
	}

	/**
	 * All public addOffering overloads mark the offering selected and give no expand hint and no
	 * showFixes action.
	 */
	public void addOffering(String id, String version, String profile, String features) {
		addOfferingInternal(id, version, profile, features, null, true, null, null, null);
	}

	public void addOffering(String id, String version, String profile, String features, String installLocation) {
		addOfferingInternal(id, version, profile, features, null, true, null, null, installLocation);
	}

	public void addOffering(String id, String version, String profile, String features, String installLocation,
			InstallFixesAction installFixes) {
		addOfferingInternal(id, version, profile, features, null, true, installFixes, null, installLocation);
	}

	public void addOffering(String id, String version, String profile, String features, InstallFixesAction installFixes) {
		addOfferingInternal(id, version, profile, features, null, true, installFixes, null, null);
	}

	/**
	 * @param id
	 * @param version
	 * @param profile
	 * @param features
	 * @param expandFeatureTree
	 *            - hint
	 * @param selected
	 *            - false marks the offering as not selected
	 * @param installFixes
	 * @param showFixes
	 * @param installLocation
	 */
	protected void addOfferingInternal(String id, String version, String profile, String features,
			Boolean expandFeatureTree, boolean selected, InstallFixesAction installFixes, InstallFixesAction showFixes,
			String installLocation) {
		// Each null argument leaves its attribute out, so the element holds only what was given.
		// "selected" is written only when false.
		XMLElement childElement = new XMLElement("offering"); //$NON-NLS-1$
		if (profile != null) {
			childElement.addAttribute("profile", profile); //$NON-NLS-1$
		}
		if (id != null) {
			childElement.addAttribute("id", id); //$NON-NLS-1$
		}
		if (version != null) {
			childElement.addAttribute("version", version); //$NON-NLS-1$
		}
		if (features != null) {
			childElement.addAttribute("features", features); //$NON-NLS-1$
		}
		if (expandFeatureTree != null) {
			childElement.addAttribute("expandFeatureTree", expandFeatureTree.toString()); //$NON-NLS-1$
		}
		if (installLocation != null) {
			childElement.addAttribute("installLocation", installLocation); //$NON-NLS-1$
		}

		if (!selected) { // default is true so skip output here
			childElement.addAttribute("selected", Boolean.FALSE.toString()); //$NON-NLS-1$
		}
		if (installFixes != null) {
			childElement.addAttribute("installFixes", installFixes.getName());
		}
		if (showFixes != null) {
			childElement.addAttribute("showFixes", showFixes.getName());
		}
		addChild(childElement);
	}

	/**
	 * Every child is passed, whatever its element name, so getAsInputJob decides what each one
	 * yields. Platform properties are then set for the selected jobs' profiles, and the license
	 * flag is applied to all jobs.
	 */
	public AgentJob[] getAsInputJobs(Agent agent, boolean isWizardMode) {
		List result = new ArrayList();
		for (XMLElement child : children()) {
			result.addAll(Arrays.asList(getAsInputJob(agent, child, isWizardMode, null)));

		}
		AgentJob[] jobs = AgentJob.toArray(result);
		initializeProfilePlatformProperties(jobs);
		setAcceptLicense(jobs);
		return jobs;
	}

	/**
	 * Initializes the supported platform properties of the profiles of the selected jobs.
	 * 
	 * @param jobs
	 */

	protected void initializeProfilePlatformProperties(AgentJob[] jobs) {
		// Each group is taken to be non-empty, since its first job supplies the profile shared by
		// the group.
		Collection profileJobsList = AgentUtil.groupByProfile(getSelectedJobs(jobs), false);
		for (Iterator i = profileJobsList.iterator(); i.hasNext();) {
			AgentJob[] profileJobs = (AgentJob[]) i.next();
			Profile profile = profileJobs[0].getProfile();
			BitModeUtils.initializeProfilePlatformProperties(profile, profileJobs, false);
		}
	}

	public void addOffering(IOfferingOrFix offeringOrFix, Profile profile, IFeature[] features) {
		addOffering(offeringOrFix, profile, features, null);
	}

	/**
	 * The version is passed as its string form and the features as the string built by
	 * toFeatureIdString.
	 */
	public void addOffering(IOfferingOrFix offeringOrFix, Profile profile, IFeature[] features,
			InstallFixesAction installFixes) {
		// the profile may be null, in which case no profile id is added
		addOffering(offeringOrFix.getIdentity().getId(), offeringOrFix.getVersion().toString(),
				profile == null ? null : profile.getProfileId(), toFeatureIdString(offeringOrFix, features), installFixes);
	}

	/**
	 * Fixes and rollbacks get null, so no features attribute is written. A null array gives null
	 * for uninstall and an empty string otherwise. An empty array gives "-", and any other array
	 * goes to Util.toFeatureIdString.
	 */
	private String toFeatureIdString(IOfferingOrFix offeringOrFix, IFeature[] features) {
		if (offeringOrFix instanceof IFix || this instanceof RollbackCommand) {
			return null;
		}
		if (features == null) {
			return (this instanceof UninstallCommand) ? null : ""; //$NON-NLS-1$
		}
		if (features.length == 0) {
			return "-"; //$NON-NLS-1$
		}
		return Util.toFeatureIdString(features);
	}

	/**
	 * A missing attribute gives false, since Boolean.valueOf(null) is false.
	 */
	public boolean isModify() {
		return Boolean.valueOf(getAttribute("modify")).booleanValue();
	}

	public void setModify(boolean modify) {
		addAttribute("modify", Boolean.toString(modify));
	}

	/**
	 * Any child with an id attribute counts, not only offering elements. Children without one are
	 * skipped, so these ids need not line up by index with getProfileIds.
	 */
	public List getOfferingIds() {
		List result = new ArrayList();
		for (XMLElement child : children()) {
			String idString = child.getAttribute("id");
			if (idString != null) {
				result.add(idString);
			}
		}
		return result;
	}

	/**
	 * Like getOfferingIds, this skips children without a profile attribute, so the two lists can
	 * differ in length.
	 */
	public List getProfileIds() {
		List idList = new ArrayList();
		for (XMLElement child : children()) {
			String profileId = child.getAttribute("profile");
			if (profileId != null) {
				idList.add(profileId);
			}
		}
		return idList;
	}

	/**
	 * @return list of profiles of the jobs collected during execute
	 */
	public List getActualProfiles() {
		// Returns the live list rather than a copy, so changes by callers show up here.
		return actualProfiles;
	}

	/**
	 * Only ever sets true; jobs are left unchanged when the license is not accepted.
	 */
	protected void setAcceptLicense(AgentJob[] jobs) {
		if (isAcceptLicense()) {
			for (AgentJob job : jobs) {
				job.setAcceptLicense(true);
			}
		}
	}

	public int getWeight() {
		return 100;
	}

	/**
	 * A null version returns null without any lookup. Otherwise the version string is parsed by
	 * getVersion, which may throw, and the first installed offering with that identity and an
	 * exactly equal version is returned.
	 */
	protected IOffering getInstalledOffering(Agent agent, Profile profile, String idString, String versionString)
			throws HeadlessApplicationException {

		if (versionString == null) {
			return null;
		}
		IIdentity identity = new SimpleIdentity(idString);
		Version version = getVersion(idString, versionString);

		IOffering[] offerings = agent.getInstalledOfferings(profile, identity);

		for (IOffering offering : offerings) {
			if (offering.getVersion().equals(version))
				return offering;
		}
		return null;
	}

	/**
	 * True only for exactly one job that is an UninstallJob on the agent profile. The job's
	 * profile must be non-null.
	 */
	private static boolean isAgentUninstallOnly(AgentJob[] jobs) {
		if (jobs.length == 1 && jobs[0] instanceof UninstallJob && jobs[0].getProfile().isAgentProfile()) {
			return true;
		}
		return false;
	}

	/**
	 * The TreeSet keyed by profile id validates each profile's install location once, in id order.
	 * For example, jobs on profiles B, A, B check A, then B. Jobs without a profile are skipped.
	 */
	public static IStatus performLocationPermissionCheck(AgentJob[] jobs) {
		CicMultiStatus status = Statuses.OK.getMultiStatus();
		TreeSet<Profile> profiles = new TreeSet<Profile>(new Comparator() {
			public int compare(Object arg0, Object arg1) {
				Profile profile1 = (Profile) arg0;
				Profile profile2 = (Profile) arg1;
				return profile1.getProfileId().compareTo(profile2.getProfileId());
			}
		});
		for (AgentJob job : jobs) {
			Profile jobProfile = job.getProfile();
			if (jobProfile != null)
				profiles.add(job.getProfile());
		}
		for (Profile profile : profiles) {
			status.add(AgentUtil.validateInstallDirectoryPermissions(profile.getInstallLocation()));
		}

		return status;
	}

	/**
	 * @param offeringOrFix
	 * @param attributeSpecified
	 * @param attribute
	 * @return
	 */
	public static IStatus checkIfInstallFixesSpecifiedForFix(IOfferingOrFix offeringOrFix, boolean attributeSpecified,
			String attribute) {
		// Errors only when the item is a fix rather than an offering and the attribute was given.
		// Offerings always pass.
		IStatus status = Status.OK_STATUS;

		if (!(offeringOrFix instanceof IOffering)) {
			if (attributeSpecified) {
				status = Statuses.ERROR.get(Messages.AbstractInstallCommand_InstallFixesInvalidForFix, attribute, offeringOrFix
						.getName());
			}
		}
		return status;
	}
	
	/**
	 * Prepares every offering the job returns for this check before testing any of them, then
	 * walks each offering's feature group tree. The first error or cancel returns at once. The
	 * monitor is finished on every path.
	 */
	public static IStatus checkPrerequisite(Agent agent, AgentJob job, Set offeringsSeenBefore, IProgressMonitor monitor) {
		CicMultiStatus result = Statuses.OK.getMultiStatus();
		try{
			Collection offeringsForPreReqCheck = job.getOfferingsForPreReqCheck(offeringsSeenBefore);
			result.add(prepareOfferings(agent, offeringsForPreReqCheck, monitor));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
			for (Iterator i = offeringsForPreReqCheck.iterator(); i.hasNext();) {
				IOffering offeringForPrereqCheck = (IOffering)i.next();
				result.add(checkPrerequisite(agent, job, offeringForPrereqCheck.getFeatureGroup()));
				if (StatusUtil.isErrorOrCancel(result)){
					return result;
				}
			}
		}finally{
			monitor.done();
		}
		return result;
	}

	/**
	 * Each offering gets an equal progress share and is prepared for all extension categories.
	 * Cancellation is checked after each one and returns CANCEL_STATUS, dropping the statuses
	 * gathered so far.
	 */
	private static IStatus prepareOfferings(Agent agent, Collection offerings, IProgressMonitor monitor) {
		CicMultiStatus status = Statuses.OK.getMultiStatus();
		SplitProgressMonitor jobLoopMonitor = new SplitProgressMonitor(monitor, offerings.size());
		try {
			for (Iterator i = offerings.iterator(); i.hasNext();) {
				IOffering offering = (IOffering)i.next();
				IProgressMonitor jobMonitor = jobLoopMonitor.next();
				status.add(agent.prepare(offering, ExtensionCategory.ALL, jobMonitor));
				if (StatusUtil.isErrorOrCancel(status)){
					return status;
				}
				if (jobLoopMonitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

			}
		} finally {
			jobLoopMonitor.done();
			monitor.done();
		}
		return status;
	}

	public boolean isAgentUpdate() {
		return agentUpdate;
	}

	public void setAgentUpdate(boolean agentUpdate) {
		this.agentUpdate = agentUpdate;
	}

	/**
	 * Returns OK; subclasses may override to add their own check.
	 * @param isModify
	 * @return
	 */
	protected IStatus checkInstalledAtOneLocation(boolean isModify) {
		return Status.OK_STATUS;
	}

	/**
	 * @param profile
	 */
	public IStatus setProfileData(Profile profile) {
		return setProfileData(profile, false);
	}

	/**
	 * Add profile data from the data elements in to the given profile
	 * @param profile
	 * @param override
	 * @return
	 */
	public IStatus setProfileData(Profile profile, boolean override) {
		for (XMLElement child : children()) {
			if ("data".equals(child.getName())) //$NON-NLS-1$
			{
				String key = child.getAttribute("key");
				String value = child.getAttribute("value");

				String currentValue = null;
				boolean modifiableProperty = true;
				if (key.equals("installLocation")) {
					currentValue = profile.getInstallLocation();
					modifiableProperty = false;
				} else if (!override) {
					if (key.equals("cic.selector.arch")) {
						currentValue = profile.getArch();
						modifiableProperty = false;
					} else if (key.equals("eclipseLocation")
							|| key.equals("locale")) {
						currentValue = profile.getData(key);
						modifiableProperty = false;
					}
				}

				if (!modifiableProperty) {
					// The profile's current value is compared with the given value for these fixed
					// keys; a value the profile does not hold yet is null.
					if (currentValue == null ? value != null : !currentValue.equals(value)) {
						log.warning(Messages.AbstractCommand_PropertyCannotBeModified, new Object[] { key, currentValue, value });
					}
				} else {
					IStatus status = profile.setData(key, value);
					if (!status.isOK())
						return status;
				}
			}
		}
		return Status.OK_STATUS;
	}
	/**
	 * Checks only the jobs that passed the per-job checks in execute.
	 */
	private ICicStatus checkForBlockingProcesses(List<AgentJob> agentJobs) {
		LockedFilesChecker checker = new LockedFilesChecker(agentJobs);
		return checker.checkForLockedFiles();
	}

}
