/*
 * Splits the text of one start tag, such as <a b="c">, into an element name followed by attribute
 * name and value tokens, each holding its offset in the text. The constructor tokenizes eagerly,
 * so the token list and the malformed flag are fixed once it returns. A cursor then walks the list
 * in both directions: nextToken and previous move it, and toFirst resets it. Scanning stops at the
 * first '/' or '>' after a name or value, so any text after the tag's end is ignored.
 */
package com.ibm.cic.common.xml.core.internal.parser;

import com.ibm.cic.common.xml.core.ITagScanner;
import com.ibm.cic.common.xml.core.IXMLTagToken;

import java.util.ArrayList;

/**
 * Scanner that splits a start tag into tag name, attribute and attribute value tokens.
 */
public class XMLTagScanner implements ITagScanner {

    private final String fContent;
    private final ArrayList fTokens;

    /**
     * Also set when the text does not start with '<' after whitespace, or when an attribute lacks
     * '=' or a quote; tokens read before that point stay in the list.
     */
    private boolean fMalformed; // Set to true when malformed
    /**
     * Index of the token that nextToken returns next.
     */
    private int fCurIdx;

    /**
     * Creates a new TagScanner.
     */
    public XMLTagScanner(String content) {
        fContent = content;
        fTokens = new ArrayList();
        fCurIdx = 0;
        read();
    }

