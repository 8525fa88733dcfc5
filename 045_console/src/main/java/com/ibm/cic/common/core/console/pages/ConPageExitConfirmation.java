/*
 * Asks whether to exit: Yes runs the exit action and No returns to the previous page, with both
 * choices in one list under a header.
 */
package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;

public class ConPageExitConfirmation extends AConPage {
	private final String m_question;

	public ConPageExitConfirmation(IConManager controller, String a_question) {
		super(controller);
		m_question = a_question;
	}

	@Override
	public void init() {
		// The String form puts the previous page's header and "> " in front when one can be found,
		// so the header reads as a path.
		setHeaderView(Messages.PageExit_Header);
		ConViewList listView = new ConViewList(m_question, true);
		listView.addEntry(Messages.General_Yes, ConCommonCommandKeys.keys_Yes, ConActionExit.INSTANCE);
		listView.addEntry(Messages.General_No, ConCommonCommandKeys.keys_No,
				ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		listView.setNewLineAfterList(false);
		this.addView(listView);
		super.init();
	}

}
