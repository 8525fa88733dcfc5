/*
 * Details page for one element: it shows the element's description from the base class and a
 * single OK option that returns to the previous page.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;

/**
 * Page which shows details about a feature.
 */
public class ConPageElementDetails extends AConPageElementDetails {

	private Object element;

	/**
	 * The only way to build the page, because the constructor is private.
	 */
	public static ConPageElementDetails getDetailsPage(IConManager conManager, Object element) {
		ConPageElementDetails detailPage = new ConPageElementDetails(conManager, element);
		return detailPage;
	}

	private ConPageElementDetails(IConManager conManager, Object element) {
		super(conManager);
		this.element = element;
	}



	public void init() {
		setHeaderView(Messages.DetailsPage_title);
		
		// The description is added before the options list, so it is printed above OK.
		addElementDescription(element);
				
		ConViewList otherOptions = new ConViewList(com.ibm.cic.agent.internal.console.Messages.General_Options, true);

		otherOptions.addEntry(com.ibm.cic.agent.internal.console.Messages.General_OK, ConCommonCommandKeys.keys_OK, ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		
		addView(otherOptions);

		super.init();
	}



}
