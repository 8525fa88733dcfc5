/*
 * Holds the state of a console update session: the product profiles found when it is built, which
 * of them are selected, and two job lists, one of update jobs and one of fix install jobs. Other
 * console contexts come from getAdapter, which creates each one on first request and caches it;
 * the license and prerequisite-check contexts are rebuilt when either job list reports a change.
 * When selection is finished, getCommandRecorder marks every selected job as license-accepted and
 * selected and records them, and updateSelectedPackages runs that recorded command through the
 * console application. dispose unprepares and empties both job lists.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.console.manager.InstalledOfferingsState;
import com.ibm.cic.agent.core.console.manager.SelectedLicensesState;
import com.ibm.cic.agent.core.console.manager.licensePanel.AgentLicensePageData;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageDataContext;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConDataCtxtUpdate extends AConDataAgentWizard {

	/**
	 * Must be a ConManager at run time, because updateSelectedPackages casts it to reach the
	 * console application.
	 */
	IConManager m_manager;
	
	// list of all product profiles
	private Profile[] m_allProfiles;
	
	/**
	 * Set only by selectAllProfiles and cleared when flipProfileSelection deselects a profile;
	 * while true, getSingleSelectedProfile returns null even if one profile is selected.
	 */
	private boolean m_updateAll = false;
	
	// list of currently selected jobs
	private JobListManager m_selectedJobs = new JobListManager();
	
	// list of currently selected fix jobs
	private JobListManager<InstallJob> m_selectedInstallFixJobs = new JobListManager<InstallJob>();
	
	private ProfileListManager m_selectedProfiles = new ProfileListManager();
		
	ConDataCtxtUpdateVersionSelector m_contextUpdateVersion = null;
	LicensePageDataContext m_licesePageContext = null;
	private ConDataCtxtFeatures m_featuresContext = null;
	private ConDataCtxtCustomPanels m_customPanelsContext = null;
	private ConDataCtxtPreChecks m_prerequisiteChecksCtxt = null;
	private ConDataCtxtCustomPanelList m_customPanelListCtxt = null;
	
	public ConDataCtxtUpdate(IConManager a_manager) {
		super();
		m_manager = a_manager;
		
		Agent agent = Agent.getInstance();
		agent.getRepositoryGroupStatus(true,  ConsoleProgressMonitor.createMonitorWithUnknownWork());
			
		m_allProfiles = ConUtils.getProductProfiles(agent.getProfiles());
		
		if (m_allProfiles.length == 1) {
			// if only one profile exists, select it by default
			m_selectedProfiles.selectProfile(m_allProfiles[0]);
		}
	}

	@Override
	public <T extends IConDataCtxt> T getAdapter(Class<T> adapter) {
		if (adapter == ConDataCtxtUpdateVersionSelector.class) {
			if (m_contextUpdateVersion == null) {
				m_contextUpdateVersion = new ConDataCtxtUpdateVersionSelector(this);
			}
			return (T) m_contextUpdateVersion;
		}
		
		if (adapter == LicensePageDataContext.class) {
			// Rebuilt only after the version selector context exists and a job list has changed;
			// otherwise the cached value is returned, which is null until the first build. clear()
			// also drops the cached features and custom panel contexts and resets both change
			// flags, so a ConDataCtxtPreChecks request made afterwards sees no change and keeps
			// its cached context.
			if ((m_contextUpdateVersion != null) && (m_selectedJobs.isChanged() || m_selectedInstallFixJobs.isChanged())) {
				clear();
				SelectedLicensesState licenseState = new SelectedLicensesState(new InstalledOfferingsState(), (List) getAllSelectedJobs()); 									
				AgentLicensePageData agentLicensePageData = AgentLicensePageData.create( licenseState );
				m_licesePageContext = new LicensePageDataContext(agentLicensePageData.getLicenses());										
			}
			return (T) m_licesePageContext;
		}
			
		if (adapter == ConDataCtxtFeatures.class) {			
			if (m_featuresContext == null) {
				 // Built from the update jobs only, not the fix jobs, and kept until clear() drops
				 // it.
				 m_featuresContext = new ConDataCtxtFeatures(getSelectedJobs());  
			}			
			return (T)m_featuresContext;
		}
		
		if (adapter == ConDataCtxtPreChecks.class) {
			// Unlike the features context, this is rebuilt on any change to either list and covers
			// update and fix jobs together.
			if (m_prerequisiteChecksCtxt == null || m_selectedJobs.isChanged() || m_selectedInstallFixJobs.isChanged()) {
				m_prerequisiteChecksCtxt = new ConDataCtxtPreChecks((List) getAllSelectedJobs());
			}
			return (T)m_prerequisiteChecksCtxt;
		}

		if (adapter == ConDataCtxtCustomPanelList.class) {
			if (m_customPanelListCtxt == null) {
				// Like the custom panels context below, this receives only the update jobs.
				m_customPanelListCtxt = new ConDataCtxtCustomPanelList(getSelectedJobs().toArray());
			}
			return (T)m_customPanelListCtxt;
		}

		if (adapter == ConDataCtxtCustomPanels.class) {
			if (m_customPanelsContext == null) {
				m_customPanelsContext = new ConDataCtxtCustomPanels(getSelectedJobs().toArray());
			}
			return (T)m_customPanelsContext;
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * @return - list of all product profiles
	 */
	public Profile[] getAllProductProfiles() {
		return m_allProfiles;
	}
	
	/**
	 * @return - list of selected profiles
	 */
	public ProfileListManager getSelectedProfiles() {
		return m_selectedProfiles;
	}
	
	/**
	 * @return Profile object for the profile selected by the user, or null if
	 * update of all profiles was requested or not exactly one profile is selected.
	 */
	public Profile getSingleSelectedProfile(){
		// For example, with two product profiles and one chosen through flipProfileSelection, that
		// profile is returned; after selectAllProfiles(true) the result is null.
		if ((isUpdateAllRequested() == false) && (m_selectedProfiles.size() == 1) && (m_allProfiles.length > 0)){
			return m_selectedProfiles.get(0);
		}
		
		return null;
	}
	
	private void clear() {
		m_licesePageContext = null;
		m_featuresContext = null;
		m_customPanelsContext = null;
		m_customPanelListCtxt = null;
		m_selectedJobs.resetChanged();
		m_selectedInstallFixJobs.resetChanged();
	}
	
	public boolean areAllProfilesSelected (){
		
		// Compares counts only: with no product profiles and nothing selected, 0 equals 0 and the
		// result is true.
		if (m_selectedProfiles.size() == getAllProductProfiles().length) {
			return true;
		}	
		return false;
	}
	
	public void flipProfileSelection(Profile a_profile){
		
		// Deselecting clears every selected profile, not only this one, and cancels update-all;
		// selecting replaces the whole selection with this profile, so this method keeps at most
		// one profile selected.
		if (m_selectedProfiles.contains(a_profile)){
			m_selectedProfiles.clear();
			m_updateAll = false;
		} else {
			m_selectedProfiles.clear();
			m_selectedProfiles.selectProfile(a_profile);
		}
	}
	
	/**
	 * Select/de-select all product profiles for update.
	 * 
	 * @param a_selectProfiles true if all profiles should be selected. False if none  
	 * 		should be selected.
	 */
	public void selectAllProfiles(boolean a_selectProfiles) {
		 
		Profile[] allProfiles = getAllProductProfiles();
		
		// Deselecting all also clears the update-all flag, so isUpdateAllRequested follows the
		// last call here.
		m_updateAll = a_selectProfiles;
		if (a_selectProfiles) {
			for (Profile profile : allProfiles){
				m_selectedProfiles.selectProfile(profile);
			}
		} else {
			m_selectedProfiles.clear();
		}
	}
	
	public boolean isUpdateAllRequested() {
		return m_updateAll;
	}

	
	public CommandRecorder getCommandRecorder(){
		List<AgentJob> jobs = getAllSelectedJobs();
		// Changes the job objects themselves, so the flags remain set on the jobs held in both
		// lists after recording.
		for (AgentJob j : jobs) {
			j.setAcceptLicense(true);
			j.setSelected(true);
		}
		
		AgentJob[] jobsToUpdate = jobs.toArray(new AgentJob[jobs.size()]);
		
		CommandRecorder commandRecorder = new CommandRecorder();
		// Records the Eclipse cache, preferences and server command before the jobs.
		commandRecorder.recordEclipseCache(); 
		commandRecorder.recordPreferences();
		commandRecorder.updateServerCommand();
		commandRecorder.recordJobs(jobsToUpdate, true);
		
		return commandRecorder;	
	}
	public IStatus updateSelectedPackages(){

		// The -skipInstall switch is applied to the agent before the run, and the -record
		// parameter value is passed to the console application along with the recorded command.
		Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall")); //$NON-NLS-1$
		IStatus return_value = ((ConManager)m_manager).getConsoleApp().run(getCommandRecorder().getRecordedCommand(), CmdLine.CL.getParam1StrVal("-record")); //$NON-NLS-1$

		return return_value;
	}

	@Override
	public void dispose() {
		// Both lists are unprepared and emptied before the superclass releases its own state.
		ConDataCtxtUtils.unprepareAndClear(m_selectedJobs);
		ConDataCtxtUtils.unprepareAndClear(m_selectedInstallFixJobs);
		super.dispose();
	}
	
	@Override
	public JobListManager<UpdateOfferingJob> getSelectedJobs() {
		return m_selectedJobs;
	}

	/**
	 * @return - the fix jobs selected for the installed packages and the updates
	 */
	public JobListManager<InstallJob> getSelectedInstallFixJobs() {
		return m_selectedInstallFixJobs;
	}

	/**
	 * @return - the selected update jobs followed by the selected fix jobs
	 */
	public List<AgentJob> getAllSelectedJobs() {
		// A new list, so adding the fix jobs does not alter the update job manager; update jobs
		// come first, then fix jobs.
		List<AgentJob> return_value = new ArrayList<AgentJob>(getSelectedJobs().toList());
		return_value.addAll(m_selectedInstallFixJobs.toList());
		return return_value;
	}
	
}
