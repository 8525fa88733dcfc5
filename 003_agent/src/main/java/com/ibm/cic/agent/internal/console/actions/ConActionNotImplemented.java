/*
 * Shows one shared not-implemented page for a list entry: run labels the page with the entry's
 * name and this instance's release flag, adds it to the manager, then runs the base entry action.
 */
package com.ibm.cic.agent.internal.console.actions;

import com.ibm.cic.agent.internal.console.pages.ConPageNotImplemented;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewListEntry;

public class ConActionNotImplemented extends AConActionEntry<ConViewListEntry> {
	/**
	 * INSTANCE passes false and INSTANCE_NEVER passes true; the two differ only in that flag.
	 */
	public static final ConActionNotImplemented INSTANCE = new ConActionNotImplemented(false);
	public static final ConActionNotImplemented INSTANCE_NEVER = new ConActionNotImplemented(true);

	private boolean m_notInCurrentRelease;

	@Override
	public void run(IConManager a_conManager) {
		// The page is a single shared object, so both setters overwrite what the last run left,
		// and they must come before addPage shows it.
		ConPageNotImplemented.INSTANCE.setContextString(getEntry().getName());
		ConPageNotImplemented.INSTANCE.setNotInCurrentRelease(m_notInCurrentRelease);
		a_conManager.addPage(ConPageNotImplemented.INSTANCE);
		super.run(a_conManager);
	}

	/**
	 * @param a_willNotBeImplementedInCurrentRelease true if this function will not be implemented in the current release
	 */
	public ConActionNotImplemented(boolean a_willNotBeImplementedInCurrentRelease) {
		m_notInCurrentRelease = a_willNotBeImplementedInCurrentRelease;
	}
}
