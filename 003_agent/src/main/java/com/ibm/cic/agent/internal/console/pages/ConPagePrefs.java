/*
 * Builds the console preferences menu and owns the preferences data context while the page is
 * alive. init creates a ConDataCtxtPrefs, registers it with the console manager and builds a fixed
 * numbered menu. present rebuilds the navigation list on every display, so OK appears only once
 * preferences have changed. dispose unregisters the context, so later lookups by class find
 * nothing.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionNotImplemented;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefs;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.OutputFormatter;

/**
 * This page lists preference options
 */
public class ConPagePrefs extends AConPage {

	/**
	 * Saves the changed preferences, if a preference context exists, then returns
	 * to a previous page
	 */
	public static class ConActPrefsRepsSave extends ConActionReturnToPreviousPage{
		ConActPrefsRepsSave(){
			super(1);
		}
		
		
		/**
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			// The context is looked up by class when the action runs, not stored. ConPagePrefsReps
			// can therefore reuse this action, and nothing is saved if no context is registered.
			ConDataCtxtPrefs ctxt = a_conManager.getDataContext(ConDataCtxtPrefs.class);
			if (ctxt != null) {
				ctxt.savePreferences();
			}
			// Navigation runs after the save, so the page shown next already sees saved
			// preferences.
			super.run(a_conManager);
		}
	}	
	
	/**
	 * Assigned in init and read in present, so present must not run before init.
	 */
	ConDataCtxtPrefs m_context;	
	
	/**
	 * Created empty in init; present fills it on each display.
	 */
	ConViewList navigationOptions;

	public ConPagePrefs(IConManager controller) {
		super(controller);
	}

	
	/** 
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		// A new context is created on each init and registered before any view is built.
		m_context = new ConDataCtxtPrefs();
		conManager().setDataContext(m_context);

		setHeaderView(Messages.PagePreference_Header);
		
		ConViewListNumbered mainList = new ConViewListNumbered(
				com.ibm.cic.common.core.console.Messages.General_Select);
		
		// The repository entry builds a new ConPagePrefsReps only when selected, through
		// createNewPage.
		mainList.addEntry(
				Messages.PagePreference_Repository, 
				new ConActionAddPage() {
					protected AConPage createNewPage(IConManager a_manager) {
						return new ConPagePrefsReps(a_manager);
					}
				}
		);
		
		mainList.addEntry(
				Messages.PagePreference_Appearance, 
				ConActionNotImplemented.INSTANCE
		);
		
		mainList.addEntry(
				Messages.PagePreference_FilesForRollback, 
				ConActionNotImplemented.INSTANCE
		);
		
		mainList.addEntry(
				Messages.PagePreference_Help, 
				ConActionNotImplemented.INSTANCE
		);				
		
		mainList.addEntry(
				Messages.PagePreference_Internet, 
				ConActionNotImplemented.INSTANCE
		);
		
		mainList.addEntry(
				Messages.PagePreference_PassportAdvantage, 
				ConActionNotImplemented.INSTANCE
		);		
	
		mainList.addEntry(
				Messages.PagePreference_UpdateIM, 
				ConActionNotImplemented.INSTANCE
		);
		
		mainList.addEntry(
				Messages.PagePreference_Restore, 
				ConActionNotImplemented.INSTANCE
		);

		addView(mainList);

		navigationOptions = new ConViewList(null, false);
		addView(navigationOptions);		
		
		super.init();
	}

	/** 
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	public void present(OutputFormatter a_output) {
		// present may run many times, so the list is cleared first; otherwise OK and Cancel would
		// pile up on each redraw.
		navigationOptions.clearList();
		
		// OK is offered only when the context reports changes, and Cancel is always appended after
		// it.
		if (m_context.isPreferencesChanged()) {
			
			navigationOptions.addEntry(
					Messages.General_OK, 
					ConCommonCommandKeys.keys_OK,
					new ConActPrefsRepsSave()
			);

		}
		
		navigationOptions.addEntry(
				Messages.General_Cancel, 
				ConCommandKeys.keys_Cancel,
				ConActionReturnToPreviousPage.INSTANCE_FIRST
		);

		super.present(a_output);
	}
	
    public void dispose() {
        // Clearing the registration before the parent dispose makes ConActPrefsRepsSave skip
        // saving if it runs afterwards.
        conManager().setDataContext(null);
        super.dispose();
    }	
}
