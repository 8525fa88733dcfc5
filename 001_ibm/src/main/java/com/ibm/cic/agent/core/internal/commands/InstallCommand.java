/*
 * Turns each offering element of a headless input into agent install jobs and then runs them. For
 * each element, getAsInputJob fills in a missing version, picks or creates the target profile, and
 * rejects an offering with units from LicenseUtils.getIplaUnits when licenses are not accepted. It
 * then prepares the offering or fix and, for offerings, chooses features through setFeatures,
 * which expands chosen or default features into their required closure. execute then updates the
 * cache location, runs agent.install and agent.unprepare in that order, and merges both statuses.
 * The accept-license flag and the "modify" attribute change how elements resolve, so both must be
 * set before jobs are built.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.ExtensionCategory;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;
import com.ibm.cic.common.core.model.utils.InvalidFeatureIdException;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * This class represent a command to install on offering
 */
public class InstallCommand extends AbstractInstallCommand implements IInstallCommand {

	/**
	 * Defaults to true; when false, getAsInputJob throws for any offering for which
	 * LicenseUtils.getIplaUnits returns at least one unit.
	 */
	private boolean isAcceptLicense = true;

	public InstallCommand() {
		super("install"); //$NON-NLS-1$
	}

	protected InstallCommand(String name) {
		super(name);
	}

	public int getExecutionPoint() {
		return 4;
	}

	protected IStatus execute(Agent agent, AgentJob[] agentJobs, IProgressMonitor monitor) {

		// The cache location is recomputed only when an input exists, the input does not set the
		// cache location itself, and the manager allows a change. The jobs are copied into a List
		// because getEclipseCacheLocation takes a list.
		IInput input = getInput();
		//Set/update the cache location appropriately
		if (input != null && !input.isSettingEclipseCacheLocation() && CacheLocationManager.getInstance().isCacheLocationChangeable()) {
			List jobs = new ArrayList();
			for (int i = 0; i < agentJobs.length; i++) {
				jobs.add(agentJobs[i]);
			}
			String eclipseCacheLocation = CacheLocationManager.getInstance().getEclipseCacheLocation(jobs);
			CacheLocationManager.getInstance().setCacheLocation(eclipseCacheLocation);
		}

		MultiStatus status = new MultiStatus();
		// Unprepare runs after install even when install failed, and both statuses go into the one
		// result.
		status.add(agent.install(agentJobs, monitor));
		status.add(agent.unprepare(agentJobs, monitor));
		return status;
	}

	/**
	 * Wraps the throwing variant so that a HeadlessApplicationException becomes an error job
	 * carrying its status instead of propagating.
	 */
	protected AgentJob[] getAsInputJob(Agent agent, XMLElement unit, boolean isWizardMode, Profile defaultProfile) {
		try {
			return getAsInputJob(agent, unit, isWizardMode);
		} catch (HeadlessApplicationException e) {
			return ErrorJob.create(false, e.getStatus());
		}
	}

