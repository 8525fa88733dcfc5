/*
 * Lists the repositories from the shared ConDataCtxtPrefsReps context and offers add,
 * clear-credential, OK and Cancel options. init only fetches the context and creates three empty
 * views. present clears and refills all three on each display, so changes made on sub-pages show
 * up when the user comes back. OK reuses ConPagePrefs.ConActPrefsRepsSave and appears only when
 * the parent context reports changes.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionPrefsRepClearCredential;
import com.ibm.cic.agent.internal.console.actions.ConActionPrefsRepEdit;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsReps;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.downloads.CredentialStore;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This page lists the repositories
 */
public class ConPagePrefsReps extends AConPage {

	ConViewListNumbered mainList;
	ConViewList navigationOptions;

	/**
	 * Not null-checked, so another page must register this context before init runs.
	 */
	ConDataCtxtPrefsReps m_context;
	
	ConViewList options;

	public ConPagePrefsReps(IConManager controller) {
		super(controller);
	}

	/** 
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		m_context = conManager().getDataContext(ConDataCtxtPrefsReps.class);
		
		setHeaderView(Messages.PagePreference_Rep_Header);
		
		mainList = new ConViewListNumbered(
				Messages.PagePreference_Rep_Reps,
				true,
				1
		);
		
		addView(mainList);
		
		options = new ConViewList(
				Messages.General_Options,
				true
		);

		addView(options);
		
		navigationOptions = new ConViewList(null, false);
		
		addView(navigationOptions);		

		super.init();
	}

    /* (non-Javadoc)
     * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
     */
    public void present(OutputFormatter a_output) {
    	
    	// The list is rebuilt on each present, so added, removed or reordered repositories appear
    	// without re-running init.
    	mainList.clearList();
    	
    	List<ConDataCtxtPrefsReps.RepositoryData> data = m_context.getList();
    	for (ConDataCtxtPrefsReps.RepositoryData d : data) {
    		// Each repository row gets its own ConActionPrefsRepEdit, and its open flag is passed
    		// as the third argument.
    		mainList.addEntry(d.location, new ConActionPrefsRepEdit(), d.open);
    	}
    	options.clearList();
    	
    	options.addEntry(
    		Messages.PagePreference_Rep_Add, 
			"A",  //$NON-NLS-1$
			ConPageEnterPath.getEnterPathPageAction(
					Messages.PagePreference_RepAdd_Header,
					Messages.PagePreference_RepAdd_Location,
					new ConPageEnterPath.ConActionEnterPath() {
				// This method always returns OK status and does no checking of its own, so the
				// typed path goes straight to addRepository.
				protected IStatus processInput() {
					IStatus return_value = Status.OK_STATUS;
					
					m_context.addRepository(getInput());
					
					return return_value;
				}
			})
		);
    	
    	// Checked on each present, so the clear option disappears once the store has been emptied.
    	if (CredentialStore.INSTANCE.isAnyCredentialSaved()) {
    		options.addEntry(
    				Messages.PagePreference_Rep_ClearCredential, 
    				"D",  //$NON-NLS-1$
    				new ConActionPrefsRepClearCredential() 
    		);    		
    	}
    	
    	navigationOptions.clearList();
		
		// The change flag is read through parentContext, not through this page's own context.
		if (m_context.parentContext().isPreferencesChanged()) {
			
			navigationOptions.addEntry(
					Messages.General_OK, 
					ConCommonCommandKeys.keys_OK,
					new ConPagePrefs.ConActPrefsRepsSave()
			);

		}
		
		// Cancel is always added last, so when OK is shown it comes first.
		navigationOptions.addEntry(
				Messages.General_Cancel, 
				ConCommonCommandKeys.keys_Cancel,
				ConActionReturnToPreviousPage.INSTANCE_FIRST
		);    	
    	
        super.present(a_output);
    }	
}
