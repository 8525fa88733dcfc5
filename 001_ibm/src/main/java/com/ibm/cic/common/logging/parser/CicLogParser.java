/*
 * Turns an XML log into a LogRecord, acting as the SAX handler for its own parser. parse resets
 * logRecord, and the callbacks then fill it. The log element supplies the start time, and each
 * entry element creates currentEntry from its attributes. The elements nested in an entry write
 * their text into currentEntry until the entry closes and is added to the list. currentEntry is
 * the state the callbacks share; while it is null, as for DEBUG entries, nested elements are
 * dropped. A message of several lines becomes a parent entry with child entries.
 */
package com.ibm.cic.common.logging.parser;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;
import com.ibm.icu.util.StringTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CicLogParser extends XMLParser {

	private LogRecord logRecord;

	private EntryRecord currentEntry;

	@SuppressWarnings("unused")
	private int entryNum = 0;

	private static final int MAX_ENTRIES = 64000;

	public CicLogParser() {
		this(ComIbmCicCommonCorePlugin.getDefault().getContext());
	}

	public CicLogParser(BundleContext context) {
		super(context, ComIbmCicCommonCorePlugin.getPluginId());
		this.context = context;
	}

	/**
	 * Synchronized, so two calls on one parser cannot interleave their use of logRecord and
	 * currentEntry. A SAXException raised while parsing is caught here, so the caller gets the
	 * record holding whatever entries were completed before the error.
	 */
	public synchronized LogRecord parse(InputStream in) throws SAXException, IOException, ParserConfigurationException {
		logRecord = new LogRecord();
		try {
			getParser().parse(in, this);
		} catch (SAXException e) {
			e.getMessage();
		}
		return logRecord;
	}

	/**
	 * Parses the log file; the file is closed on every path.
	 */
	public LogRecord parse(File file) throws SAXException, IOException, ParserConfigurationException {
		InputStream in = new FileInputStream(file);
		try {
			return parse(in);
		} finally {
			in.close();
		}
	}

	public void startDocument() {
	}

	public void endDocument() {
	}

	/**
	 * When a stack element opens, the text that finishCharacters returns at that point becomes the
	 * thrown text of the current entry's ThrownRecord; the stack text itself is stored when the
	 * element closes.
	 */
	public void startElement(String uri, String name, String qName, Attributes attributes) {
		String finishedChars = finishCharacters();
		if (name.equals("log")) {
			parseLogAttributes(attributes);
		} else if (name.equals("entry")) {
			parseEntryAttributes(attributes);
		} else if (name.equals("stack")) {
			if (finishedChars != null && currentEntry != null)
				currentEntry.getThrownRecord().setThrown(finishedChars);
		}
	}

	private void parseLogAttributes(Attributes attrs) {
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.getLocalName(i);
			String value = attrs.getValue(i);
			if (name.equals("start"))
				logRecord.setStartTime(value);
		}
	}

	/**
	 * Attributes missing from the element keep their defaults: num 0, time 0, level Level.MIN, and
	 * null elapsed time and thread. A non-numeric num or time makes parseInt or parseLong throw
	 * NumberFormatException, which is not caught here.
	 */
	private void parseEntryAttributes(Attributes attrs) {
		int num = 0;
		long time = 0;
		int level = Level.MIN;
		String elapsedTime = null;
		String threadName = null;
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.getLocalName(i);
			String value = attrs.getValue(i);
			if (name.equals("num")) {
				num = Integer.parseInt(value);
			} else if (name.equals("time")) {
				time = Long.parseLong(value);
			} else if (name.equals("level")) {
				level = Level.getLevel(value);
			} else if (name.equals("elapsed")) {
				elapsedTime = value;
			} else if (name.equals("thread")) {
				threadName = value;
			} else if (name.equals("startNum")) {
				// ignored
				continue;
			} else {
				System.err.println(new StringBuffer("Unexpected characters in Entry element: ").append(name).toString());
			}
		}
		// DEBUG entries get no record: with currentEntry null, every nested handler in endElement
		// skips its text.
		if (level == Level.DEBUG)
			currentEntry = null;
		else
			currentEntry = new EntryRecord(num, time, level, elapsedTime, threadName);
	}

	public void endElement(String uri, String name, String qName) {
		String chars = finishCharacters();
		if (name.equals("entry")) {
			logRecord.addRecord(currentEntry);
			currentEntry = null;
		} else if (name.equals("logger")) {
			if (currentEntry != null)
				currentEntry.setLogger(chars);
		} else if (name.equals("class")) {
			if (currentEntry != null)
				currentEntry.setCallingClass(chars);
		} else if (name.equals("method")) {
			if (currentEntry != null)
				currentEntry.setCallingMethod(chars);
		} else if (name.equals("message")) {
			// A message with more than one token is split on LogUtil.NEWLINE, each line is
			// trimmed, and blank lines are skipped. A leading ERROR:, WARNING: or INFO: sets the
			// level and is cut off, keeping the space after it. For example, the lines "ERROR:
			// disk full" and "INFO: retry" make the entry ERROR with message " disk full". They
			// also add a child of level INFO with message " retry", which reads its number, time
			// and thread through its parent.
			if (currentEntry != null && chars != null) {
				StringTokenizer tokenizer = new StringTokenizer(chars, LogUtil.NEWLINE);
				if (tokenizer.countTokens() > 1) {
					boolean firstToken = true;
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken().trim();
						// only parse non-empty lines
						if (token.length() > 0) {
							if (firstToken) {
								MessageRecord msgRecord = currentEntry.getMessageRecord();
								if (token.startsWith("ERROR:")) {
									currentEntry.setLevel(Level.ERROR);
									msgRecord.setMessage(token.substring(new String("ERROR:").length()));
								} else if (token.startsWith("WARNING:")) {
									currentEntry.setLevel(Level.WARNING);
									msgRecord.setMessage(token.substring(new String("WARNING:").length()));
								} else if (token.startsWith("INFO:")) {
									currentEntry.setLevel(Level.INFO);
									msgRecord.setMessage(token.substring(new String("INFO:").length()));
								} else {
									msgRecord.setMessage(token);
								}
								firstToken = false;
							} else {
								EntryRecord child = new EntryRecord(currentEntry);
								MessageRecord msgRecord = child.getMessageRecord();
								if (token.startsWith("ERROR:")) {
									child.setLevel(Level.ERROR);
									msgRecord.setMessage(token.substring(new String("ERROR:").length()));
								} else if (token.startsWith("WARNING:")) {
									child.setLevel(Level.WARNING);
									msgRecord.setMessage(token.substring(new String("WARNING:").length()));
								} else if (token.startsWith("INFO:")) {
									child.setLevel(Level.INFO);
									msgRecord.setMessage(token.substring(new String("INFO:").length()));
								} else {
									msgRecord.setMessage(token);
								}
								currentEntry.addChild(child);
							}
						}
					}
				} else {
					// A single-line message is stored as given, neither trimmed nor checked for a
					// level prefix.
					MessageRecord msgRecord = currentEntry.getMessageRecord();
					msgRecord.setMessage(chars);
				}
			}
		} else if (name.equals("key")) {
			// A key element's text overwrites any message set so far for this entry.
			if (currentEntry != null)
				currentEntry.getMessageRecord().setMessage(chars);
		} else if (name.equals("arg")) {
			if (currentEntry != null)
				currentEntry.getMessageRecord().addArg(chars);
		} else if (name.equals("exception")) {
			// do nothing
		} else if (name.equals("stack")) {
			// Each closed stack element adds one StackRecord to the entry's ThrownRecord, which
			// getThrownRecord creates on first use.
			if (currentEntry != null) {
				StackRecord stack = new StackRecord();
				stack.setStack(chars);
				currentEntry.getThrownRecord().addStack(stack);
			}
		} else if (!name.equals("log")) {
			// Any other element except log is reported on standard error and otherwise ignored.
			System.err.println(new StringBuffer("Unexpected characters in Entry element: ").append(name).toString());
		}
	}

	protected String processCharacters(String str) {
		return str;
	}

	protected String getErrorMessage() {
		return Messages.CicLogParser_error_parsing_log_record;
	}

	protected Logger getLogger() {
		return Logger.getLogger(CicLogParser.class);
	}

	/**
	 * Hands the record being built to the superclass as its root object.
	 */
	protected Object getRootObject() {
		return logRecord;
	}

}