	private AgentJob[] getAsInputJob(Agent agent, XMLElement unit, boolean isWizardMode) throws HeadlessApplicationException {
		String idString = unit.getAttribute("id"); //$NON-NLS-1$
		String versionString = unit.getAttribute("version"); //$NON-NLS-1$
		// An element without an id yields no jobs rather than an error.
		if (idString == null) {
			return new AgentJob[0];
		}
		if (versionString == null) {
			// no version given: for a modify the version installed in the profile or at the
			// location, else the newest version the repositories offer of the offering, or of the
			// fix when no offering has the id
			String location = unit.getAttribute("installLocation"); //$NON-NLS-1$
			String profileAttr = unit.getAttribute("profile"); //$NON-NLS-1$
			// The profile attribute wins over installLocation; with neither, no profile is looked
			// up and the repositories are searched.
			Profile atLocation = profileAttr != null ? agent.getProfile(profileAttr) : location == null ? null : agent.getProfileByInstallLocation(location);
			IOfferingOrFix found = isModify() && atLocation != null ? atLocation.getInstallRegistry().getInstalledOffering(new SimpleIdentity(idString))
					: agent.findLatestOfferingOrUpdate(new SimpleIdentity(idString), null, null);
			// Fixes are searched only when not modifying, and only the first entry of the returned
			// list is used.
			if (found == null && !isModify()) {
				List latest = agent.findLatestOfferingOrUpdateFix(idString, null, InstallFixesAction.NONE, false);
				found = latest.isEmpty() ? null : (IOfferingOrFix) latest.get(0);
			}
			// When nothing is found, the empty OSGi version "0.0.0" is passed on.
			versionString = found != null ? found.getVersion().toString() : Version.emptyVersion.toString();
		}

		IOfferingOrFix offeringOrFix = getOfferingOrFix(agent, idString, versionString, false, unit.getAttribute("profile")); //$NON-NLS-1$
		// Only offerings are checked here; a fix never triggers the license error.
		if (!isAcceptLicense() && offeringOrFix instanceof IOffering) {
			IInstallableUnit[] iplas = LicenseUtils.getIplaUnits((IOffering) offeringOrFix);
			if (iplas != null && iplas.length > 0) {
				throw new HeadlessApplicationException(new Status(IStatus.ERROR, Agent.PI_AGENT, //
								4,//
								NLS.bind(Messages.InstallCommand_AcceptLicense, ((IOffering) offeringOrFix).getName()), //
								null));
			}
		}

		String profileId = unit.getAttribute("profile"); //$NON-NLS-1$
		Profile profile = null;
		// An offering for which LicenseUtils.isPEKOffering holds always goes to the license
		// profile, even when a profile attribute is given.
		if ((offeringOrFix instanceof IOffering) && LicenseUtils.isPEKOffering((IOffering) offeringOrFix)) {
			profile = Profile.getLicenseProfile(agent);
		} else if (profileId == null) {
			// In wizard mode with no profile id, profile stays null and the job is built without a
			// profile.
			if (!isWizardMode) {
				// the profile at the given install location, else the default profile configured
				// in the offering
				String installLocation = unit.getAttribute("installLocation"); //$NON-NLS-1$
				String defaultProfileId = offeringOrFix.getProperties().getProperty("default.profile"); //$NON-NLS-1$
				if (installLocation != null) {
					profile = agent.getProfileByInstallLocation(installLocation);
				} else if (defaultProfileId != null) {
					profile = agent.getProfile(defaultProfileId);
				}
				// The new profile is filled, qualified, initialized and registered in that order.
				// Each step runs only if the one before returned OK, and the first failure aborts
				// with its status before the profile is added to the agent.
				if (profile == null) {
					profile = Profile.makeNewProfileForOffering((IOffering) offeringOrFix, null, installLocation, true);
					// the command's data (-eclipseLocation, -properties) qualify the new profile
					IStatus profileStatus = setProfileData(profile, true);
					if (profileStatus.isOK())
						profileStatus = agent.qualifyNewProfile(profile);
					if (profileStatus.isOK())
						profileStatus = agent.initializeNewProfile(profile);
					if (!profileStatus.isOK())
						throw new HeadlessApplicationException(profileStatus);
					agent.addProfile(profile);
				}
			}
		} else {
			profile = agent.getProfile(profileId);
		}
		// Headless mode needs a profile. The message uses profileId, which is null when the
		// profile was sought by location or by default.
		if (profile == null && !isWizardMode) {
			throw new HeadlessApplicationException(new Status(IStatus.ERROR, Agent.PI_AGENT, //
							4,//
							NLS.bind(Messages.HeadlessApplication_Cannot_Find_Profile, profileId), //
							null));
		}

		// A non-OK prepare status aborts this element before any job is built.
		IStatus status = agent.prepare(offeringOrFix, ExtensionCategory.ALL, null);
		if (!status.isOK()) {
			throw new HeadlessApplicationException(status);
		}

		// A fix gets a single job with no feature selection.
		if (offeringOrFix instanceof IFix) {
			AgentJob job = new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offeringOrFix, profile);
			return new AgentJob[] { job };
		} else if (offeringOrFix instanceof IOffering) {
			IOffering offering = (IOffering) offeringOrFix;
			MultiStatus result = new MultiStatus();
			AgentJob job = new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, profile);
			String featureIds = unit.getAttribute("features"); //$NON-NLS-1$
			IOffering fromOffering = null;
			// fromOffering is the offering with the same identity already in the profile, at
			// whatever version is installed.
			if (profile != null) {
				fromOffering = profile.getInstallRegistry().getInstalledOffering(offering.getIdentity());
			}
			// An upgrade or downgrade resolves the new version and prepares the installed version
			// instead of choosing features, so the job keeps its default feature set.
			if (fromOffering != null && offering.compareVersion(fromOffering) != 0) {
				result.add(agent.resolve(offering, new NullProgressMonitor()));
				result.add(agent.prepare(fromOffering, ExtensionCategory.ALL, new NullProgressMonitor()));
			} else //not installed yet, or already installed at the same version
				{
					// Headless mode validates the ids and adds required features. Wizard mode only
					// presets the named features, and only when ids were given and resolved;
					// otherwise the job keeps its defaults.
					if (!isWizardMode) {
						result.add(setFeatures(agent, job, featureIds, true));
					} else {
						IFeature[] features = OfferingUtil.toFeaturesByFeatureIds(offering, featureIds);
						if (features != null && featureIds != null && featureIds.trim().length() > 0) {
							List featureList = new ArrayList();
							for (int i = 0; i < features.length; i++) {
								featureList.add(features[i]);
							}
							job.setFeatures(featureList);
						}
					}

					// Only an offering not yet in the profile is qualified against it.
					if (profile != null && fromOffering == null) {
						result.add(agent.qualifyNewOffering(profile, offering));
					}
				}

