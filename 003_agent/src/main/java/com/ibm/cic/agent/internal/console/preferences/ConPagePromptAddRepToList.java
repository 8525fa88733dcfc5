package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsReps;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.sharedUI.Messages;

import org.eclipse.core.runtime.IStatus;

/**
 * Prompt to ask whether to add the given repository to list This page is used when
 * the repository being attempted to be added fails for some reason but we may still
 * want to add it to list.
 */

public class ConPagePromptAddRepToList extends AConPage {

	private IStatus m_status;
	private String m_repLocation;
	private ConDataCtxtPrefsReps m_repContext;

	public ConPagePromptAddRepToList(IConManager manager) {
		super(manager);
	}

	/**
	 * Use this constructor when showing the page; init() reads the status message, so a null
	 * status fails there.
	 */
	public ConPagePromptAddRepToList(IConManager manager, String location, IStatus status) {
		super(manager);
		m_repLocation = location;
		m_status = status;
	}

	@Override
	public void init() {

		setHeaderView(Messages.AddRepositoryDialog_addRepFailed_title);

		// Looked up in init() rather than the constructor so the Yes action adds to the context
		// current when the page is shown.
		m_repContext = conManager().getDataContext(ConDataCtxtPrefsReps.class);

		ConViewText msgText = new ConViewText(m_status.getMessage());
		addView(msgText);

		ConViewListNumbered yesNoList = new ConViewListNumbered(Messages.AddRepositoryDialog_addRepFailed_confirmMsg);
		yesNoList.addEntry(com.ibm.cic.common.core.console.Messages.General_Yes, "Y", new AConActionEntry<ConViewListEntry>() { //$NON-NLS-1$
			@Override
			public void run(IConManager a_conManager) {
				m_repContext.addRepository(m_repLocation);
				// Goes back two pages, past this prompt and the page that started the add, whether
				// or not the repository was added.
				a_conManager.returnToPreviousPage(2);
			}
		});
		yesNoList.addEntry(com.ibm.cic.common.core.console.Messages.General_No, "N", new AConActionEntry<ConViewListEntry>() { //$NON-NLS-1$
			@Override
			public void run(IConManager a_conManager) {
				a_conManager.returnToPreviousPage(2);
			}
		});
		addView(yesNoList);

	}

}
