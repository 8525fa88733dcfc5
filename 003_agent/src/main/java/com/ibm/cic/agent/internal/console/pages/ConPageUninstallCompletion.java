/*
 * Shows the uninstall result through a status view and offers a single Finish option. Its action
 * is chosen once in init from the result severity and the agent input mode.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionList;
import com.ibm.cic.common.core.console.actions.ConActionExitConfirmation;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;

import org.eclipse.core.runtime.IStatus;

/**
 * This page shows the uninstallation completion message
 */
public class ConPageUninstallCompletion extends AConPage{
	/**
	 * Supplied by the constructor and read only in init; init dereferences it, so a null result
	 * would throw there.
	 */
	IStatus m_installResult;
	
	public ConPageUninstallCompletion(IConManager controller,
			IStatus a_installResult) {
		super(controller);
		m_installResult = a_installResult;
	}

	/** 
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		setHeaderView(Messages.PageUninstall_CompletionPage_Header);
	
		// The header text is chosen by isOK; the full status is still passed to the view.
		String statusHeader = m_installResult.isOK()?
				Messages.PageUninstall_CompletionPage_Success:
				Messages.PageUninstall_CompletionPage_Problems;
				
		ConViewStatus statusView = new ConViewStatus(
				statusHeader, 
				true, 
				m_installResult, 
				12
		); 			
		addView(statusView);

		
		// determines to go back to previous or go exit
		
		AgentInput agentInput = AgentInput.getInstance();
		AConActionList action;
		
		// The severity test comes before the mode test, so an error result returns to the previous
		// page even when getMode returns 1.
		if ((m_installResult.getSeverity() == IStatus.ERROR 
				&& m_installResult.getSeverity() != IStatus.CANCEL) 
		) {
			action = ConActionReturnToPreviousPage.INSTANCE_PREVIOUS;
		}else if(agentInput.getMode() == 1){
			action = new ConActionExitConfirmation(
					Messages.PageExit_Question
			);
		}else{
			action = ConActionReturnToPreviousPage.INSTANCE_FIRST;
		}
		
		// add third view list for options 
		ConViewList optionsView = new ConViewList(Messages.General_Options,true);
		
		// Finish, bound to key "F", is the only option, and it runs whichever action the branches
		// above chose.
		optionsView.addEntry(
				Messages.PageUninstall_CompletionPage_Finish, 
				"F", //$NON-NLS-1$
				action
		);

		addView(optionsView);	
	}
}
