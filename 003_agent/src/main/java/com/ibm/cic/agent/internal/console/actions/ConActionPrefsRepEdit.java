/*
 * Console action that adds a ConPagePrefsRepEdit page for one entry. It first stores that entry's
 * index as the current index of the shared ConDataCtxtPrefsReps data context.
 */
package com.ibm.cic.agent.internal.console.actions;

import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsReps;
import com.ibm.cic.agent.internal.console.preferences.ConPagePrefsRepEdit;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;

public class ConActionPrefsRepEdit
    extends ConActionAddPage
{
	@Override
	public void run(IConManager a_manager)
	{
		ConDataCtxtPrefsReps dataContext = a_manager.getDataContext(ConDataCtxtPrefsReps.class);
		dataContext
				.setCurrentIndex(getEntryIndex());
		// The current index is set before delegating to the inherited run, so it is already in
		// place when that run proceeds.
		super.run(a_manager);
	}

	@Override
	protected AConPage createNewPage(IConManager a_manager)
	{
		return new ConPagePrefsRepEdit(a_manager);
	}
}
