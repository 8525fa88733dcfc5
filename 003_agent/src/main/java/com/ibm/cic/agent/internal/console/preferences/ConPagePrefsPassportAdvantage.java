/*
 * Shows the PPA preferences page: a status line, a numbered entry that toggles the PPA connection
 * setting, and an other-options list. The data context is fetched in initializeDataContext and
 * read in present, which rebuilds the status and both lists on each display. Before that, present
 * refreshes the connection when the context asks for a forced refresh, so the status shown
 * reflects that refresh.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionPrefsRepClearCredential;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsPassportAdvantage;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.downloads.CredentialStore;

public class ConPagePrefsPassportAdvantage extends ConPagePrefsBase {
	private ConViewStatus statusView;
	private ConViewListNumbered mainList;
	private ConViewList options;
	
	private ConDataCtxtPrefsPassportAdvantage m_dataCtxtPPA;
	
    class ConActCheckEnablePPA extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsPassportAdvantage context = a_conManager.getDataContext(ConDataCtxtPrefsPassportAdvantage.class);
        		// Flips the enable setting on the shared data context, then lets the base run
        		// finish the action.
        		context.setEnablePPA(!context.getEnablePPA());
			super.run(a_conManager);
		}
    }

	public ConPagePrefsPassportAdvantage(IConManager manager) {
		super(manager);
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		m_dataCtxtPPA = conManager().getDataContext(ConDataCtxtPrefsPassportAdvantage.class);
		return m_dataCtxtPPA;
	}
	
	@Override
	public void init() {
		setHeaderView(Messages.PagePreference_PassportAdvantage);
		statusView = new ConViewStatus();
		addView(statusView);
		mainList = new ConViewListNumbered(null, true, 1);
		addView(mainList);
		
		options = new ConViewList(Messages.General_OtherOptions, true);
		addView(options);
		
		super.init();
	}
	
	@Override
	public void present(OutputFormatter a_output) {
		// refresh PPA
		if(m_dataCtxtPPA.getForceRefreshPPAConnection())
			m_dataCtxtPPA.refreshPPAConnection();
		
		// Set after the optional refresh so that it reports the refreshed connection state.
		statusView.setStatus(m_dataCtxtPPA.getStatus());
		
		mainList.clearList();
		mainList.addEntry(Messages.PagePreference_PPA_Connect, new ConActCheckEnablePPA(), m_dataCtxtPPA.getEnablePPA());

		options.clearList();
		// The clear-credential entry with key C appears only while the global credential store
		// holds at least one saved credential.
		if (CredentialStore.INSTANCE.isAnyCredentialSaved())
			options.addEntry(Messages.PagePreference_Rep_ClearCredential, "C", new ConActionPrefsRepClearCredential()); //$NON-NLS-1$
		
		super.present(a_output);
	}
}
