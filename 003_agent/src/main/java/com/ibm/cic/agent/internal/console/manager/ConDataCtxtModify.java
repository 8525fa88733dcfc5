/*
 * Holds the state of the console flow that changes what is installed in one existing product
 * profile. The constructor refreshes repository group status and loads the sorted product
 * profiles. The user then toggles a profile with flipProfileSelection, and performNext loads that
 * profile's installed offerings or fixes and, when the selection changed, rebuilds one ModifyJob
 * per installed item. Language, feature and custom panel sub-contexts are built lazily through
 * getAdapter from those jobs. translateModifyJobsToInstallUninstallJobs splits each job into
 * install and uninstall jobs, which getCommandRecorder records and modifySelectedPackages runs
 * through the console application.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.ModifyJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * ConDataCtxtModify - Context specific data for the Modify Packages Wizard panels.
 */
public class ConDataCtxtModify extends AConDataAgentWizard {

	IConManager m_manager;

	private Profile[] m_allProfiles;
	private Profile m_selectedProfile;
	/**
	 * Profile seen by the last performNext call; comparing against it is how a changed selection
	 * is detected, so jobs are only rebuilt then.
	 */
	private Profile m_previousSelectedProfile = null;
	/**
	 * Set by performNext and reset by the next getAdapter request for the language context, which
	 * is the only request that checks it.
	 */
	private boolean m_profileChanged = false;

	// Model objects
	private InstalledPackagesForProfile m_installed;
	private JobListManager<ModifyJob> m_selectedJobs;

	/**
	 * Output of translateModifyJobsToInstallUninstallJobs; both lists are cleared and refilled on
	 * every call.
	 */
	private List<ModifyJob> m_toInstallAgentJobs, m_toUninstallAgentJobs;

	ConDataCtxtLocaleLangs m_langsContext = null;
	ConDataCtxtFeatures m_featuresContext = null;
	ConDataCtxtCustomPanels m_customPanelsContext = null;

	public ConDataCtxtModify(IConManager a_manager) {
		m_selectedJobs = new JobListManager<ModifyJob>();
		m_toInstallAgentJobs = new LinkedList<ModifyJob>();
		m_toUninstallAgentJobs = new LinkedList<ModifyJob>();
		m_manager = a_manager;
		Agent agent = Agent.getInstance();
		agent.getRepositoryGroupStatus(true, ConsoleProgressMonitor
				.createMonitorWithUnknownWork());
		m_allProfiles = agent.getSortedProductProfiles(false);

		// If there is only one profile, mark it as the selected profile so
		// that the select profile page can be skipped if all of the
		// conditions are met.
		if (m_allProfiles.length == 1) {
			m_selectedProfile = m_allProfiles[0];
		}
	}

	@Override
	public <T extends IConDataCtxt> T getAdapter(Class<T> adapter) {
		if (adapter == ConDataCtxtLocaleLangs.class) {
			// A changed profile invalidates all sub-contexts, so clear() also drops the features
			// and custom panel contexts, which are rebuilt from the new job list on their next
			// request.
			if (m_langsContext == null || m_profileChanged) {
				clear();
				if (m_profileChanged)
					m_profileChanged = false;
				m_langsContext = new ConDataCtxtLocaleLangs(
						getSelectedJobs().toList());

			}
			return adapter.cast(m_langsContext);
		} else if (adapter == ConDataCtxtFeatures.class) {
			// Cached until clear() runs, so a profile change only refreshes this context after the
			// language context has been requested again.
			if (m_featuresContext == null) {
				m_featuresContext = new ConDataCtxtFeatures(getSelectedJobs());
			}
			return adapter.cast(m_featuresContext);
		} else if (adapter == ConDataCtxtCustomPanels.class) {
			if (m_customPanelsContext == null) {
				m_customPanelsContext = new ConDataCtxtCustomPanels(
						getSelectedJobs().toArray());
			}
			return adapter.cast(m_customPanelsContext);
		} else
			return super.getAdapter(adapter);
	}

	/**
	 * The list of product profiles to choose from.
	 * 
	 * @return an array of profiles
	 */
	public Profile[] getAllProductProfiles() {
		return m_allProfiles;
	}

	/**
	 * Return the selected profile. May be null.
	 * 
	 * @return the currently selected profile
	 */
	public Profile getSelectedProfile() {
		return m_selectedProfile;
	}

