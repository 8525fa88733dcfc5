/*
 * Asks the user to confirm removing every credential from the shared CredentialStore. Yes runs
 * ClearCredentialAction, which empties the store and then returns to the previous page; No only
 * returns.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.downloads.CredentialStore;

public class ConPagePrefsRepClearCredential extends AConPage {

	public ConPagePrefsRepClearCredential(IConManager manager) {
		super(manager);
	}

	/**
	 * Clears all saved credentials when the user confirms "yes", then returns
	 * to the previous page
	 */
	private class ClearCredentialAction extends ConActionReturnToPreviousPage{
		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			// Removal happens before navigation. When the previous page is ConPagePrefsReps, its
			// isAnyCredentialSaved check on the next present then finds nothing and drops the
			// clear option.
			CredentialStore.INSTANCE.removeAllCredentials();
			super.run(a_conManager);
		}
	}


	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		setHeaderView(Messages.PagePreference_Rep_ClearCredential);
		
		ConViewList mainList = new ConViewList(Messages.PagePreference_Rep_ClearCredential_Confirm);
		
		mainList.addEntry(com.ibm.cic.common.core.console.Messages.General_Yes, ConCommonCommandKeys.keys_Yes, new ClearCredentialAction());
		mainList.addEntry(com.ibm.cic.common.core.console.Messages.General_No, ConCommonCommandKeys.keys_No, new ConActionReturnToPreviousPage());

		addView(mainList);


		super.init();
	}

}
