/*
 * Shows the text explaining what declining the license means, followed by a menu where R returns
 * to the previous page and C runs the cancel action supplied by the caller. The text is wrapped by
 * a ConPager at its default size of 80 by 20, and only the first page of lines is displayed, so
 * anything past twenty wrapped lines does not appear.
 */
package com.ibm.cic.common.core.console.shared.pages.licensePanel;

import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;

import java.util.List;
import java.util.Locale;

public class ConLicenseNotAcceptedPage extends AConPage {
	private final String declineConsequenses;
	private final AConActionEntry cancelAction;

	public ConLicenseNotAcceptedPage(IConManager manager, AConActionEntry cancelAction, String declineConsequences) {
		super(manager);
		this.declineConsequenses = declineConsequences;
		this.cancelAction = cancelAction;
	}
	
	@Override
	public void init() {
		super.init();
		setHeaderView(Messages.ConLicenseNotAcceptedPage_banner);
		createContents(this);
	}
	
	protected void createContents(ConViewGroup contents) {
		ConPager pager = new ConPager();
		// Wraps using the JVM default locale's line-break rules, because this page is given no
		// locale of its own.
		pager.setText(Locale.getDefault(), this.declineConsequenses);
		
		List<String> lines = pager.getLinesOfPage(1); //only the first page is shown
		for (String line : lines) {
			contents.addView(new ConViewText(line));
		}

		ConViewList list = new ConViewList(null, false);
		list.addEntry(Messages.ConLicenseViewPage_return, "R", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
		list.addEntry(Messages.ConLicenseViewPage_Cancel, "C", this.cancelAction); //$NON-NLS-1$
		contents.addView(list);
	}
}
