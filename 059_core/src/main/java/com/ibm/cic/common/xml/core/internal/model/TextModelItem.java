/*
 * Holds where a text item sits in its source: start and end line and column numbers, stored as
 * given with no checks, plus an ITextSpan for its character offset and length. Subclasses read and
 * write these fields directly.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.xml.core.model.ITextModelItem;
import com.ibm.cic.common.xml.core.model.ITextSpan;

public class TextModelItem implements ITextModelItem {

	protected int fEndLine;
	protected int fEndColumn;
	protected int fStartLine;
	protected int fStartColumn;
	/**
	 * Each item starts with its own span at offset 0 and length 0. setTextSpan replaces the
	 * reference, so items given the same span object share every later change to it.
	 */
	protected ITextSpan fSpan = new TextSpan();

	@Override
	public int getEndColumn() {
		return fEndColumn;
	}

	public void setEndColumn(int column) {
		this.fEndColumn = column;
	}

	@Override
	public int getEndLineNumber() {
		return fEndLine;
	}

	public void setEndLineNumber(int line) {
		this.fEndLine = line;
	}

	@Override
	public int getStartColumn() {
		return fStartColumn;
	}

	public void setStartColumn(int column) {
		this.fStartColumn = column;
	}

	@Override
	public int getStartLineNumber() {
		return fStartLine;
	}

	public void setStartLineNumber(int line) {
		this.fStartLine = line;
	}

	@Override
	public ITextSpan getTextSpan() {
		return fSpan;
	}

	@Override
	public void setTextSpan(ITextSpan span) {
		fSpan = span;
	}

}
