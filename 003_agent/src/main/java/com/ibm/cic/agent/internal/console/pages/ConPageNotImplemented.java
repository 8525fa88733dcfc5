/*
 * Placeholder page shown for a console feature that is not available, offering only a way back to
 * the previous page. Callers set a context string and, optionally, a not-in-current-release flag
 * before it is shown; present composes the list header from them, and whatever the user enters
 * leads back to the previous page.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConManager;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPageNotImplemented extends AConPage {

    /**
     * Shared instance built without a manager.
     */
    public static ConPageNotImplemented INSTANCE = new ConPageNotImplemented(null);

    ConViewList m_listView;
    String m_contextString;
    boolean m_notInCurrentRelease;

    public ConPageNotImplemented(ConManager controller) {
        super(controller);
    }

    public void setNotInCurrentRelease(boolean notInCurrentRelease) {
        this.m_notInCurrentRelease = notInCurrentRelease;
    }

    public void setContextString(String contextString) {
        this.m_contextString = contextString;
    }

    @Override
    public void init() {
        setHeaderView(Messages.PageUnimplemented_Header);

        m_listView = new ConViewList();

        m_listView.addEntry(Messages.PageShare_ReturnToPrevious, "", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
        addView(m_listView);

        super.init();
    }

    public void present(OutputFormatter a_output) {
        // The release warning is appended only when the flag is set; otherwise an empty string
        // leaves the header as the detail text followed by the options label.
        String warning = (m_notInCurrentRelease) ? Messages.PageUnimplemented_NotAvailable : ""; //$NON-NLS-1$
        String details = NLS.bind(Messages.PageUnimplemented_Detail, m_contextString);
        m_listView.setHeader(details + warning + Messages.General_Options);

        super.present(a_output);
    }

    /**
     * The input is ignored, so any entry returns to the previous page.
     */
    public IConAction getAction(IConIO a_input) {
        return ConActionReturnToPreviousPage.INSTANCE_PREVIOUS;
    }

}
