/*
 * The log directory text and the file list are built once in init, so log files created later
 * appear only on a newly created page. Choosing a file runs an add-page action that opens a new
 * entries page for that file, and OK returns to the page shown before this one.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.logging.LogManager;

import java.io.File;

/**
 * Shows the log directory, its log files (each opens its entries) and one OK option that returns
 * to the previous page.
 */
public class ConPageViewLog extends AConPage {

	public ConPageViewLog(IConManager conManager) {
		super(conManager);
	}

	public void init() {
		setHeaderView(Messages.PageWelcome_ViewLog);
		addView(new ConViewText(NLS.bind(Messages.PageViewLog_Des, LogManager.getDirectory().toString())));
		ConViewListNumbered files = new ConViewListNumbered(null);
		File[] logFiles = AgentUtil.getLogFiles(true);
		// A null array from getLogFiles leaves the numbered list empty instead of failing.
		for (int i = 0; logFiles != null && i < logFiles.length; i++) {
			// Declared final per iteration so each anonymous action captures its own file.
			final File logFile = logFiles[i];
			files.addEntry(logFile.getName(), new ConActionAddPage() {
				protected AConPage createNewPage(IConManager a_manager) {
					return new ConPageViewLogEntries(a_manager, logFile);
				}});
		}
		addView(files);

		ConViewList option = new ConViewList("", false); //$NON-NLS-1$
		option.addEntry(com.ibm.cic.common.core.console.Messages.General_Dlg_Ok, 
				ConCommonCommandKeys.keys_OK, 
				(AConActionEntry) new ConActionReturnToPreviousPage());
		addView(option);
		super.init();
	}
}
