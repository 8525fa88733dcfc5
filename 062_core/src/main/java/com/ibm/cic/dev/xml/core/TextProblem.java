/*
 * Plain holder for a problem's message, severity, offset, length, line and category; only the line
 * number and the category can change after construction.
 */
package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.model.IProblem;

/**
 * IProblem that does not have markers.
 * 
 * 
 */
public class TextProblem implements IProblem {
	private String fMessage;
	private int fOffset;
	private int fLength;
	private int fSev;
	private int fLine;
	private byte fCat;

	public TextProblem(int severity, String message, int offset, int length, int line) {
		super();
		fSev = severity;
		fMessage = message;
		fOffset = offset;
		fLine = line;
		// A negative length, such as -3, is stored as 0.
		if (length < 0) {
			fLength = 0;
		} else {
			fLength = length;
		}
		// Every new problem starts in category 1 until setCategory changes it, and
		// ClearProblemCategoryVisitor matches on this value.
		fCat = 1;
	}

	public int getLength() {
		return fLength;
	}

	public String getMessage() {
		return fMessage;
	}

	public int getOffset() {
		return fOffset;
	}

	public int getSeverity() {
		return fSev;
	}

	public void setLineNumber(int line) {
		fLine = line;
	}

	public int getLineNumber() {
		return fLine;
	}

	public byte getCategory() {
		return fCat;
	}

	public void setCategory(byte category) {
		fCat = category;
	}

}
