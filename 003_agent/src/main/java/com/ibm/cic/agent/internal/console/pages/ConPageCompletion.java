/*
 * Builds a console page that reports the outcome of an operation from its IStatus result. init
 * picks a header message from the result and the reboot flag and adds a status view. Unless the
 * result is a cancel, it also adds an options list: a Back entry on error, then whatever
 * populateOptionsView adds. Back becomes the suggested input when present, otherwise "F". On
 * cancel no options are shown and the result is passed to the console manager's IO status.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;

public class ConPageCompletion extends AConPage {

    /**
     * init reads this without a null check, so it must be non-null.
     */
    IStatus m_result;
    String m_okMessage;
    String m_errorMessage;
    /**
     * Stays null with the four-argument constructor, so init then uses m_okMessage even when a
     * reboot is requested.
     */
    String m_rebootMessage;

    
    /**
     * @param controller
     */
    public ConPageCompletion(IConManager controller, IStatus a_installResult,
            String a_okMessage, String a_errorMessage) {
        super(controller);
        m_result= a_installResult;
        m_okMessage = a_okMessage;
        m_errorMessage = a_errorMessage;
    }

    /**
     * @param a_rebootMessage shown instead of the OK message when a reboot is needed
     */
    public ConPageCompletion(IConManager controller, IStatus a_installResult,
            String a_okMessage, String a_errorMessage, String a_rebootMessage) {
        this(controller, a_installResult, a_okMessage, a_errorMessage);
        m_rebootMessage = a_rebootMessage;
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.core.console.pages.AConPage#init()
     */
    @Override
    public void init() {
        setHeaderView(Messages.General_CompletionPage_Header);      

        // Example: an OK result with a reboot requested and m_rebootMessage set shows the reboot
        // text, and OK without a reboot shows m_okMessage. Any non-OK result, a cancel included,
        // shows m_errorMessage.
        String statusHeader = m_result.isOK() ? (RebootRequest.isSet() && m_rebootMessage != null ? m_rebootMessage : m_okMessage) : m_errorMessage;
        ConViewStatus statusView = new ConViewStatus(statusHeader, true, m_result, 14);
        addView(statusView);
        
        if (!StatusUtil.isCancel(m_result)) {
            ConViewList optionsView = new ConViewList(Messages.General_Options, false);
            if (StatusUtil.isError(m_result)) {
                optionsView.addEntry(com.ibm.cic.common.core.console.Messages.WizardPage_Back, ConCommonCommandKeys.keys_Back, ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); 
                // Suggesting Back here stops the later "F" default from replacing it, since that
                // default applies only when nothing is suggested yet.
                setSuggestedInput(ConCommonCommandKeys.keys_Back[0]);
            }
            // Runs after the Back entry, so on error Back is listed first.
            populateOptionsView(optionsView);
            if (!isSuggestedInputSet()) {
                setSuggestedInput("F"); //$NON-NLS-1$
            }
            addView(optionsView);
        } else {
            // A cancel skips the options list entirely and hands its status to the manager
            // instead.
            conManager().setIOStatus(m_result);
        }
    }

    /**
     * Adds the Finish entry; subclasses may offer other entries instead.
     */
    protected void populateOptionsView(ConViewList optionsView) {
        if (AgentInput.getInstance().getMode() == 1) { // finishing exits the program in this mode
            optionsView.addEntry(Messages.General_CompletionPage_Finish, "F", ConActionExit.INSTANCE); //$NON-NLS-1$
        } else {
            // Both branches bind the key "F", which matches the default suggested input set in
            // init.
            optionsView.addEntry(Messages.General_CompletionPage_Finish, "F", ConActionReturnToPreviousPage.INSTANCE_FIRST); //$NON-NLS-1$
        }
    }
}
