package com.ibm.cic.dev.xml.core;

/**
 * A result of a lexical scanner. Accessed from ITagScanner instances.
 * 
 */
public interface IXMLTagToken {
	/**
	 * Distinct byte codes returned by getType(), starting at 1.
	 */
	byte ELEMENT_NAME = 1;
	byte ATTRIBUTE_NAME = 2;
	byte ATTRIBUTE_VALUE = 3;
	byte WHITESPACE = 4;

	/**
	 * @return the offset within the document where the token occurs
	 */
	public int getOffset();

	/**
	 * @return the length of the token
	 */
	public int getLength();

	/**
	 * @return the value of this token
	 */
	public String get();

	/**
	 * @return the token type, see ELEMENT_NAME, ATTRIBUTE_NAME, etc.
	 */
	public byte getType();

}
