/*
 * Holds one parse result: the log element's start attribute and the entry records in the order
 * their entry elements closed. The logFile field is only stored and returned; CicLogParser does
 * not set it.
 */
package com.ibm.cic.common.logging.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogRecord {

	private String startTime;

	private List entries = new ArrayList();

	private File logFile;

	public LogRecord() {
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String start) {
		startTime = start;
	}

	public void addRecord(EntryRecord entry) {
		if (entries == null)
			entries = new ArrayList();
		entries.add(entry);
	}

	public List getRecords() {
		return entries;
	}

	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	public File getLogFile() {
		return logFile;
	}

}
