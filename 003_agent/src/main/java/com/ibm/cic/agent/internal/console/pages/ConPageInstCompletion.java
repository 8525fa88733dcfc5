/*
 * Builds the console page shown once an install finishes, choosing which exit options to offer.
 * The constructor passes the success, problem and reboot labels to the parent completion page. In
 * agent input mode 1, a run with no error that selected only the agent, and whose install was not
 * skipped, hands the first selected job to AgentInstall and suggests a restart entry. Otherwise
 * the page offers one finish entry, whose action depends on the mode.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionRestartAgent;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConPageInstCompletion extends ConPageCompletion {

	public ConPageInstCompletion(IConManager controller, IStatus a_installResult) {
		super(controller, a_installResult, Messages.PageInstall_CompletionPage_Success, 
				Messages.PageInstall_CompletionPage_Problems, 
				com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootInstallLabel);
	}
	
	protected void populateOptionsView(ConViewList optionsView){
		// Only mode 1 can offer a restart; every other mode gets a single finish entry.
		if (AgentInput.getInstance().getMode() == 1){
			if (!StatusUtil.isError(m_result) && AgentUtil.onlyInstallAgent(conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList())
					&& !Agent.getInstance().isSkipInstall()){
				List<InstallJob> selectedJobs = conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList();
				// get(0) needs at least one selected job here.
				AgentInstall.getInstance().setPostAgentInstallInput(selectedJobs.get(0));
				optionsView.addEntry(Messages.PageInstall_CompletionPage_RestartIM, "R", //$NON-NLS-1$
						new ConActionRestartAgent());
				// Suggests the same key as the restart entry added just above.
				setSuggestedInput("R");//$NON-NLS-1$
			} else {
				// Reached on an error result, on a selection that is not the agent alone, or on a
				// skipped install.
				optionsView.addEntry(Messages.General_CompletionPage_Finish, "F", //$NON-NLS-1$
						new ConActionRebootBeforeExit());
			}
		} else {
			optionsView.addEntry(Messages.General_CompletionPage_Finish, "F", //$NON-NLS-1$
					new ConActionRebootBeforeReturnToWelcomePage());
		}
	}
	
}
