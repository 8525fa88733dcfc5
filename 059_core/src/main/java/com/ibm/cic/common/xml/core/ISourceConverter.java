package com.ibm.cic.common.xml.core;

import java.io.Reader;

/**
 * Low-level interface for accessing text document content (generally either from a file or an Eclipse text document).
 * 
 */
public interface ISourceConverter {

    /** 
     * bad location constant 
     * @see #getOffset(int, int) 
     */
    int BAD_LOCATION=-1;
    
    /**
     * Get the offset of the line in the document
     * 
     * @param line
     *            the line number, the minimum is 1
     * @param column
     *            the column number, the minimum is 1
     * @return the corresponding offset or -1 if one of the input numbers is invalid
     * @see ISourceConverter#BAD_LOCATION
     */
    int getOffset(int line, int column);

    /**
     * Get a char from a particular offset
     * @param offset offset to the document
     * @return the character
     */
    char charAt(int offset);
    
    /**
     * Get a range of text from the offset, over the given length
     * @param offset an offset
     * @param length the length of text to get
     * @return the text from offset through length
     */
    String getTextRange(int offset, int length);

    /**
     * Get the length of the internal document
     * @return the length
     */
    int getLength();

    /**
     * Get the offset of the line, starting at zero.
     * 
     * @param line
     *            the line number, the minimum is 1
     * @return the corresponding offset or -1 if the input line is invalid
     */
    int getOffsetOfLine(int line);

    /**
     * Get the total number of characters in the input line. If there are
     * characters for line endings, these will be counted when calculating this
     * value.
     * 
     * @param line
     *            the line number, the minimum is 1
     * @return the total number of characters or -1 if one of the input values is bad.
     */
    int getLengthOfLine(int line);

    /**
     * Get a reader for the underlying document. The reader cannot expect that
     * the contents of the document will mirror what this
     * {@link ISourceConverter} presents. If the goal of this converter is to
     * read from a buffer which has not been committed back to the source file
     * yet, then the reader returned by this call may not show this data. 
     * 
     * @return a reader to the raw document contents. For an document created 
     * 		 from a string, an input string will always be returned.  A flat 
     * 		 document should not return <code>null</code>.
     */
    Reader getReader();
    
    /**
     * Clients can use this method to determine whether this converter is 
     * still usable
     * @return <code>true</code> if the converter is disposed 
     */
    boolean isDisposed();

    /**
     * Determine whether the document has a mix of UNIX and WIN delimiters.
     * @return <code>true</code> if the document has some mixture of delimiters
     */
    boolean hasMixedDelimiters();
}
