package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.ConUpdateAgentUtils;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.agent.internal.console.manager.AConDataAgentWizard;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.AConPageWizard;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AConPageAgentWizard extends AConPageWizard {

    private AConDataAgentWizard context;

    public AConPageAgentWizard(IConManager manager) {
        super(manager);
    }

    protected AConDataAgentWizard getContext() {
        return context;
    }
    protected void setContext(AConDataAgentWizard context) {
        this.context = context;
    }

    protected AConActionEntry getCancelAction() {
        return ConUtils.getCancelAction();
    }

    /**
     * Clears the manager's data context and this page's context before the parent dispose runs.
     */
    public void dispose() {
        conManager().setDataContext(null);
        setContext(null);
        
        Agent.getInstance().clearProfileLanguageMap();
        super.dispose();
    }

    /**
     * Check for an agent update
     * @param installNewerIM to store whether a newer agent is available.
     */
    protected IStatus checkForAgentUpdate(boolean[] installNewerIM, IProgressMonitor monitor) {
        // Always reset to false, and nothing here sets it again, so callers see no newer agent
        // unless an override sets it.
        installNewerIM[0] = false;
        IStatus status = ConUpdateAgentUtils.checkForAgentUpdateNDisplayServiceRepStatus(conManager(), monitor);
        return status;
    }
    
    
    /**
     * checks for a newer agent, if newer agent is found a page is shown showing the available version of the agent
     * @return true if operation cancelled.
     */
    protected boolean checkForAgentUpdate() {
        boolean[] installNewerIM = new boolean[1];
        IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
        IStatus status = this.checkForAgentUpdate(installNewerIM, monitor);
        // Any non-OK status aborts the caller, even before the newer-agent flag is looked at.
        if (!status.isOK()) {
            return true; // abort since there is an error.
        }

        // if a newer version of the agent/IM available, open page to show available version.
        if (installNewerIM[0]) {
            this.installNewerVersionOfIM();
            
            return true;
        } else if (status.getCode() != ConUpdateAgentUtils.AGENT_UPDATE_NOT_REQUIRED) {
            return true;
        }
        return false;
    }
    /**
     * Go to the agent update page to install a new agent version.
     */
    protected void installNewerVersionOfIM() {
        setCurrentPageToNextPage();
    }
    
    /**
     * Non-error statuses, such as warnings, count as tolerated. Errors are printed to the console
     * before returning false.
     */
    private boolean jobToleratesAgent(AbstractJob job){
        IStatus status = SharedUIUtils.getAgentToleranceStatus(job);
        if (StatusUtil.isError(status)) {
            System.out.println(Messages.General_Error + " " + status.getMessage()); //$NON-NLS-1$            
            return false;
        }
        return true;
    }

    /**
     * If the current job does not tolerate the running agent version a page is displayed
     * showing that a newer agent is available if available.
     *
     * @return true if user cancelled.
     */
    protected boolean checkJobsToleranceForAgent(AbstractJob job) {
        if (!jobToleratesAgent(job)) {
            // Saved so a page change made by the update check can be detected afterwards.
            AConPage curPage = getCurrentPage();
            // A true result alone is not treated as a cancel. The caller is only stopped if a
            // relaunch is pending or the page changed.
            if (checkForAgentUpdate()) {
                // user cancelled
                if (AgentRelaunch.getInstance().needsRelaunch() || getCurrentPage() != curPage) {
                    return true;
                }
            } 
        }// else, no issues
        return false;
    }
    
    /**
     * If the current job does not tolerate the running agent version a page is displayed
     * showing that a newer agent is available.
     */
    protected void checkJobsToleranceForAgent(List<? extends AbstractJob> jobs) {
        // Stops at the first job that does not tolerate the agent, so the update check runs at
        // most once. Its result is ignored.
        for (AbstractJob job : jobs) {
            if (jobToleratesAgent(job)) {
               continue;
            } else {
                checkForAgentUpdate();
                break;
            }
        }
    }
}
