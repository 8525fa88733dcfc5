/*
 * Add-page action that builds its confirmation page only when run, from the given message, because
 * it passes no page to the parent constructor.
 */
package com.ibm.cic.common.core.console.actions;

import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageExitConfirmation;

public class ConActionExitConfirmation extends ConActionAddPage {

	String msg;

	public ConActionExitConfirmation(String msg) {
		this.msg = msg;
	}

	@Override
	protected AConPage createNewPage(IConManager a_manager) {
		return new ConPageExitConfirmation(a_manager, msg);
	}

}
