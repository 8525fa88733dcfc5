package com.ibm.cic.common.core.utils;

/**
 * Builds console text with an indentation level. The "T" forms indent a line that starts with
 * them by the current level; the "NT" forms never indent; a trailing "nl" ends the line.
 */
public class OutputFormatter {

	public static final String NEW_LINE_STR = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final int DEFAULT_TAB_SIZE = 2;

	private final StringBuffer buffer = new StringBuffer();
	private final int tabSize;
	private int tabs;
	private boolean lineStart = true;

	public OutputFormatter() {
		this(DEFAULT_TAB_SIZE);
	}

	public OutputFormatter(int tabSize) {
		this.tabSize = tabSize;
	}

	public void incTab() {
		tabs++;
	}

	public void decTab() {
		if (tabs > 0)
			tabs--;
	}

	public void appendT(Object... strings) {
		if (lineStart)
			addSpace(tabs * tabSize);
		appendNT(strings);
	}

	public void appendNT(Object... strings) {
		for (int i = 0; i < strings.length; i++) {
			String s = String.valueOf(strings[i]);
			if (s.length() > 0) {
				buffer.append(s);
				lineStart = s.endsWith("\n"); //$NON-NLS-1$
			}
		}
	}

	public void appendTnl(String... strings) {
		appendT(strings);
		nl();
	}

	public void appendNTnl(String... strings) {
		appendNT(strings);
		nl();
	}

	public void nl() {
		buffer.append(NEW_LINE_STR);
		lineStart = true;
	}

	public void nl(int count) {
		for (int i = 0; i < count; i++)
			nl();
	}

	public void addSpace(int count) {
		for (int i = 0; i < count; i++)
			buffer.append(' ');
		if (count > 0)
			lineStart = false;
	}

	public String toString() {
		return buffer.toString();
	}
}