    private void read() {
        int index = 0; // Cursor
        XMLToken token = null;
        // Null or empty content yields no tokens and is not flagged as malformed.
        if (fContent != null && fContent.length() >= 1) {
            char c = fContent.charAt(index);
            while (isWhitespace(c)) {
                if (c == '<') {
                    // Always break for the new start char
                    break;
                }
                index++;
                // Text made only of whitespace is flagged as malformed.
                if (index >= fContent.length()) {
                    fMalformed = true;
                    return;
                }
                c = fContent.charAt(index);
            }
            // Example: "<a  b=\"c\">" gives ELEMENT_NAME "a" at 1, ATTRIBUTE_NAME "b" at 4 and
            // ATTRIBUTE_VALUE "c" at 7. Each token's offset is where its text starts, after '<' or
            // after the opening quote.
            if (c != '<') {
                // Must start with this, otherwise is malformed
                fMalformed = true;
                return;
            } else {
                index++;
                token = new XMLToken(IXMLTagToken.ELEMENT_NAME, index);
            }

            StringBuffer contentBuffer = new StringBuffer();
            // Each case fills the current token, adds it to the list and creates the next token,
            // whose type selects the next case. The loop is normally left by a return.
            while (index < fContent.length()) {
                switch (token.getType()) {
                    case IXMLTagToken.ELEMENT_NAME:
                        index = readWord(index, contentBuffer);
                        // A name that runs to the end of the text, as in "<abc", is dropped, so
                        // the result has no tokens and is not flagged as malformed.
                        if (index >= fContent.length()) {
                            return;
                        }
                        token.set(contentBuffer.toString());
                        fTokens.add(token);
                        contentBuffer.setLength(0);
                        index = seekPastWhitespace(index);
                        // After the name, a '/' or '>' ends the scan; any other character starts
                        // an attribute.
                        if (index < fContent.length() && !isTagEnd(fContent.charAt(index))) {
                            token = new XMLToken(IXMLTagToken.ATTRIBUTE_NAME, index);
                        } else {
                            return;
                        }
                        break;
                    case IXMLTagToken.ATTRIBUTE_NAME:
                        index = readWord(index, contentBuffer);
                        token.set(contentBuffer.toString());
                        fTokens.add(token);
                        contentBuffer.setLength(0);
                        index = seekPastWhitespace(index);
                        // An attribute needs '=' followed by a single or double quote, with
                        // whitespace allowed around '='; otherwise scanning stops and the tag is
                        // marked malformed.
                        if (index < fContent.length() && fContent.charAt(index) == '=') {
                            index++;
                            index = seekPastWhitespace(index);
                            if (index >= fContent.length()) {
                                fMalformed = true;
                                return;
                            }
                            char test = fContent.charAt(index);
                            if (test == '"' || test == '\'') {
                                index++;
                                if (index >= fContent.length()) {
                                    fMalformed = true;
                                    return;
                                }
                            } else {
                                fMalformed = true;
                                return;
                            }
                        } else {
                            fMalformed = true;
                            return;
                        }
                        token = new XMLToken(IXMLTagToken.ATTRIBUTE_VALUE, index);
                        break;
                    case IXMLTagToken.ATTRIBUTE_VALUE:
                        // readLiteral stops only on the quote that opened the value, so the other
                        // kind of quote may appear inside it.
                        index = readLiteral(index, contentBuffer);
                        token.set(contentBuffer.toString());
                        fTokens.add(token);
                        contentBuffer.setLength(0);
                        char qTest = fContent.charAt(index);
                        // If the literal ran to the end of the text without its closing quote, the
                        // character here is not a quote and the tag is malformed.
                        if (qTest == '\'' || qTest == '"') {
                            index++;
                            // A value closed at the very end of the text ends the scan without
                            // setting the malformed flag.
                            if (index >= fContent.length()) {
                                return;
                            }
                        } else {
                            fMalformed = true;
                            return;
                        }
                        index = seekPastWhitespace(index);
                        if (index >= fContent.length()) {
                            return;
                        }
                        qTest = fContent.charAt(index);
                        // After a value, '/' or '>' ends the tag; any other character starts the
                        // next attribute.
                        if (isTagEnd(qTest)) {
                            return;
                        } else {
                            token = new XMLToken(IXMLTagToken.ATTRIBUTE_NAME, index);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\t' || c == '\n');
    }

    private boolean isTagEnd(char c) {
        return (c == '/' || c == '>');
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.ITagScanner#hasNextToken()
     */
    public boolean hasNextToken() {
        if (fCurIdx < fTokens.size()) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.ITagScanner#nextToken()
     */
    public IXMLTagToken nextToken() {
        if (!hasNextToken()) {
            return null;
        }
        IXMLTagToken token = (IXMLTagToken) fTokens.get(fCurIdx);
        fCurIdx++;
        return token;
    }

    private boolean isControlChar(char c) {
        return (c == '<' || c == '/' || c == '>' || c == '=');
    }

    private int readLiteral(int start, StringBuffer buffer) {
        char c = fContent.charAt(start);
        // The opening quote sits just before start, because the caller has already stepped over
        // it.
        char quote = fContent.charAt(start - 1);
        // Only the quote character that opened the value ends it.
        while (c != quote && start + 1 < fContent.length()) {
            buffer.append(c);
            start++;
            c = fContent.charAt(start);
        }
        return start;
    }

    /**
     * Appends the word to buffer and returns the index of the first whitespace or control
     * character, or the text length if none follows.
     */
    private int readWord(int start, StringBuffer buffer) {
        char c = fContent.charAt(start);
        while (!isWhitespace(c) && !isControlChar(c)) {
            if (start >= fContent.length()) {
                break;
            }
            buffer.append(c);
            start++;
            if (start < fContent.length()) {
                c = fContent.charAt(start);
            }
        }
        return start;
    }

    /**
     * Returns the index of the first non-whitespace character at or after start, or the text
     * length if there is none.
     */
    private int seekPastWhitespace(int start) {
        if (start >= fContent.length()) {
            return start;
        }
        char c = fContent.charAt(start);
        while (isWhitespace(c)) {
            if (start >= fContent.length()) {
                break;
            }
            start++;
            if (start < fContent.length()) {
                c = fContent.charAt(start);
            }
        }
        return start;
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.ITagScanner#isMalformed()
     */
    public boolean isMalformed() {
        return fMalformed;
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.ITagScanner#toFirst()
     */
    public void toFirst() {
        fCurIdx = 0;
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.ITagScanner#hasPrevious()
     */
    public boolean hasPrevious() {
        if (fCurIdx > 0) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.ITagScanner#previous()
     */
    public IXMLTagToken previous() {
        // The cursor moves back before the read, so calling previous right after nextToken returns
        // that same token again.
        if (!hasPrevious()) {
            return null;
        } else {
            fCurIdx--;
            return (IXMLTagToken) fTokens.get(fCurIdx);
        }
    }

}
