package com.ibm.cic.common.xml.core;

 /**
  * A wrapper class that describes the token of an XML tag, also a 
  * convenience class for accessing the text associated with the tag
  *
  */
public interface IXMLTagToken 
{
	
	/** token type constant: <br/><code>
	 * &lt;[a-zA-Z][a-zA-Z_\-:\.0-9]*</code> */
	byte ELEMENT_NAME = 1;
	/** token type constant: 
	 * &quot;<i>attribute name</i>&quot;  */
	byte ATTRIBUTE_NAME=2;
	/** token type constant: 
	 * &quot; string content or any string &quot; */
	byte ATTRIBUTE_VALUE=3;
	/** token type constant: <br/><code>
	 * [\ \t\n\r]</code> */
	byte WHITESPACE=4;

	/**
	 * Get the offset of this token, relative to the document
	 * @return a relative offset
	 */
	int getOffset();

	/**
	 * Get the length of this token, which starts 
	 * at the offset position of this token, and ends
	 * at the character that follows this token.  
	 * @return the length of characters in the tag corresponding to this token
	 */
	int getLength();
		
	/**
	 * Get the text of the token.  If the token is present 
	 * in more than one region, then the text comes from the
	 * concatenation of the regions (excluding formatting markup 
	 * if necessary).
	 * @return the text of this token
	 */
	String get();
		
	/**
	 * Get the information type for this token.
	 * @return the information type for this token.  This should be one of the constants 
	 * defined in this class.
	 */
	byte getType();
}
