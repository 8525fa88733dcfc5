/*
 * Console page for editing a ConDataCtxtMultiLineText. Each time it is presented it lists the
 * context's current lines, numbered, and offers options to add a line, remove a line by number,
 * and return. Add and remove each open a ConPageEnterPath prompt whose processInput edits the
 * shared context, so the next present shows the change. The nested action builds this page on
 * demand, and getEditMultiLineTextAction fills that action with the title, description, context
 * and return action that the page will receive.
 */
package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConPageMultiLineText extends AConPage {
    /**
     * Action that opens a new editing page; its fields are set only through
     * getEditMultiLineTextAction, since its constructor is private.
     */
    static class ConActMultiLineTextValue extends ConActionAddPage {
        String title;
        String description;
        ConDataCtxtMultiLineText context;
        ConActionReturnToPreviousPage returnAction;

        private ConActMultiLineTextValue() {
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ibm.cic.common.core.console.actions.ConActionAddPage#createNewPage(com.ibm.cic.common.core.console.manager.IConManager)
         */
        @Override
        protected AConPage createNewPage(IConManager a_manager) {
            // Each run builds a fresh page over the same context object, so edits made on an
            // earlier page carry over.
            return new ConPageMultiLineText(a_manager, title, description, context, returnAction);
        }
    }

    public static ConActMultiLineTextValue getEditMultiLineTextAction(String a_title, String a_description,
            ConDataCtxtMultiLineText a_context, ConActionReturnToPreviousPage a_action) {
        ConActMultiLineTextValue editTextAction = new ConActMultiLineTextValue();
        editTextAction.title = a_title;
        editTextAction.description = a_description;
        editTextAction.context = a_context;
        editTextAction.returnAction = a_action;
        return editTextAction;
    }

    private final String m_title;
    private final String m_description;
    private final ConDataCtxtMultiLineText m_context;
    private final ConActionReturnToPreviousPage m_action;

    private ConViewListNumbered m_multiLineTextView;
    private ConViewList m_otherOptions;

    public ConPageMultiLineText(IConManager a_manager, String a_title, String a_description,
            ConDataCtxtMultiLineText a_context, ConActionReturnToPreviousPage a_action) {
        super(a_manager);
        m_title = a_title;
        m_description = a_description;
        m_context = a_context;
        m_action = a_action;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.cic.common.core.console.pages.AConPage#init()
     */
    @Override
    public void init() {
        setHeaderView(m_title);

        // init creates the two views once; present later refills them rather than making new ones.
        m_multiLineTextView = new ConViewListNumbered(m_description, false, 1);
        addView(m_multiLineTextView);
        m_otherOptions = new ConViewList(Messages.General_OtherOptions);
        addView(m_otherOptions);
        super.init();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
     */
    @Override
    public void present(OutputFormatter a_output) {
        // Both lists are cleared and rebuilt on every present so they match the context after an
        // add or remove, instead of piling up duplicate entries.
        m_multiLineTextView.clearList();
        List<String> values = m_context.getValueList();
        for (String value : values) {
            m_multiLineTextView.addEntry(value, null);
        }

        m_otherOptions.clearList();
        // The enter-path prompt serves as a free-text prompt here: whatever the user types is
        // appended as a new line and always accepted with OK status.
        m_otherOptions.addEntry(Messages.ConCustomPanelMultiLineText_Add, "A", //$NON-NLS-1$
                ConPageEnterPath.getEnterPathPageAction(
                        "", Messages.ConCustomPanelMultiLineText_Add_Des, //$NON-NLS-1$ //empty because nothing is needed
                        new ConPageEnterPath.ConActionEnterPath() {
                            protected IStatus processInput() {
                                String input = getInput();
                                m_context.addValue(input);
                                return Status.OK_STATUS;
                            }
                        }, false, true));

        // Remove is offered only while there is at least one line to remove.
        if (values.size() > 0)
            m_otherOptions.addEntry(Messages.ConCustomPanelMultiLineText_Remove, "D",
                    ConPageEnterPath.getEnterPathPageAction("", Messages.ConCustomPanelMultiLineText_Remove_Des, //$NON-NLS-1$
                            new ConPageEnterPath.ConActionEnterPath() {
                                protected IStatus processInput() {
                                    String input = getInput();
                                    // Non-numeric input leaves index null, so it gets the same
                                    // error as an out-of-range number; with three lines, 2 removes
                                    // the second line, while 0, 4 or abc return the error status.
                                    Integer index = null;
                                    try {
                                        index = Integer.valueOf(input);
                                    } catch (NumberFormatException e) {
                                        index = null;
                                    }
                                    if (index == null || index <= 0
                                            || index > m_context.getValueList().size())
                                        return Statuses.ERROR.get(Messages.ConCustomPanelMultiLineText_Remove_Error);
                                    // The range check above matches deleteValue's own 1-based
                                    // check, so this call always removes a line.
                                    m_context.deleteValue(index);
                                    return Status.OK_STATUS;
                                }
                            }, false));

        // Return reuses the action given by the caller rather than building a new one.
        m_otherOptions.addEntry(Messages.ConCustomPanelMultiLineText_Return, "R", m_action); //$NON-NLS-1$

        // The views are filled before super.present so the output shows the current entries.
        super.present(a_output);
    }
}
