/*
 * Holds the console uninstall wizard's state: all product profiles, the selected profiles and the
 * selected uninstall jobs. getAdapter lazily creates the sub-contexts for package selection,
 * prerequisite checks and custom panels, rebuilding the job-dependent ones when the job list
 * reports a change; clear drops them and resets that change flag together. uninstallSelected turns
 * the selected jobs into recorded commands via getCommandRecorder and runs them through the
 * console application.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConManager;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Uninstallation Context class
 * 
 */
public class ConDataCtxtUninstall extends AConDataAgentWizard {
    IConManager m_manager;    

    private final Profile[] m_allProfiles;
    private final JobListManager m_selectedJobs = new JobListManager();
    private final ProfileListManager m_selectedProfiles = new ProfileListManager(true);
    
    ConDataCtxtUninstallPackageSelector m_contextPackageSelector;

    // Custom panel Context for Uninstallation
    ConDataCtxtCustomPanels  m_uninstallCustomPanelsContext = null;    
    ConDataCtxtCustomPanelList m_uninstallCustomPanelListCtxt = null;

    private ConDataCtxtPreChecks m_prerequisiteChecksCtxt = null;

    /**
     * Constructor
     * 
     * @param a_manager
     */
    public ConDataCtxtUninstall(IConManager a_manager) {
        m_manager = a_manager;
        // Profiles come from the agent already sorted; with exactly one, it is preselected so the
        // user need not choose.
        m_allProfiles = Agent.getInstance().getSortedProductProfiles(true);
        
        //if there is only one profile, automatically select it
        if(m_allProfiles.length == 1){
           getSelectedProfiles().selectProfile(m_allProfiles[0]); 
        }
    }

    /**
     * @see com.ibm.cic.common.core.console.manager.IConDataCtxt#getAdapter(Class)
     */
    @Override
    public <T extends IConDataCtxt> T getAdapter(Class<T> cls) {
        if (cls == ConDataCtxtUninstallPackageSelector.class) {
            if (m_contextPackageSelector == null) {
                m_contextPackageSelector = new ConDataCtxtUninstallPackageSelector(this);
            }
            return (T) m_contextPackageSelector;
        }
        else if (cls == ConDataCtxtPreChecks.class) {
            // This branch rebuilds the pre-check context on change but does not reset the change
            // flag, so custom-panel requests afterwards still see the change.
            if (m_prerequisiteChecksCtxt == null || m_selectedJobs.isChanged()) {
                m_prerequisiteChecksCtxt = new ConDataCtxtPreChecks( getSelectedJobs().toList() );
            }
            return (T) m_prerequisiteChecksCtxt;
        }
        else if (cls == ConDataCtxtCustomPanelList.class ) {
            // clear drops both custom-panel contexts and the pre-check context and resets the
            // flag, so after a job change all three are rebuilt from the current selection on
            // their next request.
            if (m_uninstallCustomPanelListCtxt != null && m_selectedJobs.isChanged()) {
                clear();
            }
            if (m_uninstallCustomPanelListCtxt == null) {    
                m_uninstallCustomPanelListCtxt = new ConDataCtxtCustomPanelList(getSelectedJobs().toArray());    
            } 
            return (T) m_uninstallCustomPanelListCtxt;    
        }
        else if (cls == ConDataCtxtCustomPanels.class) {
            if (m_uninstallCustomPanelsContext != null && m_selectedJobs.isChanged()) {
                clear();
            }
            if (m_uninstallCustomPanelsContext == null) {
                m_uninstallCustomPanelsContext = new ConDataCtxtCustomPanels(getSelectedJobs().toArray());
            }
            return (T) m_uninstallCustomPanelsContext;
        }
        return super.getAdapter(cls);
    }

    /**
     * Get all product profiles
     */
    public Profile[] getAllProductProfiles() {
        return m_allProfiles;
    }

    /**
     * Get the selected profiles
     */
    public ProfileListManager getSelectedProfiles() {
        return m_selectedProfiles;
    }

    /**
     * Do Uninstall by run command
     */
    public IStatus uninstallSelected() {
        IStatus return_value = Status.OK_STATUS;
        // The skip-install setting is taken from whether the command line contains -skipInstall.
        Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall"));
            
        // Runs the commands recorded from the selected jobs, passing the -record parameter value
        // from the command line.
        return_value = ((ConManager)m_manager).getConsoleApp().run(this.getCommandRecorder().getRecordedCommand(),
                CmdLine.CL.getParam1StrVal("-record"));
        
        if( !return_value.isOK() ) {
            // A failing status is printed to standard output and still returned to the caller.
            System.out.println(return_value);
        }

        return return_value;
    }
    
    /**
     * Get package(command) recorder of uninstallation 
     */
    public CommandRecorder getCommandRecorder() {
        List<UninstallJob> jobs = this.getSelectedJobs().toList();
        for (UninstallJob j : jobs) {
            //set the flag because the user has already agreed with licenses
            j.setAcceptLicense(true); 
            // Marking each job selected, along with the license flag, changes the shared job
            // objects before they are recorded.
            j.setSelected(true);
        }
        
        AgentJob [] jobsToUninstall = jobs.toArray(new AgentJob[jobs.size()]);
        CommandRecorder commandRecorder = new CommandRecorder();
        // Each call builds a fresh recorder from the current selection, so the recorded command
        // always matches the jobs selected now.
        commandRecorder.recordJobs(jobsToUninstall, true);
        return commandRecorder;
    }
    
    @Override
    public JobListManager<UninstallJob> getSelectedJobs() {
        return m_selectedJobs;
    }
    
    /**
     * True when no selected job carries an offering, which also holds for an empty selection.
     */
    public boolean selectedAreAllFixes() 
    {
        List<UninstallJob> selectedJobs = getSelectedJobs().toList();
        for (UninstallJob job : selectedJobs) {
            if (job.getOffering() != null)
                return false;
        }
        return true;
    }
    
    /**
     * Must reset the change flag together with dropping the contexts, or getAdapter would rebuild
     * them on every later request.
     */
    private void clear() {
        m_uninstallCustomPanelListCtxt = null;
        m_uninstallCustomPanelsContext = null;
        m_prerequisiteChecksCtxt = null;
        m_selectedJobs.resetChanged();
    }
}
