/*
 * Renders log entries as indented XML text, one string per call, for a log made of a head, any
 * number of entries and a tail. getHead returns the XML declaration, an optional stylesheet
 * instruction and an unclosed log start tag stamped with the start time; format returns one entry
 * element; getTail returns the closing log tag. All output is built in the shared buffer sb, and
 * getString hands back its content, empties it and resets indent. The instance holds this state
 * and has no synchronization of its own.
 */
package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.utils.XMLUtil;

import org.eclipse.osgi.util.NLS;

class XMLFormatter implements IXMLConstants {

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"{0}\" standalone=\"no\"?>"; //$NON-NLS-1$
	private static final String XML_STYLESHEET = "<?xml-stylesheet type=\"text/xsl\" href=\"{0}\"?>"; //$NON-NLS-1$
	
	/**
	 * The stylesheet line is added only when stylesheet is non-null; each line ends with
	 * LogUtil.NEWLINE.
	 */
	public static String getXMLHeader(String stylesheet, String encoding) {
		StringBuffer result = new StringBuffer();
		result.append(NLS.bind(XML_HEADER, encoding)).append(LogUtil.NEWLINE);
		if (stylesheet != null) {
			result.append(NLS.bind(XML_STYLESHEET, stylesheet)).append(LogUtil.NEWLINE);
		}
		return result.toString();
	}
	
	
	/**
	 * Base time for the head's start attribute and for each entry's elapsed attribute.
	 */
	private final long startTime;
	
	public XMLFormatter(long startTime) {
		this.startTime = startTime;
	}

	public String getHead(String xslFile, String encoding) {
		append(getXMLHeader(xslFile, encoding));
		openElement("log"); //$NON-NLS-1$
		appendAttr("start", LogUtil.toISO8601(startTime)); //$NON-NLS-1$
		closeElement();
		return getString();
	}

	public String getTail() {
		endElement("log"); //$NON-NLS-1$
		return getString();
	}

	public String format(LogEntry entry) {

		// If there is a problem gathering data on a particular log entry, don't make that affect the rest of the log.
		try {
			appendEntry(entry);
			return getString();
		} catch (Throwable e) {
			// Discards whatever the failed appendEntry left half-written in sb, then writes a
			// replacement entry that holds the throwable instead of the entry's data.
			getString();
			startElement("entry"); //$NON-NLS-1$
			LogUtil.appendObject(sb, 0, e);
			endElement("entry"); //$NON-NLS-1$
			return getString();
		}
	}
	
