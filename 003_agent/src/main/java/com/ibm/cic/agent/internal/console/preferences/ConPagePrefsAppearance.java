/*
 * Shows the appearance preferences page with one numbered entry whose boolean state controls
 * whether internal versions are shown. init only creates and registers the empty list. present
 * clears and refills it on every display, so the entry's state matches the data context's current
 * value, including right after the toggle action has run.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsAppearance;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPagePrefsAppearance extends ConPagePrefsBase {
	private ConViewListNumbered mainList;
	private ConDataCtxtPrefsAppearance m_dataCtxtAppearance;
	
    class ConActCheckShowInternalVersion extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsAppearance context = a_conManager.getDataContext(ConDataCtxtPrefsAppearance.class);
			// The value flips only when the preference is editable, but super.run still runs in
			// both cases.
			if (context.isPreferenceEditable()) {
        		context.setShowInternalVersion(!context.getShowInternalVersion());
            }
			super.run(a_conManager);
		}
    }
    
	public ConPagePrefsAppearance(IConManager manager) {
		super(manager);
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		// Kept in a field because present reads the current value from it, so it must be set
		// before the page is presented.
		m_dataCtxtAppearance = conManager().getDataContext(ConDataCtxtPrefsAppearance.class);
		return m_dataCtxtAppearance;
	}
	
	@Override
	public void init() {
		setHeaderView(Messages.PagePreference_Appearance);
		
		mainList = new ConViewListNumbered(null, true, 1);
		addView(mainList);
		
		super.init();
	}
	
	@Override
	public void present(OutputFormatter a_output) {
		mainList.clearList();
		mainList.addEntry(Messages.PagePreference_Appearance_ShowInternalVersion, new ConActCheckShowInternalVersion(), m_dataCtxtAppearance.getShowInternalVersion());
		
		super.present(a_output);
	}
}
