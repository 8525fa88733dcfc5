/*
 * Shows the entries of one log file as a list of formatted rows, with severity filters and a
 * details view for each entry. The content provider parses the file again each time getElements is
 * called and keeps only entries whose severity filter is on. ConActionSetFilters flips a flag in
 * ConDataLogFilters and sets filterChanged. The next present call then refreshes the list and
 * rebuilds the filter menu so its selections match the flags. Filter index i belongs to log level
 * Level.INFO + i.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataLogFilters;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.console.views.ConViewTreeListEntry;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.parser.CicLogParser;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.LogRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConPageViewLogEntries extends AConPage
{
	/**
	 * Supplies the rows of logEntriesTree. getChildren returns null, so the rows come only from
	 * getElements and no entry has children.
	 */
	class LogEntryContentProvider extends AConViewContentProvider
	{
		public String getLabel(Object element)
		{
			if (element instanceof EntryRecord)
			{
				EntryRecord entry = (EntryRecord) element;
				String uid = entry.getUid();
				// A null uid is replaced by an empty string, because String.format prints a null
				// %s argument as the text "null".
				if (uid == null)
					uid = ""; //$NON-NLS-1$

				// Fills m_formatString with four columns: the entry time in ISO 8601, the severity
				// text, the uid and the description built from the entry.
				return String.format(m_formatString, LogUtil.toISO8601(entry.getTime()), SharedUIUtils.getLogSeverity(entry.getLevel()), uid, SharedUIUtils.constructLogDescription(entry));

			}
			return super.getLabel(element);
		}

		public Object[] getChildren(Object parentElement)
		{
			return null;
		}

		public Object[] getElements()
		{
			// A null or missing file gives an empty array instead of a parse attempt.
			if (logFile != null && logFile.exists())
			{
				try
				{
					CicLogParser parser = new CicLogParser();
					LogRecord record = parser.parse(logFile);
					List records = record.getRecords();
					List _newList = new ArrayList();

					for (int i = 0; i < records.size(); i++)
					{
						Object element = records.get(i);
						if (element != null && element instanceof EntryRecord)
						{
							EntryRecord entry = (EntryRecord) element;
							int level = entry.getLevel();
							// Only levels from Level.INFO up to, but not including, Level.MAX are
							// shown. The offset from INFO picks the filter flag, so a Level.INFO
							// entry reads flag 0 and a Level.INFO + 3 entry reads flag 3.
							if (level >= Level.INFO && level < Level.MAX && ConDataLogFilters.getShowLog(level - Level.INFO))
							{
								_newList.add(element);
							}
						}
					}

					return _newList.toArray();
				}
				catch (Exception e)
				{
					// Any parse failure is printed and falls through to the empty array, so the
					// page still shows with no rows.
					e.printStackTrace();
				}
			}
			return new Object[] {};
		}

		public AConActionEntry getAction(Object element)
		{
			if (element instanceof EntryRecord)
			{
				// Each entry row gets its own details action. Other elements fall back to the base
				// action.
				return new ConActionDisplayDetails();
			}
			return super.getAction(element);
		}
	}


	/**
	 * Row layout with left-justified columns 26, 15, 14 and 15 characters wide, separated by ": ".
	 * Shorter values are padded with spaces and longer ones are not cut.
	 */
	private String	m_formatString	= "%-26s: %-15s: %-14s: %-15s"; //$NON-NLS-1$

	/**
	 * Header layout: a leading 6-wide column, which init fills with a single space, then the same
	 * widths as the row format, separated by two spaces.
	 */
	private String	m_headerString	= "%-6s%-26s  %-15s  %-14s  %-15s"; //$NON-NLS-1$

	private File	logFile;
	/**
	 * Set by ConActionSetFilters when a flag is toggled, and cleared by present once the list has
	 * been refreshed.
	 */
	private boolean	filterChanged;
	private ConViewTreeList logEntriesTree;
	private ConViewList filterList;

	public ConPageViewLogEntries(IConManager conManager, File logFile)
	{
		super(conManager);
		this.logFile = logFile;
	}

	@Override
	public void init()
	{
		setHeaderView(Messages.ConPageLogEntry_Header);

		boolean isCurrentSessionLog = false;
		File currentSessionLog = LogManager.getDefaultLogFile();
		// The log of the current session gets a fixed description. Any other file is described by
		// its absolute path.
		if (logFile.equals(currentSessionLog))
		{
			isCurrentSessionLog = true;
		}

		ConViewText desView = new ConViewText(isCurrentSessionLog? Messages.ConPageLogEntry_Des_CurrentSession: NLS.bind(Messages.ConPageLogEntry_Des_LogFile, logFile.getAbsolutePath()));
		addView(desView);

		ConViewText blankView = new ConViewText(""); //$NON-NLS-1$
		addView(blankView);

		logEntriesTree = new ConViewTreeList(String.format(m_headerString, " ", com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_dateCol, com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_severityCol, com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_messageIDCol, com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_desCol), 1, false, true, 0, false); //$NON-NLS-1$
		LogEntryContentProvider contProvider = new LogEntryContentProvider();
		logEntriesTree.setContentProvider(contProvider);
		addView(logEntriesTree);

		// add menu options for filter by severity
		filterList = new ConViewList(com.ibm.cic.agent.core.sharedUI.Messages.LogFilterDialog_severityLabel, true, true, 0);
		// The order of these entries sets the index that ConActionSetFilters reads: I=0, N=1, W=2,
		// E=3. This matches level - Level.INFO in getElements.
		filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_Severity_Information, "I", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(0)); //$NON-NLS-1$
		filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_Severity_Note, "N", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(1)); //$NON-NLS-1$
		filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.Severity_Warning, "W", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(2)); //$NON-NLS-1$
		filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.Severity_Error, "E", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(3)); //$NON-NLS-1$
		addView(filterList);

		ConViewList otherOptions = new ConViewList(Messages.General_OtherOptions, true);
		otherOptions.addEntry(Messages.ConPageLogEntry_ReturnToFileMenu, "F", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
		otherOptions.addEntry(Messages.PagePreference_ReturnToMainMenu, "R", ConActionReturnToPreviousPage.INSTANCE_FIRST); //$NON-NLS-1$
		addView(otherOptions);
	}

	public void present(OutputFormatter a_output)
	{
		// The list is parsed again only when a filter was toggled since the last present.
		if (filterChanged)
		{
			logEntriesTree.refresh();
			filterChanged = false;
		}

		if (filterList != null)
		{
			// Rebuilt on every present so the selected marks follow ConDataLogFilters. The entries
			// are added in the same order as in init so the indices stay aligned.
			filterList.clearList();
			filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_Severity_Information, "I", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(0)); //$NON-NLS-1$
			filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_Severity_Note, "N", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(1)); //$NON-NLS-1$
			filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.Severity_Warning, "W", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(2)); //$NON-NLS-1$
			filterList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.Severity_Error, "E", new ConActionSetFilters()).setSelected(ConDataLogFilters.getShowLog(3)); //$NON-NLS-1$
		}

		super.present(a_output);
	}

	/**
	 * Opens the details page for the chosen row's element. When getDetailsPage returns null no
	 * page is added, and the base run happens either way.
	 */
	static class ConActionDisplayDetails extends AConActionEntry<ConViewTreeListEntry>
	{
		public void run(IConManager a_conManager)
		{
			ConViewTreeListEntry entry = getEntry();
			Object element = entry.getElement();
			ConPageElementDetails detailPage = ConPageElementDetails.getDetailsPage(a_conManager, element);
			if (detailPage != null)
			{
				// Suggests the first OK key as the default input on the details page.
				detailPage.setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
				a_conManager.addPage(detailPage);
			}

			super.run(a_conManager);
		}
	}

	/**
	 * An inner class rather than a static one, so that run can set this page's filterChanged.
	 */
	class ConActionSetFilters extends AConActionEntry<ConViewListEntry>
	{

		public void run(IConManager a_conManager)
		{
			int entryIndex = getEntryIndex();
			// Inverts the flag at the entry's index. The flag lives in ConDataLogFilters, not in
			// this page.
			ConDataLogFilters.setShowLog(entryIndex, !ConDataLogFilters.getShowLog(entryIndex));
			filterChanged = true;
		}

	}
}