	private void appendEntry(LogEntry entry) {
		openElement("entry"); //$NON-NLS-1$

		appendAttr("num", Integer.toString(entry.getNum())); //$NON-NLS-1$
		appendAttr("time", Long.toString(entry.getTime())); //$NON-NLS-1$
		// elapsed is the entry's time minus this formatter's start time.
		appendAttr("elapsed", LogUtil.toElapsedTime(entry.getTime() - startTime)); //$NON-NLS-1$
		appendAttr("level", Level.getName(entry.getLevel())); //$NON-NLS-1$
		if (entry.getThreadName() != null) {
			appendAttr("thread", XMLUtil.escape(entry.getThreadName())); //$NON-NLS-1$
		}
		// startNum is written only when it is positive, so zero or a negative value means none.
		if (entry.getStartNum() > 0) {
			appendAttr("startNum", Integer.toString(entry.getStartNum())); //$NON-NLS-1$
		}

		closeElement();

		appendElement("logger", entry.getLoggerName()); //$NON-NLS-1$
		String className = entry.getCallingClass();
		if (!entry.getLoggerName().equals(className)) {
			appendElement("class", className); // ignore if same as logger //$NON-NLS-1$
												// name
		}
		appendElement("method", entry.getCallingMethod()); //$NON-NLS-1$

		// With no arguments the message is plain text; otherwise it becomes a key child followed
		// by one arg child per argument, in order, which is the shape ParserWriter retranslates.
		if (entry.getArgs() == null || entry.getArgs().length == 0) {
			appendElement("message", entry.getMessage()); //$NON-NLS-1$
		} else {
			startElement("message"); //$NON-NLS-1$
			appendElement("key", entry.getMessage()); //$NON-NLS-1$
			for (int i = 0; i < entry.getArgs().length; i++) {
				appendElement("arg", entry.getArgs()[i]); //$NON-NLS-1$
			}
			endElement("message"); //$NON-NLS-1$
		}

		if (entry.getException() != null) {
			startElement("exception"); //$NON-NLS-1$
			addContent(entry.getException().toString());

			StackTraceElement[] elements = entry.getException().getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				appendElement("stack", elements[i]); //$NON-NLS-1$
			}

			// also print the causes, omitting frames shared with the enclosing trace
			
			Throwable cause = entry.getException().getCause();
			StackTraceElement[] parentStack = elements;
			while (cause != null) {
				StackTraceElement[] curStack = cause.getStackTrace();

				// count how many frames match:
				int m = parentStack.length-1;
				// Frames are compared from the outer end of both traces. For a parent of 10 frames
				// and a cause of 8 whose last 5 match, m and n stop at 4 and 2, so only cause
				// frames 0 to 2 are written after the Caused-by marker.
				int n = curStack.length-1;
				while (m >= 0 && n >= 0 && parentStack[m].equals(curStack[n])) {
					m--; 
					n--;
				}
				
				appendElement("stack", Messages.XMLFormatter_CausedBy); //$NON-NLS-1$
				for (int i = 0; i <= n; i++) {
					appendElement("stack", curStack[i]); //$NON-NLS-1$
				}

				cause = cause.getCause();
				// Each cause is compared with the trace just above it, not with the top
				// exception's trace.
				parentStack = curStack;
			}
			
			endElement("exception"); //$NON-NLS-1$
		}

		endElement("entry"); //$NON-NLS-1$
	}

	private StringBuffer sb = new StringBuffer(512);
	private int indent = 0;

	/**
	 * Because indent is reset here, every returned string starts at depth zero, so entries are not
	 * indented under log.
	 */
	private String getString() {
		String result = sb.toString();
		sb.setLength(0); // reset
		indent = 0;
		return result;
	}

	private static final char INDENT = ' ';

	private StringBuffer append(char c) {
		return sb.append(c);
	}

	private StringBuffer append(String s) {
		return sb.append(s);
	}

	private void indent() {
		for (int i = 0; i < indent; i++) {
			append(INDENT);
		}
	}

	private void newline() {
		append(LogUtil.NEWLINE);
	}

	private void startElement(String name) {
		openElement(name);
		closeElement();
	}

	private void openElement(String name) {
		indent();
		indent++;
		append('<').append(name);
	}

	private void closeElement() {
		append('>');
		newline();
	}

	/**
	 * Values are not escaped here; callers escape text that may hold quotes or markup, as
	 * appendEntry does for the thread name.
	 */
	private void appendAttr(String name, String value) {
		append(' ').append(name).append('=').append('\'').append(value).append('\'');
	}

	/**
	 * The depth is lowered before indenting so the end tag lines up with its start tag.
	 */
	private void endElement(String name) {
		indent--;
		indent();
		append('<').append('/').append(name).append('>');
		newline();
	}

	private void addContent(String text) {
		indent();
		append(text);
		newline();
	}

	/**
	 * A null value produces no element at all, so optional parts such as a null calling method are
	 * simply left out.
	 */
	private void appendElement(String name, Object object) {
		if (object != null) {
			doAppendElement(name, LogUtil.escape(LogUtil.toString(object)));
		}
	}

	private void doAppendElement(String name, String text) {
		if (text != null) {
			indent();
			append('<').append(name).append('>');
			// Text with a newline after its first character starts on a fresh line after the open
			// tag; single-line text, or text whose first newline is at position 0, stays inline.
			if (text.indexOf(LogUtil.NEWLINE) > 0) {
				newline();
				append(text);
			} else {
				append(text);
			}
			append('<').append('/').append(name).append('>');
			newline();
		}
	}
}
