/*
 * Loads a UTF-8 stream into memory once, at construction, and answers character, range and
 * line/column queries against that buffer. doReadContent passes each line through
 * processVariableSubstitution and joins the lines with "\n". readContents then builds the line
 * table that getOffset, getOffsetOfLine and getLengthOfLine read. dispose() drops the buffer and
 * the table, after which isDisposed() returns true and the query methods cannot be used.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IVariableModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;

/**
 * Source converter that reads a stream into memory, substituting ${...}
 * variables, and keeps track of line offsets and delimiters.
 *
 */
public class FileSourceConverter implements ISourceConverter {
	
	private static final String CR = "\r";
	private static final String LF = "\n";
	private static final String CRLF = "\r\n";
	
	private static final boolean DUMP = false;
	
	/**
	 * One entry per line: its start offset in the buffer and its length without the delimiter.
	 */
	private static class LineInfo {
		int Offset;
		int Length;
	}
	
	private ArrayList fLines;
	private StringBuffer fContent;
	private String fLastDelim;
	private boolean mixedDelim;
	private String fFileRefName;
	/**
	 * Stays true for the three-argument constructor, so the reader is left unclosed and the caller
	 * keeps the stream.
	 */
	private boolean leaveStreamOpened = true;
	
	private FileSourceConverter() {
		fLines = new ArrayList();
		fContent = new StringBuffer();
	}
	
	public FileSourceConverter(InputStream stream, String refName, IVariableModel varModel, boolean leaveStreamOpened) throws IOException {
		this();
		this.leaveStreamOpened = leaveStreamOpened;
		fFileRefName = refName;
		readContents(stream, 0, varModel);
	}
	
	public FileSourceConverter(InputStream stream, String refName, IVariableModel varModel) throws IOException {
		this();
		fFileRefName = refName;
		readContents(stream, 0, varModel);
	}
	
	/**
	 * Each line ends at the next delimiter that getDelim finds, and the next line begins just past
	 * that delimiter; text after the last delimiter becomes a final line. Example: "ab\ncd" yields
	 * lines (0,2) and (3,2), while empty content yields no lines.
	 */
	private void readContents(InputStream stream, int expected, IVariableModel varModel) throws IOException {
		doReadContent(stream, expected, varModel);

		int lastBreak = 0;
		int currentBreak = 0;
		
		currentBreak = getDelim(lastBreak);		
		int adjust = 0;
		while (currentBreak > -1) {
			LineInfo info = new LineInfo();
			info.Offset = lastBreak - adjust;
			info.Length = currentBreak - lastBreak;
			fLines.add(info);
			
			lastBreak = currentBreak + fLastDelim.length();
			currentBreak = getDelim(lastBreak);
		}

		// A trailing line is added after any delimiter even when it is empty, but empty content
		// adds none.
		if (!fLines.isEmpty() || lastBreak < fContent.length()) {
			LineInfo info = new LineInfo();
			info.Offset = lastBreak;
			info.Length = fContent.length() - lastBreak;
			fLines.add(info);
		}
	}
	
