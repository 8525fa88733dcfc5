/*
 * Builds a console page that shows an IStatus through a status view, followed by an OK option that
 * returns to the previous page. The factory methods set the status, header, severity filter and OK
 * display on a new page. init adds the views, and present hides some of them while the superclass
 * renders, then appends them back.
 */
package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.manager.rules.ConLineRules;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.IConView;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;

/**
 * 
 * Presents the status in the console.
 * 
 *
 */
public class ConPageInputStatus extends ConPageStatus {
	public ConPageInputStatus(IConManager a_conManager) {
		super(a_conManager);
	}

	/**
	 * Creates a standard status page.
	 * 
	 * @param a_conManager The application console manager
	 * @param status       The status to be presented
	 * @param filter       The minimum status severity level that will be displayed
	 * @return The page instance
	 */
	public static ConPageInputStatus getStatusPage(IConManager a_conManager, IStatus status, int filter) {
		// Passes a null header and false, so OK statuses are not displayed.
		return getStatusPage(a_conManager, null, status, filter, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void present(OutputFormatter a_output) {
		ArrayList<IConView> viewList = new ArrayList<>();
		IConLineMatcher inputSearchRule = ConLineRules.createMatcher(ConCommonCommandKeys.keys_OK[0]);
		// Views are hidden only when a line matching the first OK key is found. The second block
		// reads size after the first removal, so views A,B,C,D lose B and then D, while A,B,C
		// loses only B.
		if (findKey(inputSearchRule) != null) {
			if (size() >= 2) {
				viewList.add(get(1));
				removeView(get(1));
			}
		}

		if (findKey(inputSearchRule) != null) {
			if (size() >= 3) {
				viewList.add(get(2));
				removeView(get(2));
			}
		}

		super.present(a_output);

		// Put the temporarily removed views back after presenting
		if (!viewList.isEmpty()) {
			for (IConView view : viewList) {
				addView(view);
			}
		}
	}

	public static ConPageInputStatus getStatusPage(IConManager manager, String header, IStatus status, int filter,
			boolean displayOkStatus) {
		ConPageInputStatus statusPage = new ConPageInputStatus(manager);
		statusPage.setStatus(status);
		statusPage.setHeader(header);
		statusPage.setSeverityFilter(filter);
		statusPage.setDisplayOkStatus(displayOkStatus);
		return statusPage;
	}

	@Override
	public void init() {
		ConViewStatus statusView = new ConViewStatus();
		addView(statusView);

		ConViewList options = new ConViewList();
		ConActionReturnToPreviousPage returnToPreviousPage = new ConActionReturnToPreviousPage();
		options.addEntry(Messages.General_Dlg_Ok, "", returnToPreviousPage); //$NON-NLS-1$

		addView(options);

		// Both views are added before super.init runs, so they are already on the page when it
		// does.
		super.init();
	}

}
