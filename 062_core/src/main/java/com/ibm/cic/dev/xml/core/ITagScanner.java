package com.ibm.cic.dev.xml.core;

/**
 * A utility to support read access to scanned XML text. The nextToken() enables parsing from first
 * text to last, and the previous() enables parsing backward from last token in traversal to first.
 * 
 * 
 */
public interface ITagScanner {

	/**
	 * Reads the next token.
	 * 
	 * @return the next token.
	 */
	public abstract IXMLTagToken nextToken();

	/**
	 * Reads the previous token.
	 * 
	 * @return the previous token.
	 */
	public abstract IXMLTagToken previous();

	/**
	 * @return true if this scanner has a previous token.
	 */
	public abstract boolean hasPrevious();

	/**
	 * @return true if this scanner has a next token.
	 */
	public abstract boolean hasNextToken();

	/**
	 * @return true if tags are malformed.
	 */
	public boolean isMalformed();

	/**
	 * Resets the scan to before the first token.
	 */
	public void toFirst();

}