	private void doReadContent(InputStream stream, int expected, IVariableModel varModel) throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(Encodings.UTF8.reader(stream));
			// readLine strips every \n, \r or \r\n and the lines are rejoined with \n, so the
			// buffer holds only \n delimiters and loses any trailing line break.
			String str = in.readLine();
			if (str != null) {
				fContent.append(processVariableSubstitution(str, varModel));
				String delim = "\n";
				while ((str = in.readLine()) != null) {
					fContent.append(delim).append(processVariableSubstitution(str, varModel));
				}
			}
		} finally {
			// The reader is closed only when the caller asked not to keep the stream open.
			if (leaveStreamOpened == false) {
				FileUtil.close(in);
			}
		}
	}
	
	/**
	 * Replaces each ${name} with varModel's value for this file's reference name, resolving nested
	 * names from the inside out: with b=x and ax=y, "${a${b}}" gives "y". An unknown name is
	 * written back as ${name}. A token that meets a space, or is still open at the end of the
	 * line, is emitted as literal text, so "${a b}" stays "${a b}".
	 */
	private String processVariableSubstitution(String line, IVariableModel varModel) {
		if (varModel == null) {
			return line;
		}
		ArrayList tokenStack = new ArrayList();
		boolean tokenStarted = false;
		StringBuilder token = null;
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
	        char ch = line.charAt(i);
			if (ch == '$' && i < line.length() - 1 && line.charAt(i + 1) == '{') {
				if (tokenStarted == false) {
					tokenStarted = true;
				}
				if (token != null) {
					tokenStack.add(token);
				}
				token = new StringBuilder();
				i++;
			} else if (ch == '}' && tokenStarted) {
				// it is a token that we can substitute
				String name = token.toString();
				String value = varModel.getVariableValue(fFileRefName, name);
				StringBuilder bufferToUpdate = null;
				int tokenCount = tokenStack.size();
				if (tokenCount == 0) {
					bufferToUpdate = content;
					token = null;
					tokenStarted = false;
				} else {
					token = (StringBuilder) tokenStack.remove(tokenCount-1);
					bufferToUpdate = token;
				}
				if (value != null) {
					bufferToUpdate.append(value);
				} else {
					bufferToUpdate.append('$').append('{').append(name).append('}');
				}
			} else {
				if (tokenStarted == false) {
					content.append(ch);
				} else {
					token.append(ch);
					if (ch == ' ') {
						// broken token.
						content.append('$').append('{').append(token.toString());
						token = null;
						tokenStarted = false;
					}
				}
			}
        }
		if (tokenStarted) {
			content.append("$").append('{').append(token.toString());
		}
		return content.toString();
	}
	
	/**
	 * Returns the index of the next delimiter at or after from, or -1 when none remain. It records
	 * the delimiter's kind in fLastDelim so the caller can skip its length, and sets mixedDelim
	 * when the kind differs from the previous one.
	 */
	private int getDelim(int from) {
		int lfIdex = fContent.indexOf(LF, from);
		int crIdx = fContent.indexOf(CR, from);
		if (lfIdex == -1 && crIdx == -1) {
			fLastDelim = null;
			return -1;
		}
		if (crIdx < 0 && lfIdex > -1) {
			if ((fLastDelim != null) && 
					LF.equals(fLastDelim) == false) {
				mixedDelim = true;
			}
			fLastDelim = LF;
			return lfIdex;
		}
		// A \r directly followed by \n counts as one two-character delimiter.
		if (crIdx > 0 && lfIdex == crIdx + 1) {
			if ((fLastDelim != null) && 
					CRLF.equals(fLastDelim) == false) {
				mixedDelim = true;
			}
			fLastDelim = CRLF;
			return crIdx;
		}
		if ((fLastDelim != null) && 
				CR.equals(fLastDelim) == false) {
			mixedDelim = true;
		}
		fLastDelim = CR;
		return crIdx;
	}

	public char charAt(int offset) {
		if (offset >=0 && offset < fContent.length()) {
			return fContent.charAt(offset);
		}
		// Out-of-range offsets read as the NUL character instead of throwing.
		return (char) 0;
	}

	public int getLength() {
		return fContent.length();
	}

	public int getOffset(int line, int column) {
        // The line is clamped to the known lines; the column is not checked. With no lines at all
        // this returns BAD_LOCATION.
        if (line >= fLines.size()) {
            line = fLines.size() - 1;
        }
        if (line < 0) {
            line = 0;
        }
		if (line < fLines.size() && line >= 0) {
			LineInfo info = (LineInfo) fLines.get(line);
			// Columns are 1-based, as the parser's locator reports them.
			return info.Offset + column - 1;
		}
		return BAD_LOCATION;
	}

	public String getTextRange(int offset, int length) {
		if (length < 0) {
			return null;
		}
		// A text range is returned only when offset + length does not exceed getLength().
		if (offset+ length > fContent.length()) {
			return null;
		}
		if (length < 0 && fFileRefName != null) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(new StringBuilder("File: ").append(fFileRefName).append(" offset:").append(offset).append(" length:").append(length).toString(), null);
			CICDevCore.getDefault().getLog().log(err);
			return "";
		}
		char[] ret = new char[length];
		fContent.getChars(offset, offset + length, ret, 0);
		return new String(ret);
	}

	public String getContents() {
		return fContent.toString();
	}

	public void dispose() {
		fLines.clear();
		fLines = null;
		fContent.setLength(0);
		fContent = null;
	}

	public Reader getReader() {
		return new StringReader(fContent.toString());
	}

	public int getLengthOfLine(int line) {
		// Lines outside the table report a length of 1.
		if (line < 0) {
			return 1;
		}
		if (line >= fLines.size()) {
			return 1;
		}
		LineInfo info = (LineInfo) fLines.get(line);
		return info.Length;
	}

	public int getOffsetOfLine(int line) {
		return getOffset(line, 1);
	}

	public boolean isDisposed() {
		if (fLines == null) {
			return true;
		}
		return false;
	}
	
	public boolean hasMixedDelimiters() {
		return mixedDelim;
	}
}
