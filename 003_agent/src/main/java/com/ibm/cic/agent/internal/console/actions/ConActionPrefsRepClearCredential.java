/*
 * Console action that, when run through the inherited page-adding behaviour, supplies a new
 * ConPagePrefsRepClearCredential page built on the given console manager.
 */
package com.ibm.cic.agent.internal.console.actions;

import com.ibm.cic.agent.internal.console.preferences.ConPagePrefsRepClearCredential;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;

public class ConActionPrefsRepClearCredential
    extends ConActionAddPage
{
	@Override
	protected AConPage createNewPage(IConManager a_manager)
	{
		return new ConPagePrefsRepClearCredential(a_manager);
	}
}
