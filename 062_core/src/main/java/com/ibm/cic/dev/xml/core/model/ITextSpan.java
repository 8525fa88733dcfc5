package com.ibm.cic.dev.xml.core.model;

public interface ITextSpan {

	/**
	 * returns the start index of the the span in the text file 
	 */
	int getOffset();

	/**
	 * set the length of the span in the text file
	 */
	void setLength(int l);

	/**
	 * set the start index of the span in the text file
	 */
	void setOffset(int offset);

	/**
	 * returns the length of the span in the text file 
	 */
	int getLength();

	/**
	 * True when the given offset falls within this span.
	 */
	boolean contains(int textOffset);

	/**
	 * Copies this span's values into the given span.
	 */
	void assignTo(ITextSpan textSpan);

	/**
	 * just a computed utility that returns the index of the last value in this span
	 * @return index of last character
	 */
	int lastIndex();
}
