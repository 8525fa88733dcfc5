/*
 * Shared base for the individual preference sub-pages: a subclass supplies its data context
 * through initializeDataContext, and the base adds the navigation keys around the page. If the
 * context says the preferences are not editable, the page shows a note and offers only P to
 * return, which is also the suggested input. Otherwise R restores defaults, A saves and returns,
 * and P goes back. present rebuilds this list before each display.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

public abstract class ConPagePrefsBase extends AConPage {
	

	/**
	 * A: saves through the enclosing page's m_context, then does the inherited return, so it
	 * relies on init having set the context.
	 */
	class ConActApplyChanges extends ConActionReturnToPreviousPage {
		@Override
		public void run(IConManager a_conManager) {
			m_context.savePreferences();
			super.run(a_conManager);
		}
	}

	/**
	 * R: resets the context to its defaults; unlike A it is not a return action.
	 */
	class ConActRestoreDefaults extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			m_context.restoreDefaults();
			super.run(a_conManager);
		}
	}

	private ConViewList m_navigationOptions;

	/**
	 * Set in init from initializeDataContext and read by both actions and by present; a null
	 * result would fail at the first isPreferenceEditable call.
	 */
	protected ConDataCtxtPrefsBase m_context;

	public ConPagePrefsBase(IConManager a_conManager) {
		super(a_conManager);
	}

	/**
	 * Called once at the start of each init, before any view is added.
	 */
	protected abstract ConDataCtxtPrefsBase initializeDataContext(); 
	
	/**
	 * Adds the non-editable note followed by an empty text line as spacing; init calls it ahead of
	 * adding the navigation list.
	 */
	protected void displayNonEditablePreferencesInfo(){
		ConViewText noteText = new ConViewText(Messages.PagePreference_NonEditable);
		addView(noteText);
		addView(new ConViewText(""));
	}
	
	@Override
	public void init() {
		m_context = initializeDataContext();
		if (!m_context.isPreferenceEditable()){
			displayNonEditablePreferencesInfo();
		}
	
		// Navigation options
		m_navigationOptions = new ConViewList(null, true);
		if (m_context.isPreferenceEditable()){
			m_navigationOptions.addEntry(Messages.PagePreference_RestoreDefault, "R", new ConActRestoreDefaults()); //$NON-NLS-1$
			m_navigationOptions.addEntry(Messages.PagePreference_Apply, "A", new ConActApplyChanges()); //$NON-NLS-1$
			m_navigationOptions.addEntry(Messages.PagePreference_Back, "P", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
		} else {
			m_navigationOptions.addEntry(Messages.PagePreference_Return, "P", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		}
		addView(m_navigationOptions);		
		
		if (!m_context.isPreferenceEditable()){
			// In the read-only case P is the only entry, so it is offered as the suggested input.
			setSuggestedInput("P");
		}
		
		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		// Navigation options
		m_navigationOptions.clearList();
		// Rebuilt each time from the current state. For example, an editable page whose values
		// fail isValid shows R and P, with P labelled Return instead of Back. A stays hidden until
		// the values are valid again.
		if (m_context.isPreferenceEditable()){
			m_navigationOptions.addEntry(Messages.PagePreference_RestoreDefault, "R", new ConActRestoreDefaults()); //$NON-NLS-1$
			if (m_context.isValid()) {
				m_navigationOptions.addEntry(Messages.PagePreference_Apply, "A", new ConActApplyChanges()); //$NON-NLS-1$
				m_navigationOptions.addEntry(Messages.PagePreference_Back, "P", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
			} else {
				m_navigationOptions.addEntry(Messages.PagePreference_Return, "P", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
			}
		} else {
			m_navigationOptions.addEntry(Messages.PagePreference_Return, "P", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		}
		super.present(a_output);
	}

}
