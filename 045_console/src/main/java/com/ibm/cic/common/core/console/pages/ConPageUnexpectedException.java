/*
 * Shows a console page that reports an unexpected throwable. init lists the throwable's text and
 * each of its stack frames, then offers one cancel choice that returns to the previous page. The
 * throwable given to the constructor is read only in init.
 */
package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;

public class ConPageUnexpectedException extends AConPage {
	private final Throwable m_exceptionn;
	
	public ConPageUnexpectedException(IConManager controller, Throwable a_exception) {
		super(controller);
		m_exceptionn = a_exception;
	}

	@Override
	public void init() {
		setHeaderView(Messages.PageUnexpectedException_Header);
		
		// The list is titled with the throwable's toString, so a null throwable from the
		// constructor fails here.
		ConViewList excetionReport = new ConViewList(m_exceptionn.toString());
		
		for (StackTraceElement e : m_exceptionn.getStackTrace()) {
			excetionReport.addEntry(e.toString());
		}
		addView(excetionReport);

		ConViewList listView = new ConViewList(null, true);
		listView.addEntry(Messages.General_Dlg_Cancel, ConCommonCommandKeys.keys_Cancel, ConActionReturnToPreviousPage.INSTANCE_FIRST );
		addView(listView);
		
		super.init();
	}
}
