/*
 * Implements the viewLog command, which prints to standard output either a numbered list of the
 * agent's log files or the parsed entries of one named log file. With a null or blank name, it
 * lists the files from AgentUtil.getLogFiles under a header naming LogManager's directory. With a
 * name, it resolves it to a File and accepts it only if it equals one of the listed files. It then
 * parses that file with CicLogParser and prints the date, severity, optional message id,
 * description and optional stack trace of each entry. Only a parse failure returns a non-OK
 * status.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.parser.CicLogParser;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.LogRecord;
import com.ibm.cic.common.logging.parser.Messages;
import com.ibm.cic.common.logging.parser.ThrownRecord;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ViewLogCommand extends AbstractCommand implements
		IViewLogCommand {

	/**
	 * A null or blank value selects listing mode in execute.
	 */
	private final String logFileName;

	/**
	 * %4s right-aligns file numbers in four columns, so 3 becomes "   3. ".
	 */
	private static final String LogFileFormat = "%4s. "; //$NON-NLS-1$
	private static final String LogEntryHeaderFormat = "%s. "; //$NON-NLS-1$
	/**
	 * Each label is left-justified to 25 characters and followed by a colon, two spaces and the
	 * value.
	 */
	private static final String LogEntryFormat = "%-25s:  %s"; //$NON-NLS-1$

	public ViewLogCommand(String logFileName) {
		super("viewLog"); //$NON-NLS-1$
		this.logFileName = logFileName;
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		OutputFormatter output = new OutputFormatter();
		File logDirectory = LogManager.getDirectory();
		File[] logFiles = AgentUtil.getLogFiles(true);
		if (logFileName == null || logFileName.trim().length() == 0) {
			// Finding no log files still returns OK, with the error message as the output.
			if (logFiles == null || logFiles.length == 0) {
				output.appendNT(NLS.bind(
						com.ibm.cic.agent.internal.core.Messages.Cmd_viewLog_Error_NoLogFiles, logDirectory));
			} else {
				output.appendNTnl(NLS.bind(com.ibm.cic.agent.internal.core.Messages.Cmd_viewLog_File_Header,
						logDirectory));
				output.appendTnl(""); //$NON-NLS-1$
				for (int i = 0; i < logFiles.length; i++) {
					output.appendNT(String.format(LogFileFormat, i + 1));
					output.appendNTnl(logFiles[i].getName());
				}
			}
		} else {
			File logFile = null;
			// A relative name is resolved against the log directory, so "a.log" becomes that
			// directory's "a.log"; an absolute path is used as given.
			File absoluteFile = new File(logFileName);
			if (absoluteFile.isAbsolute()) {
				logFile = absoluteFile;
			} else {
				logFile = new File(logDirectory, logFileName);
			}
			boolean logFileExist = false;
			if (logFiles != null && logFiles.length > 0) {
				for (File existingFile : logFiles) {
					// File.equals compares abstract pathnames, so the resolved file must match a
					// listed file's path, not just its name. Any other file is reported as not
					// existing.
					if (logFile.equals(existingFile)) {
						logFileExist = true;
						break;
					}
				}
			}
			if (logFileExist) {
				LogRecord record = null;
				try {
					record = new CicLogParser().parse(logFile);
				} catch (Exception e) {
					return Statuses.ERROR.get(e,
							Messages.CicLogParser_error_parsing_log_record);
				}
				output.appendNTnl(NLS.bind(
						com.ibm.cic.agent.internal.core.Messages.Cmd_viewLog_Entry_Header,
						logFile.getAbsolutePath()));
				output.appendTnl(""); //$NON-NLS-1$
				List records = record.getRecords();
				// Entry numbers follow each item's position in the full record list, so records
				// that are not entries leave gaps in the numbering.
				for (int i = 0; i < records.size(); i++) {
					Object element = records.get(i);
					if (element != null && element instanceof EntryRecord) {
						EntryRecord entry = (EntryRecord) element;
						output.appendNTnl(String.format(LogEntryHeaderFormat,
								i + 1));
						output.incTab();
						output.appendTnl(String.format(LogEntryFormat,
								com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_dateCol,
										LogUtil.toISO8601(entry.getTime())));
						output.appendTnl(String.format(LogEntryFormat,
								com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_severityCol,
										SharedUIUtils.getLogSeverity(entry.getLevel()))); 
						String messageId = entry.getUid();
						if (messageId != null) {
							output.appendTnl(String.format(LogEntryFormat,
									com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_messageIDCol,
									messageId));
						}
						output.appendTnl(String.format(LogEntryFormat,
								com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_desCol,
										SharedUIUtils.constructLogDescription(entry))); 
						ThrownRecord stackTrace = entry.getThrownRecord();
						// The exception line appears only when SharedUIUtils decides the thrown
						// record should be shown.
						if (SharedUIUtils.displayStatckTrace(stackTrace)) {
							output.appendTnl(String.format(LogEntryFormat,
									com.ibm.cic.agent.internal.core.Messages.ConPageLogEntry_Exception,
									SharedUIUtils.formatStackTrace(stackTrace))); 
						}						
						// Undoes the incTab above so that the next entry's header starts back at
						// the outer indentation.
						output.decTab();
					}
				}
			} else {
				output.appendNTnl(com.ibm.cic.agent.internal.core.Messages.Cmd_viewLog_Error_LogFileNotExist);		
			}
		}

		System.out.print(output.toString());
		return Status.OK_STATUS;
	}

	public int getExecutionPoint() {
		return 4;
	}

}
