/*
 * Shows the install flow's custom-panels step: skipPage reads the custom-panels data context into
 * a field and asks it whether to skip for an install, and present prints the header and then
 * passes control to the custom panels. The page always reports complete, and present relies on
 * skipPage having set the field.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtCustomPanels;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPageInstCustomPanels extends AConPage
{

    private ConDataCtxtCustomPanels m_context;

    public ConPageInstCustomPanels(IConManager controller)
    {
        super(controller);
    }

    public void init()
    {
        setHeaderView(Messages.PageInstall_Features_CustomPanels);
        super.init();
    }

    public void present(OutputFormatter a_output)
    {

        // The header is printed to standard output from a fresh formatter, not into a_output, so
        // it appears before control passes to the custom panels.
        OutputFormatter new_output = new OutputFormatter();
        new_output.nl();
        getHeaderView().present(new_output);
        System.out.println(new_output.toString());

        m_context.transferControlToCustomPanels();
    }

    public boolean isPageComplete()
    {
        return true;
    }

    public boolean skipPage()
    {
        m_context = conManager().getDataContext(ConDataCtxtCustomPanels.class);
        return m_context.shouldSkipCustomPanels(WizardType.INSTALL);
    }
}
