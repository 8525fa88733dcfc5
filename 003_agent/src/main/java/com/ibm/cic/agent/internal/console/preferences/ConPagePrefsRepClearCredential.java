/*
 * Shows a yes/no confirmation for clearing stored credentials. Yes removes every credential from
 * CredentialStore.INSTANCE and then returns to the previous page; No returns without touching the
 * store.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.downloads.CredentialStore;

public class ConPagePrefsRepClearCredential extends AConPage {

	public ConPagePrefsRepClearCredential(IConManager a_controller) {
		super(a_controller);
	}

	private static class ClearCredentialAction extends ConActionReturnToPreviousPage {

		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			// The store is emptied before the inherited run navigates back.
			CredentialStore.INSTANCE.removeAllCredentials();
			super.run(a_conManager);
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		
		setHeaderView(Messages.PagePreference_Rep_ClearCredential);
		
		ConViewList mainList = new ConViewList(com.ibm.cic.common.core.sharedUI.Messages.ClearCredentialDlgMsg);
		// Both entries return to the previous page, but only Yes clears credentials first.
		mainList.addEntry(com.ibm.cic.common.core.console.Messages.General_Yes, ConCommonCommandKeys.keys_Yes, new ClearCredentialAction());
		mainList.addEntry(com.ibm.cic.common.core.console.Messages.General_No, ConCommonCommandKeys.keys_No, (AConActionEntry) new ConActionReturnToPreviousPage());
		addView(mainList);
		
		super.init();
	}

}
