/*
 * Formats problems found in authored XML into Eclipse status messages, and into a thrown
 * CoreException in throwError. Each message is a severity label plus the text. When a source file
 * is known, it is followed by an indented "@ (file:line)" link. Each message ends with the
 * character offset. The variants differ only in where the location comes from: an XML text item,
 * explicit line and offset numbers, a given file name, or the author item adapted to
 * IXMLTextModelItem. Every status is created under the plugin id "com.ibm.cic.dev.core".
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.internal.ModelUtility;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class StandardErrors {

	private static final String INFO = "[INFO] "; //$NON-NLS-1$
	private static final String WARNING = "[WARNING] "; //$NON-NLS-1$
	private static final String ERROR = "[ERROR] "; //$NON-NLS-1$
	/**
	 * Carriage return plus five spaces, so the location is shown on an indented continuation line.
	 */
	private static final String LINE_INDENT = "\r     "; //$NON-NLS-1$
	private static final String FILE_POSITION = "; file position:{0}"; //$NON-NLS-1$
	private static final String FILE_LINE = "{0}:{1})"; //$NON-NLS-1$

	/**
	 * Opens the parenthesis that FILE_LINE closes after the line number.
	 */
	public static final String LINK_MARKER = "@ ("; //$NON-NLS-1$

	/**
	 * Any severity other than INFO, WARNING or ERROR, such as OK, gets an empty label.
	 */
	private static String getSeverityLabel(int severity) {

		switch (severity) {
		case IStatus.INFO:
			return INFO;
		case IStatus.WARNING:
			return WARNING;
		case IStatus.ERROR:
			return ERROR;
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Builds only the location suffix that formatError appends. Without a source file, just the ";
	 * file position:" part remains.
	 */
	public static String formatFilePart(IXMLTextModelItem _xml, IAuthorItem item) {
		StringBuffer buf = new StringBuffer();
		ISourceFile sf = ModelUtility.findSourceForItem(item);
		if (sf != null) {
			buf.append(LINE_INDENT);
			buf.append(LINK_MARKER);
			// The reported line is one more than getStartLineNumber.
			buf.append(Messages.bind(FILE_LINE, sf.getReferenceFileName(), Integer.valueOf(_xml.getStartLineNumber() + 1)));
		}
		buf.append(Messages.bind(FILE_POSITION, Integer.valueOf(_xml.getTextSpan().getOffset())));
		return buf.toString();
	}

	public static String formatError(int severity, String msg, IXMLTextModelItem _xml, IAuthorItem item) {
		String sevLabel = getSeverityLabel(severity);
		StringBuffer buf = new StringBuffer(sevLabel);
		buf.append(msg);
		ISourceFile sf = ModelUtility.findSourceForItem(item);
		if (sf != null) {
			buf.append(LINE_INDENT);
			buf.append(LINK_MARKER);
			buf.append(Messages.bind(FILE_LINE, sf.getReferenceFileName(), Integer.valueOf(_xml.getStartLineNumber() + 1)));
		}
		buf.append(Messages.bind(FILE_POSITION, Integer.valueOf(_xml.getTextSpan().getOffset())));
		return buf.toString();
	}

	/**
	 * The caller supplies the file name, so the link part is always present, unlike in the
	 * IAuthorItem variants.
	 */
	public static IStatus createStatus(int severity, String msg, String fileName, IXMLTextModelItem item) {
		msg = formatError(severity, msg, item, fileName);
		return new Status(severity, "com.ibm.cic.dev.core", msg); //$NON-NLS-1$
	}

	private static String formatError(int severity, String msg, IXMLTextModelItem _xml, String fileName) {
		String sevLabel = getSeverityLabel(severity);
		StringBuffer buf = new StringBuffer(sevLabel);
		buf.append(msg);
		buf.append(LINE_INDENT);
		buf.append(LINK_MARKER);

		buf.append(Messages.bind(FILE_LINE, fileName, Integer.valueOf(_xml.getStartLineNumber() + 1)));
		buf.append(Messages.bind(FILE_POSITION, Integer.valueOf(_xml.getTextSpan().getOffset())));
		return buf.toString();
	}

	public static void addStatus(int severity, IAuthorItem item, IXMLTextModelItem _xml, String msg, MultiStatus ms) {
		String finMsg = formatError(severity, msg, _xml, item);
		IStatus s = new Status(severity, "com.ibm.cic.dev.core", finMsg); //$NON-NLS-1$
		ms.add(s);
	}

	/**
	 * line and pos are passed through unchanged; createStatus adds one to the line.
	 */
	public static void addStatus(int severity, IAuthorItem item, String msg, int line, int pos, MultiStatus ms) {
		ms.add(createStatus(severity, item, msg, line, pos));
	}

	/**
	 * item must adapt to IXMLTextModelItem, because formatError reads that item's start line and
	 * text span.
	 */
	public static IStatus createStatus(int severity, IAuthorItem item, String msg) {
		IXMLTextModelItem _xml = item.getAdapter(IXMLTextModelItem.class);
		String formatted = formatError(severity, msg, _xml, item);
		return new Status(severity, "com.ibm.cic.dev.core", formatted); //$NON-NLS-1$
	}

	public static IStatus createStatus(int severity, IAuthorItem item, String msg, int line, int offset) {
		StringBuffer buf = new StringBuffer(getSeverityLabel(severity));
		buf.append(msg);
		ISourceFile sf = ModelUtility.findSourceForItem(item);
		if (sf != null) {
			buf.append(LINE_INDENT);
			buf.append(LINK_MARKER);
			buf.append(Messages.bind(FILE_LINE, sf.getReferenceFileName(), Integer.valueOf(line + 1)));
		}
		buf.append(Messages.bind(FILE_POSITION, new Object[] { Integer.valueOf(offset) }));
		IStatus s = new Status(severity, "com.ibm.cic.dev.core", buf.toString()); //$NON-NLS-1$

		return s;
	}

	public static void addStatus(int severity, IAuthorItem item, String msg, MultiStatus ms) {

		IXMLTextModelItem _xml = item.getAdapter(IXMLTextModelItem.class);
		String fullMsg = formatError(severity, msg, _xml, item);
		IStatus s = new Status(severity, "com.ibm.cic.dev.core", fullMsg); //$NON-NLS-1$
		ms.add(s);
	}

	public static void addWarning(IAuthorItem item, String msg, MultiStatus ms) {
		addStatus(IStatus.WARNING, item, msg, ms);
	}

	public static void addError(IAuthorItem item, String msg, MultiStatus ms) {
		addStatus(IStatus.ERROR, item, msg, ms);
	}

	/**
	 * Always throws; RawExpressionEvaluator relies on this to abandon evaluation.
	 */
	public static void throwError(IAuthorItem item, IXMLTextModelItem xml, String msg) throws CoreException {
		String fullMsg = formatError(IStatus.ERROR, msg, xml, item);
		IStatus s = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", fullMsg); //$NON-NLS-1$
		throw new CoreException(s);
	}
}
