package com.ibm.cic.common.xml.core;

 /**
  * Scans tag tokens from input text.  This interface is designed to be primarily 
  * for parsers to read XML tag definition text directly. 
  *
  */
public interface ITagScanner 
{
	/**
	 * Return back the next token in this scanner, and advance to the next token.
	 * @return an XML tag token
	 * @see #hasNextToken()
	 */
	IXMLTagToken nextToken();
	/**
	 * Return the previous token, without advancing the position of this scanner (meaning
	 * consecutive calls to this method will return the same token).  
	 * If this method is called and there are no previous tokens, or this scanner has encountered 
	 * illegal XML content, then <code>null</code> is returned. 
	 * @return the previous token or <code>null</code>
	 * @see #hasPrevious()
	 */
	IXMLTagToken previous();
	/**
	 * Determine if the previous token is available for reading.  If calling this method 
	 * returns <code>true</code> then {@link #previous()} cannot return <code>null</code>. 
	 * @return <code>false</code> if there are no previous tokens to return
	 */
	boolean hasPrevious();
	/**
	 * By walking through the tag token text linearly, this method can be used to determine 
	 * if the scanner has any more tokens to show.  Once this method returns <code>false</code>, 
	 * <code>nextToken</code> will always return <code>null</code>
	 * @return <code>false</code> if there are no more tokens to return
	 */
	boolean hasNextToken();
	
	/**
	 * Determine if this scanner is out of sync with what is expected to 
	 * be valid tag markup.  This check by this class is meant to be rudimentary 
	 * so {@link IProcessingInstruction} delimiters may not work data cannot be contained 
	 * that contains the '>' character.
	 * @return <code>true</code> if spot checks of the markup text indicate bad XML tag markup 
	 */
	boolean isMalformed();

	/**
	 * Go back to the first token.  After calling this method, the most 
	 * subsequent call to {@link #nextToken()} or {@link #previous()} will 
	 * return the first token in the tag text.
	 */
	void toFirst();
	
}
