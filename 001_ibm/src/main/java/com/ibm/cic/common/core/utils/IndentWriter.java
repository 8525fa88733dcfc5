package com.ibm.cic.common.core.utils;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A print writer whose lines are indented by the current level: {@link #enter()} goes one level
 * deeper, {@link #leave()} one level back.
 */
public class IndentWriter {

	private static final String INDENT = "  "; //$NON-NLS-1$

	private final PrintWriter printWriter;
	private int level;
	private boolean lineStart = true;

	public IndentWriter(final PrintWriter out) {
		printWriter = new PrintWriter(new FilterWriter(out) {
			public void write(int c) throws IOException {
				if (lineStart && c != '\n' && c != '\r')
					for (int i = 0; i < level; i++)
						out.write(INDENT);
				lineStart = c == '\n';
				out.write(c);
			}

			public void write(char[] cbuf, int off, int len) throws IOException {
				for (int i = 0; i < len; i++)
					write(cbuf[off + i]);
			}

			public void write(String str, int off, int len) throws IOException {
				for (int i = 0; i < len; i++)
					write(str.charAt(off + i));
			}
		}, true);
	}

	public PrintWriter getPrintWriter() {
		return printWriter;
	}

	public void enter() {
		level++;
	}

	public void leave() {
		if (level > 0)
			level--;
	}
}
