/*
 * Pushes a page onto the console manager and then continues with the inherited list-action
 * behaviour. The page is either supplied up front or built on demand by a subclass.
 */
package com.ibm.cic.common.core.console.actions;

import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;

public class ConActionAddPage extends AConActionList {

	private AConPage m_newPage;

	public ConActionAddPage(AConPage a_page) {
		m_newPage = a_page;
	}

	public ConActionAddPage() {
		// Nothing to do.
	}

	@Override
	public void run(IConManager a_conManager) {
		if (m_newPage != null) {
			a_conManager.addPage(m_newPage);
		} else {
			AConPage newPage = createNewPage(a_conManager);

			if (newPage != null) {
				a_conManager.addPage(newPage);
			}
		}
		super.run(a_conManager);
	}

	/**
	 * Hook used only when no page was given to the constructor; returning null means run adds no
	 * page.
	 */
	protected AConPage createNewPage(IConManager a_manager) {
		return null;
	}
}
