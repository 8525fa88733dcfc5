/*
 * Backs a console rollback wizard. It holds all product profiles, the selected profile and the
 * selected rollback jobs, and getAdapter builds each page's sub-context the first time it is asked
 * for. Sub-contexts built from the jobs are thrown away when the job list reports a change, so
 * later pages are rebuilt from the current jobs. getCommandRecorder turns the selected jobs into a
 * recorded command, which rollbackSelectedPackages runs through the console application.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConManager;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConDataCtxtRollBack extends AConDataAgentWizard {
	
	IConManager m_manager;
	//members related to page: profile selection
	private final Profile[] m_allProfiles;
	private final JobListManager<RollbackJob> m_selectedJobs = new JobListManager<RollbackJob>();
	private final ProfileListManager m_selectedProfiles = new ProfileListManager();
	
	//members related to page: version selection
	ConDataCtxtRollBackVersionSelector m_contextRollBackVersion = null;
	
	//members related to page: custom panels
	private ConDataCtxtCustomPanels m_customPanelsContext = null;

	// members related to page: custom panel list
	private ConDataCtxtCustomPanelList m_rollbackCustomPanelListCtxt = null;

	//members related to page: prerequisite checks
	private ConDataCtxtPreChecks m_prerequisiteChecksCtxt  = null;
	
	public ConDataCtxtRollBack(IConManager a_manager) {
		m_manager = a_manager;
		m_allProfiles = Agent.getInstance().getSortedProductProfiles(false);
		// With exactly one profile, that profile is preselected; with zero or several profiles,
		// nothing is selected.
		if (m_allProfiles.length == 1) {
			m_selectedProfiles.selectProfile(m_allProfiles[0]);
		}
	}

	@Override
	public <T extends IConDataCtxt> T getAdapter(Class<T> cls) {
		
		if (cls == ConDataCtxtRollBackVersionSelector.class) {
			// clear() drops the panel and precheck contexts and resets the changed flag, but it
			// does not null the version selector, so an existing selector is kept.
			if (m_contextRollBackVersion != null && m_selectedJobs.isChanged()) {
				clear();
			}
			if (m_contextRollBackVersion==null) {
				m_contextRollBackVersion = new ConDataCtxtRollBackVersionSelector(this);
			}
			return cls.cast(m_contextRollBackVersion);
		}
		if (cls == ConDataCtxtPreChecks.class) {
			// The precheck context is rebuilt on a change without calling clear(), so the job
			// list's changed flag stays set for the other branches.
			if (m_prerequisiteChecksCtxt == null || m_selectedJobs.isChanged()) {
				m_prerequisiteChecksCtxt = new ConDataCtxtPreChecks(getSelectedJobs().toList());
			} 
			return cls.cast(m_prerequisiteChecksCtxt);
		}
		if (cls == ConDataCtxtCustomPanelList.class) {
			if (m_rollbackCustomPanelListCtxt != null
					&& m_selectedJobs.isChanged()) {
				clear();
			}
			if (m_rollbackCustomPanelListCtxt == null) {
				m_rollbackCustomPanelListCtxt = new ConDataCtxtCustomPanelList(
						getSelectedJobs().toArray());
			}
			return cls.cast(m_rollbackCustomPanelListCtxt);
		}
		if (cls == ConDataCtxtCustomPanels.class) {
			if (m_customPanelsContext != null && m_selectedJobs.isChanged()) {
				clear();
			}
			if (m_customPanelsContext==null) {
				m_customPanelsContext = new ConDataCtxtCustomPanels(getSelectedJobs().toArray());
			}
			return cls.cast(m_customPanelsContext);
		}
				
		return super.getAdapter(cls);
	}

	//PUBLIC METHODS OF DATA CONTEXT FOR THE WIZARD AND ITS PAGES
	
	//methods related to page: profile selection
	public Profile[] getAllProductProfiles() {
		return m_allProfiles;
	}
	public ProfileListManager getSelectedProfiles() {
		return m_selectedProfiles;
	}
	public Profile getSingleSelectedProfile(){
		// Returns null unless exactly one profile is selected.
		if (m_selectedProfiles.size() == 1 && m_allProfiles.length > 0) {
			return m_selectedProfiles.get(0);
		}
		return null;
	}
	

	//INTERNAL METHODS
	//utility method
	private void clear() {
		// The version selector is left alone here, and resetting the changed flag means the next
		// getAdapter call reuses the cached contexts.
		m_rollbackCustomPanelListCtxt = null;
		m_customPanelsContext = null;
		m_prerequisiteChecksCtxt = null;
		m_selectedJobs.resetChanged();
	}
	
	//methods related to page: profile selection
	public void flipProfileSelection(Profile a_profile) {
		// Picking the selected profile again clears the selection, while picking any other profile
		// replaces the selection with just that profile.
		if (m_selectedProfiles.contains(a_profile)) {
			m_selectedProfiles.clear();
		} else {
			m_selectedProfiles.clear();
			m_selectedProfiles.selectProfile(a_profile);
		}
	}
	
	//method related to page: prerequisite check
	public IStatus getFeatureSetCheckStatus() {
		return SharedUIUtils.getFeatureSetCheckStatus(getSelectedJobs().toList());
	}
	
	public CommandRecorder getCommandRecorder() {
		List<RollbackJob> jobs = getSelectedJobs().toList();
		for (RollbackJob job : jobs) {
			// Each job is marked license-accepted and selected before it is recorded.
			job.setAcceptLicense(true);
			job.setSelected(true);
		}

		AgentJob[] jobsToRollback = jobs 
				.toArray(new AgentJob[jobs.size()]);
		CommandRecorder commandRecorder = new CommandRecorder();
		commandRecorder.recordJobs(jobsToRollback, true);
		return commandRecorder;
	}
	
	public IStatus rollbackSelectedPackages() {
		
		// The -skipInstall command-line flag is copied to Agent before the run, and the -record
		// parameter is passed to the console application along with the recorded command.
		Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall"));
		// The cast requires the manager to be a ConManager; any other IConManager throws
		// ClassCastException.
		IStatus return_value = ((ConManager)m_manager).getConsoleApp().run(getCommandRecorder().getRecordedCommand(), CmdLine.CL.getParam1StrVal("-record"));		
		
		return return_value;
	}

	//access methods for holding context
	@Override
	public JobListManager<RollbackJob> getSelectedJobs(){
		return m_selectedJobs;
	}
}
