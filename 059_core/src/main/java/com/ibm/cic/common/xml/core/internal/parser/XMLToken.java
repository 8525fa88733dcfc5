package com.ibm.cic.common.xml.core.internal.parser;

import com.ibm.cic.common.xml.core.IXMLTagToken;

/**
 * Represents a tag token object.
 * 
 */
public class XMLToken implements IXMLTagToken {

    /**
     * 1 is a tag name, 2 an attribute name and 3 an attribute value, as set by XMLTagScanner.
     */
    private final byte fType;
    private final int fOffset;
    /**
     * Stays 0 until set() is called; set() with null throws NullPointerException.
     */
    private int fLen;
    private String fContents;

    /**
     * Ctor for a tag token
     * 
     * @param type token type
     * @param start token start
     */
    public XMLToken(byte type, int start) {
        fType = type;
        // Offset of the token's first character in the text given to the scanner.
        fOffset = start;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cic.common.xml.core.IXMLTagToken#get()
     */
    public String get() {
        return fContents;
    }

    /**
     * Sets the token contents.
     * 
     * @param contents new contents
     */
    public void set(String contents) {
        fContents = contents;
        fLen = contents.length();
    }

    /**
     * Returns the token length
     * 
     * @return the token length
     */
    public int getLength() {
        return fLen;
    }

    /**
     * Returns the token offset
     * 
     * @return the token offset
     */
    public int getOffset() {
        return fOffset;
    }

    public byte getType() {
        return fType;
    }

}
