package com.ibm.cic.dev.xml.core.internal.parser;

import com.ibm.cic.dev.xml.core.IXMLTagToken;

/**
 * One token from XMLTagScanner; offset is the token's start in the scanned text and length is set
 * only through set.
 */
public class XMLToken implements IXMLTagToken {
	private byte fType;
	private int fOffset;
	private int fLen;
	private String fContents;

	public XMLToken(byte type, int start){
		fType = type;
		fOffset = start;
	}	
	/**
	 * The contents of the token
	 *
	 * @return The token contents
	 */
	public String get() {
		return fContents;
	}

	/**
	 * Sets the token content
	 *
	 * @param contents The content body
	 */
	public void set(String contents) {
		fContents = contents;
		// Passing null to set throws here, since its length is taken.
		fLen = contents.length();
		
	}

	/**
	 * The length of the content
	 *
	 * @return The length of the token content (in characters)
	 */
	public int getLength() {
		return fLen;
	}

	/**
	 * The offset into its parent text body 
	 *
	 * @return The offset into the parent text body
	 */
	public int getOffset() {
		return fOffset;
	}

	/**
	 * Retrieves the token's type
	 *
	 * @return byte Its numerical byte value
	 */
	public byte getType() {
		return fType;
	}

}
