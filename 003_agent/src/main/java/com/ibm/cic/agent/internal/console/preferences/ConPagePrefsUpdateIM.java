/*
 * Console preferences page with a description and one numbered entry that toggles the search for
 * Installation Manager updates. init lays out the header, the description, a blank line and the
 * list, then calls the base init. present rebuilds the entry from the shared
 * ConDataCtxtPrefsUpdateIM context each time, passing the current selection. Choosing the entry
 * inverts that selection in the same context.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsUpdateIM;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Util;

/**
 * Page for check search of update to Installation Manager
 */
public class ConPagePrefsUpdateIM extends ConPagePrefsBase {

	static class ConActCheckSearchIM extends AConActionEntry<ConViewListEntry> {

		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsUpdateIM context = a_conManager.getDataContext(ConDataCtxtPrefsUpdateIM.class);
			// When the preference is not editable the value stays unchanged, but super.run still
			// executes.
			if (context.isPreferenceEditable()) {
				context.setSearchIMUpdate(!context.getSearchIMUpdateSelection());
			}
			super.run(a_conManager);
		}

	}

	private ConViewListNumbered mainList;
	private ConDataCtxtPrefsUpdateIM m_dataCtxtUpdateIM;

	public ConPagePrefsUpdateIM(IConManager manager) {
		super(manager);
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		// Cached because present reads the label and selection from this field, so this must run
		// before present.
		m_dataCtxtUpdateIM = conManager().getDataContext(ConDataCtxtPrefsUpdateIM.class);
		return m_dataCtxtUpdateIM;
	}

	private String getPageName() {
		String[] pageNames = { Messages.PageInstall_Header, Messages.PageModify_Header,
				Messages.PageUpdate_Header };
		String indent = "    "; //$NON-NLS-1$
		// The indent is added before the first name and inside the separator, so each of the three
		// headers should start its own indented line.
		return indent + Util.toString(pageNames, new Util.Formatter('\n' + indent));
	}

	@Override
	public void init() {
		setHeaderView(Messages.PagePreference_UpdateIM);
		String description = NLS.bind(Messages.PagePreference_SearchIMUpdate_Des, new Object[] { getPageName(), Messages.AvailableOfferingSection_checkForLatest_new, Messages.PageInstall_Header });
		ConViewText desView = new ConViewText(description);
		addView(desView);
		addView(new ConViewText("")); //$NON-NLS-1$

		mainList = new ConViewListNumbered(null, true, 1);
		addView(mainList);

		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		
		// Cleared first so that presenting the page again replaces the single entry instead of
		// appending a duplicate.
		mainList.clearList();
		
		mainList.addEntry(m_dataCtxtUpdateIM.getUpdateIMLabel(), new ConActCheckSearchIM(), m_dataCtxtUpdateIM.getSearchIMUpdateSelection());

		super.present(a_output);
	}

}