	/**
	 * Drops the cached sub-contexts so that each is rebuilt from the current jobs on its next
	 * request.
	 */
	private void clear() {
		m_langsContext = null;
		m_featuresContext = null;
		m_customPanelsContext = null;
		m_selectedJobs.resetChanged();
	}

	public boolean isAnyProfileSelected() {
		if (m_selectedProfile != null)
			return true;
		else
			return false;
	}

	public boolean isProfileSelected(Profile p) {
		// Compares by identity, not equals, matching how flipProfileSelection and performNext
		// compare profiles.
		if (m_selectedProfile == p)
			return true;
		else
			return false;
	}

	public IStatus performNext() {

		// The set always holds only the selected profile. Installed packages are reloaded on every
		// call, but jobs are only regenerated when the profile changed.
		Set<Profile> profileSet = new HashSet<Profile>();
		profileSet.add(m_selectedProfile);
		try {
			m_installed = new InstalledPackagesForProfile(profileSet,
					AgentJob.AgentJobType.MODIFY_JOB, true);
		} catch (CoreException e) {
			return e.getStatus();
		}

		// Identity comparison: moving back and then forward with the same profile keeps the
		// existing jobs and any choices already made on them.
		if (m_selectedProfile != m_previousSelectedProfile) {
			m_profileChanged = true;
			m_previousSelectedProfile = m_selectedProfile;
		} else
			m_profileChanged = false;
		if (m_profileChanged)
			generateModifyJobs();

		IStatus preCheckStatus = ConUtils
				.performPreCheck(m_selectedJobs.toList());
		return preCheckStatus;

	}

	private void generateModifyJobs() {
		// Jobs from the previous profile are discarded, and a null installed list leaves the job
		// list empty.
		m_selectedJobs.clear();
		ModifyJob job;
		List<IOfferingOrFix> installedOfferingOrFix = m_installed
				.getInstalledOOF(m_selectedProfile);
		if (installedOfferingOrFix != null) {
			for (IOfferingOrFix offeringOrFix : installedOfferingOrFix) {
				job = new ModifyJob(m_selectedProfile, offeringOrFix);
				m_selectedJobs.addJob(job);
			}
		}
		m_selectedJobs.sortByNameAndVersion();
	}

	public void translateModifyJobsToInstallUninstallJobs() {
		m_toInstallAgentJobs.clear();
		m_toUninstallAgentJobs.clear();
		// Jobs whose getOffering() is null produce neither an install job nor an uninstall job.
		for (ModifyJob job : m_selectedJobs.toList()) {
			if (job.getOffering() != null) {

				List<IFeature> featuresToAdd = new LinkedList<IFeature>();
				List<IFeature> featuresToRemove = new LinkedList<IFeature>();
				job.determineFeaturesToAddRemove(Agent.getInstance(),
						featuresToAdd, featuresToRemove);

				// Needs m_langsContext, so the language context must have been requested first.
				// Example: the profile has {en, fr} and {en, de} is selected; addedLocales becomes
				// {de}, so a locale was added, and originalLocales becomes {fr}, so one was
				// removed.
				Set<String> originalLocales = ProfileLanguageCode
						.convertCodeStringToSet(job.getProfile().getData(
								"cic.selector.nl")); //$NON-NLS-1$
				Set<String> addedLocales = new HashSet<String>(
						m_langsContext.getSelectedLangs());
				Set<String> newLocales = new HashSet<String>(addedLocales);
				addedLocales.removeAll(originalLocales);
				boolean localeLangAdded = !addedLocales.isEmpty();
				originalLocales.removeAll(newLocales);
				boolean localeLangRemoved = !originalLocales.isEmpty();

				// Each ModifyJob can give one install job, one uninstall job, both, or neither.
				addJobsToList(job, featuresToAdd, m_toInstallAgentJobs,
						localeLangAdded);
				addJobsToList(job, featuresToRemove, m_toUninstallAgentJobs,
						localeLangRemoved);
			}
		}
	}

