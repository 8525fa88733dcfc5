/*
 * Shows the about page. It has a header with the full product name, the product's about text with
 * the running agent's version and internal version filled in, and a single OK entry that returns
 * to the previous page.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentSettings;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.icu.text.MessageFormat;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 *
 * Displays the "about" IM page.
 *
 */
public class ConPageAboutIM extends AConPage {
    public ConPageAboutIM(IConManager manager) {
        super(manager);
    }

    /**
     * This method adds the views to the page
     */
    public void init() {
        setHeaderView(NLS.bind(Messages.Agent_AboutDlgTitle, SharedUIUtils.getFullProductName()));

        IProduct product = Platform.getProduct();
        // The about text is a product property. When it is missing or empty, the page holds only
        // the header and the OK entry.
        String productAboutText = product.getProperty("aboutText"); //$NON-NLS-1$

        // get the about text of the product
        if (productAboutText != null && productAboutText.length() > 0) {
            String formatString = MessageFormat.format(productAboutText, new String[0]);
            // NLS.bind fills {0} in the formatted text with the running agent version and {1} with
            // its internal version.
            String aboutText = NLS.bind(formatString, AgentSettings.getRunningAgentVersionStr(), AgentSettings.getRunningAgentInternalVersionStr());

            ConViewText aboutTextView = new ConViewText(aboutText);
            addView(aboutTextView);
            // An empty text view leaves a blank line between the about text and the action list.
            addView(new ConViewText("")); //$NON-NLS-1$
        }

        ConViewList actionList = new ConViewList();
        // add a "done" option
        actionList.addEntry(com.ibm.cic.agent.internal.console.Messages.General_OK, ConCommonCommandKeys.keys_OK, (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_FIRST);
        addView(actionList);

        super.init();
    }
}
