/*
 * Navigates back through the manager's page history. A negative request counts steps back, and any
 * other value is an absolute page number.
 */
package com.ibm.cic.common.core.console.actions;

import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewListEntry;

public class ConActionReturnToPreviousPage extends AConActionList {

	private int m_returnRequest;
	
	public static final ConActionReturnToPreviousPage INSTANCE_PREVIOUS = new ConActionReturnToPreviousPage(-1);
	public static final ConActionReturnToPreviousPage INSTANCE_FIRST = new ConActionReturnToPreviousPage(1);

	public ConActionReturnToPreviousPage(int a_request) {
		m_returnRequest = a_request;
	}
	
	public ConActionReturnToPreviousPage() {
		this(-1);
	}

	@Override
	public void run(IConManager a_conManager) {
		// Example: -1 calls returnToPreviousPage(1), one page back; INSTANCE_FIRST's 1, and also
		// 0, go to returnToPageNr instead.
		if (m_returnRequest < 0) {
			a_conManager.returnToPreviousPage(Math.abs(m_returnRequest));
		} else {
			a_conManager.returnToPageNr(m_returnRequest);
		}
	}

	protected void setReturnRequest(int a_newRequest) {
		m_returnRequest = a_newRequest;
	}
}