	/**
	 * Matches on the offering by identity and returns an empty array when no install job exists
	 * for it. Needs m_featuresContext to have been created through getAdapter.
	 */
	public IFeature[] getVisibleFeaturesToInstall(AgentJob a_job) {
		for (ModifyJob job : m_toInstallAgentJobs) {
			if (job.getOffering() == a_job.getOffering()) {
				return getVisibleFeatures(
						m_featuresContext.getAllVisibleFeatures(a_job), job
								.getFeatures());
			}
		}
		return new IFeature[0];
	}

	public IFeature[] getVisibleFeaturesToUninstall(AgentJob a_job) {
		for (ModifyJob job : m_toUninstallAgentJobs) {
			if (job.getOffering() == a_job.getOffering()) {
				return getVisibleFeatures(
						m_featuresContext.getAllVisibleFeatures(a_job), job
								.getFeatures());
			}
		}
		return new IFeature[0];
	}

	/**
	 * Keeps the order of a_testedFeatures and returns an empty array when a_visibleFeatures is
	 * null.
	 */
	protected IFeature[] getVisibleFeatures(
			List<IFeature> a_visibleFeatures, Collection<IFeature> a_testedFeatures) {
		List<IFeature> return_value = new ArrayList<IFeature>();
		if (a_visibleFeatures != null) {
			for (IFeature feature : a_testedFeatures) {
				if (a_visibleFeatures.contains(feature)) {
					return_value.add(feature);
				}
			}
		}
		return return_value.toArray(new IFeature[return_value.size()]);
	}

	private void addJobsToList(ModifyJob job, List features, List newJobs,
			boolean localeLangChanged) {
		// A job is still created with an empty feature list when only the locales changed.
		if (features.size() > 0 || localeLangChanged) {
			// copy the profile data into a new profile for the new job
			Profile profile = job.getProfile();
			LinkedProperties data = profile.getAllData();
			// The new job gets its own Profile carrying every key of the original's data, so the
			// locale override below leaves the original profile unchanged.
			Profile newProfile = new Profile(profile.getProfileId(), profile
					.getProfileKind(), profile.getRootContext());
			String[] keys = data.getPropertyKeys().toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				newProfile.setData(keys[i], data.getProperty(keys[i]));
			}
			if (localeLangChanged)
				newProfile.setData("cic.selector.nl", //$NON-NLS-1$
						ProfileLanguageCode
								.convertCodeSetToString(m_langsContext
										.getSelectedLangs()));
			ModifyJob newJob = new ModifyJob(newProfile, job.getOffering());
			newJob.setFeatures(features);
			// Keeps the user's selection state on the derived job.
			newJob.setSelected(job.isSelected());
			newJobs.add(newJob);
		}
	}

	public CommandRecorder getCommandRecorder() {

		// before we record jobs, mark all jobs as selected
		List<ModifyJob> jobs = getSelectedJobs().toList();
		for (ModifyJob j : jobs)
			j.setSelected(true);

		CommandRecorder recorder = new CommandRecorder();
		recorder.recordEclipseCache();
		recorder.recordPreferences();
		recorder.updateServerCommand();
		// The install list is recorded before the uninstall list, passing true and false. Both
		// lists are empty unless translateModifyJobsToInstallUninstallJobs has run.
		recorder.recordJobs(m_toInstallAgentJobs
				.toArray(new ModifyJob[m_toInstallAgentJobs.size()]), true);
		recorder.recordJobs(m_toUninstallAgentJobs
				.toArray(new ModifyJob[m_toUninstallAgentJobs.size()]), false);
		return recorder;
	}

	public IStatus modifySelectedPackages() {
		// The -skipInstall flag is read from the command line on each run. The cast needs
		// m_manager to be a ConManager, otherwise a ClassCastException is thrown.
		Agent.getInstance().setSkipInstall(
				CmdLine.CL.containsCommand("-skipInstall")); //$NON-NLS-1$
		IStatus return_value = ((ConManager) m_manager).getConsoleApp().run(
				getCommandRecorder().getRecordedCommand(), CmdLine.CL
						.getParam1StrVal("-record")); //$NON-NLS-1$
		return return_value;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public JobListManager<ModifyJob> getSelectedJobs() {
		return m_selectedJobs;
	}

	public void flipProfileSelection(Profile a_profile) {
		// Choosing the already selected profile deselects it; choosing any other profile replaces
		// the selection.
		if (m_selectedProfile != a_profile)
			m_selectedProfile = a_profile;
		else
			m_selectedProfile = null;
	}

}
