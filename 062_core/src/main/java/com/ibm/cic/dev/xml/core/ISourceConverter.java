package com.ibm.cic.dev.xml.core;

import java.io.Reader;

/**
 * A conversion utility expected to provide offset->row-column, and row-column->offset conversion
 * capabilities.
 * 
 */
public interface ISourceConverter {
	/**
	 * Shared constant available to implementations. The methods below do not refer to it.
	 */
	public static final int BAD_LOCATION = 1;

	/**
	 * Returns the document offset of a row and column.
	 * 
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @return the offset of the row and column
	 */
	public int getOffset(int row, int column);

	/**
	 * Returns the character at an offset
	 * 
	 * @param offset
	 *            the character offset used to query
	 * @return the character at the offset
	 */
	public char charAt(int offset);

	/**
	 * @return the text at offset offset, of length length.
	 */
	public String getTextRange(int offset, int length);

	/**
	 * Returns the document length, which bounds the offsets given to charAt and getTextRange.
	 */
	public int getLength();

	/**
	 * @return the offset of line
	 */
	public int getOffsetOfLine(int line);

	/**
	 * @return the length of line
	 */
	public int getLengthOfLine(int line);

	/**
	 * Returns a Reader providing the information for the entire document...
	 * 
	 * @return a Reader wrapping the entire document
	 */
	public Reader getReader();

	/**
	 * @return true if disposed
	 */
	public boolean isDisposed();

	/**
	 * @return true if this converter is aware of mixed line delimiters...
	 */
	public boolean hasMixedDelimiters();
}