			// Any non-OK part, such as a resolve failure during an upgrade, aborts with the
			// combined status.
			if (!result.isOK()) {
				throw new HeadlessApplicationException(result);
			}
			return new AgentJob[] { job };
		}
		// Reached only when getOfferingOrFix returns neither a fix nor an offering; with
		// assertions disabled the caller gets null.
		assert false : "Bad result from getOfferingOrFix"; //$NON-NLS-1$
		return null;
	}

	private IFeature[] getApplicableDefaultFeatures(IOffering offering, ISelectionExpression.EvaluationContext ev) {
		IFeatureGroup fg = offering.getFeatureGroup();
		return getApplicableDefaultFeatures(fg, ev);
	}

	/**
	 * Collects default-selected, applicable features depth-first. A group that is not
	 * default-selected or not applicable contributes nothing, even when its children are
	 * default-selected. Duplicates are dropped and first-seen order is kept. Example: default
	 * group G with children A (default) and B (not default) yields [A].
	 */
	private IFeature[] getApplicableDefaultFeatures(IFeatureBase featureOrGroup, ISelectionExpression.EvaluationContext ev) {
		List defaultFeatures = new ArrayList();

		// a non-OK status still counts as applicable when it carries applicability flag 2
		IStatus status = featureOrGroup.evaluateApplicability(ev);
		boolean isApplicable = status.isOK() || featureOrGroup.hasApplicabilityFlag(status, IFeatureBase.APPLICABILITY_FLAG_ENABLED);

		if (featureOrGroup.isSelectedByDefault() && isApplicable) {
			if (featureOrGroup instanceof IFeature) {
				if (!defaultFeatures.contains(featureOrGroup)) {
					defaultFeatures.add(featureOrGroup);
				}
			} else if (featureOrGroup instanceof IFeatureGroup) {
				IFeatureGroup featureGroup = (IFeatureGroup) featureOrGroup;
				List children = featureGroup.getChildren();
				for (Iterator iter = children.iterator(); iter.hasNext();) {
					IFeatureBase child = (IFeatureBase) iter.next();
					IFeature[] dfs = getApplicableDefaultFeatures(child, ev);
					for (int i = 0; i < dfs.length; i++) {
						if (!defaultFeatures.contains(dfs[i])) {
							defaultFeatures.add(dfs[i]);
						}
					}
				}
			}
		}

		return (IFeature[]) defaultFeatures.toArray(new IFeature[defaultFeatures.size()]);
	}

	/**
	 * Adds seedFeature and, recursively, its required features to requiredFeatureClosure. A
	 * feature already in the list returns OK at once. A non-applicable feature is left out and its
	 * status returned, and the first failing requirement stops the walk while features added so
	 * far stay in the list.
	 */
	private IStatus computeRequiredFeatureClosure(List requiredFeatureClosure, IFeature seedFeature,
					ISelectionExpression.EvaluationContext ev) {
		MultiStatus result = new MultiStatus();
		if (requiredFeatureClosure.contains(seedFeature)) {
			return result;
		}

		// a non-OK status still counts as applicable when it carries applicability flag 2
		IStatus applicability = seedFeature.evaluateApplicability(ev);
		if (!applicability.isOK() && !seedFeature.hasApplicabilityFlag(applicability, IFeatureBase.APPLICABILITY_FLAG_ENABLED)) {
			result.add(applicability);
			return result;
		}

		// The feature is added before recursing, so a cycle stops at the contains check. Example:
		// A requires B and B requires A gives [A, B].
		requiredFeatureClosure.add(seedFeature);

		try {
			IFeature[] requiredFeatures = seedFeature.getRequiredFeatures();
			for (int i = 0; i < requiredFeatures.length; i++) {
				IStatus computeRequired = computeRequiredFeatureClosure(requiredFeatureClosure, requiredFeatures[i], ev);
				if (!computeRequired.isOK()) {
					result.add(computeRequired);
					return result;
				}
			}
		} catch (IllegalFeatureStateException e) {
			throw new AssertionError(e.getMessage());
		}
		return result;
	}

	/**
	 * Chooses the features for an offering job. Interdependencies are computed first, and a
	 * failure returns that status with the job untouched. The id string picks the set: "-" selects
	 * none, a non-empty list selects the named features, and otherwise install uses the applicable
	 * defaults while non-install uses all features.
	 */
	protected IStatus setFeatures(Agent agent, AgentJob job, String featureIds, boolean install) {
		MultiStatus result;
		result = new MultiStatus();
		IOffering offering = (IOffering) job.getOfferingOrFix();

		IStatus sta = agent.computeAllFeaturesInterdependencies(job.getProfile(), offering, null);
		if (!sta.isOK()) {
			return sta;
		}

		IFeature[] features = null;
		// An empty string counts as no ids given; "-" names no feature at all.
		if ("-".equals(featureIds)) { //$NON-NLS-1$
			features = new IFeature[0];
		} else if (featureIds != null && !"".equals(featureIds)) { //$NON-NLS-1$
			features = OfferingUtil.toFeaturesByFeatureIds(offering, featureIds);
			try {
				// An unknown id becomes an error status naming that id and the offering.
				OfferingUtil.checkFeatureIds(features, featureIds);
			} catch (InvalidFeatureIdException e) {
				return new Status(IStatus.ERROR, Agent.PI_AGENT, //
								4,//
								NLS.bind(Messages.InstallCommand_InvalidFeatureId, e.getFeatureId(),
												((IOffering) job.getOfferingOrFix()).getName()), //
								null);
			}
		} else if (install) {
			// The job itself serves as the evaluation context for applicability.
			features = getApplicableDefaultFeatures(offering, job);
		} else {
			features = OfferingUtil.getAllFeatures(offering);
		}

		if (install) {
			List requiredFeatureClosure = new ArrayList();
			for (int i = 0; i < features.length; i++) {
				IStatus computeRequired = computeRequiredFeatureClosure(requiredFeatureClosure, features[i], job);

				if (!computeRequired.isOK()) {
					result.add(computeRequired);
					// The first failure returns at once and the job's features are left unset.
					return result;
				}
			}
			job.setFeatures(requiredFeatureClosure);
			return result;
		} 

		// When not installing, the features are added to whatever the job already holds rather
		// than replacing it.
		for (int i = 0; i < features.length; i++) {
			job.addFeature(features[i]);
		}

		return result;
	}

	/**
	 * Only non-null values become attributes, so getAsInputJob reads the omitted ones as absent.
	 */
	public void addOffering(String id, String version, String profile, String features) {
		XMLElement childElement = new XMLElement("offering"); //$NON-NLS-1$
		if (id != null) {
			childElement.addAttribute("id", id); //$NON-NLS-1$
		}
		if (version != null) {
			childElement.addAttribute("version", version); //$NON-NLS-1$
		}
		if (profile != null) {
			childElement.addAttribute("profile", profile); //$NON-NLS-1$
		}
		if (features != null) {
			childElement.addAttribute("features", features); //$NON-NLS-1$
		}
		addChild(childElement);
	}

	public void addOffering(String id, String version, String profile, String features, boolean selected) {
		addOfferingInternal(id, version, profile, features, null, selected, null, null, null);
	}

	public void addOffering(String id, String version, String profile, String features, InstallFixesAction installFixes, InstallFixesAction showFixes) {
		addOfferingInternal(id, version, profile, features, null, true, installFixes, showFixes, null);
	}

	public void addOffering(IOfferingOrFix offeringOrFix, Profile profile, IFeature[] features) {
		// Null features become "" so defaults are chosen, and an empty array becomes "-" so no
		// feature is chosen, matching setFeatures.
		addOffering(offeringOrFix != null ? offeringOrFix.getIdentity().getId() : null, offeringOrFix != null ? offeringOrFix.getVersion().toString() : null, profile == null ? null : profile.getProfileId(), features == null ? "" : (features.length == 0 ? "-" : Util.toFeatureIdString(features)));
	}

	public boolean isAcceptLicense() {
		return isAcceptLicense;
	}

	public void setAcceptLicense(boolean isAcceptLicense) {
		this.isAcceptLicense = isAcceptLicense;
	}

	public boolean isModify() {
		// An absent attribute, or any value other than "true" in any case, reads as false.
		return Boolean.valueOf(getAttribute("modify")).booleanValue(); //$NON-NLS-1$
	}

	public void setModify(boolean modify) {
		addAttribute("modify", Boolean.toString(modify)); //$NON-NLS-1$
	}

}
