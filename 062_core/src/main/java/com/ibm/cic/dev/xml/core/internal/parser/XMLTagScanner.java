package com.ibm.cic.dev.xml.core.internal.parser;

import com.ibm.cic.dev.xml.core.ITagScanner;
import com.ibm.cic.dev.xml.core.IXMLTagToken;

import java.util.ArrayList;

/**
 * Splits the text of a single open tag into tokens: 1 = name, 2 = attribute name, 3 = quoted
 * literal. Scanning stops at the first '/' or '>' and sets the malformed flag when the syntax
 * breaks.
 */
public class XMLTagScanner implements ITagScanner {
	private String fContent;
	private ArrayList fTokens;
	private boolean fMalformed;
    private int fCurIdx;
	public XMLTagScanner(String content){
		fContent = content;
		fTokens = new ArrayList();
		fCurIdx = 0;
		read();
		
		
	}
	
	private void read() {
		int index = 0;
		XMLToken token = null;
		//Nothing to parse
		if (fContent == null || fContent.length() < 1){
			return;
		}
		//Seek to the first element tag
		char c = fContent.charAt(index);
		// Skips leading whitespace; any other character before '<' makes the tag malformed.
		while (isWhitespace(c) && c != '<' && index + 1 < fContent.length()){
			index ++;
			c = fContent.charAt(index);
		}
		//This should be the open
		if (c != '<'){
			fMalformed = true;
			return;
		}
		//Exclude the opening tag
		index++;
		token = new XMLToken(IXMLTagToken.ELEMENT_NAME, index);
		StringBuffer contentBuffer = new StringBuffer();
		//Scan through the data
		while (index < fContent.length()){
			//If we have a type of name
			if (token.getType() == IXMLTagToken.ELEMENT_NAME){
				//Parse the word, should read the name and quit at any wbreak char
				index = readWord(index, contentBuffer);
				//If we're at the end, stop parsing
				if (index >= fContent.length()){
					// A name that runs to the end of the input is dropped, so a text such as
					// "<abc" gives no tokens.
					return;
				}
				//Set the token content
				token.set(contentBuffer.toString());
				//add to list
				fTokens.add(token);
				contentBuffer.setLength(0);	
				//Continue parsing			
				index = seekPastWhitespace(index);
				if (index < fContent.length() && !isTagEnd(fContent.charAt(index))){
					token = new XMLToken(IXMLTagToken.ATTRIBUTE_NAME, index);
				} else {
					return;
				}
			} else if (token.getType() == IXMLTagToken.ATTRIBUTE_NAME){
				index = readWord(index, contentBuffer);
				token.set(contentBuffer.toString());
				fTokens.add(token);
				contentBuffer.setLength(0);
				//Seek past the =
				index = seekPastWhitespace(index);
				if (index < fContent.length()){
					if (fContent.charAt(index) == '='){
						//Seek past =, should hit the "
						index++;
						if (index >= fContent.length()){
							fMalformed = true;
							return;
						}
						//Burn through white space until the quote
						index = seekPastWhitespace(index);
						if (index >= fContent.length()){
							fMalformed = true;
							return;
						}
						char test = fContent.charAt(index);
						if ((test == '"' || test == '\'')){
							if (index  + 1 < fContent.length()){
								//Load the next word as the literal
								index++;
								// The literal token offset points just after the opening quote;
								// the closing quote must be the same kind as the one that
								// opened it.
								token = new XMLToken(IXMLTagToken.ATTRIBUTE_VALUE, index);
							} else {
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
				} else {
					fMalformed = true;
					return;
				}
			} else if (token.getType() == IXMLTagToken.ATTRIBUTE_VALUE){
				//Read the literal
				char quote = fContent.charAt(index - 1);
				index = readLiteral(index, contentBuffer);
				//Set the token literal
				token.set(contentBuffer.toString());
				//Add to tokens
				fTokens.add(token);
				contentBuffer.setLength(0);
				//Literals end with the same quote that opened them
				char qTest = fContent.charAt(index);
				if (qTest != quote){
					fMalformed = true;
					return;
				}
				index++;
				//if EOF
				if (index >= fContent.length()){
					return;
				}
				//Seek to the next token, should be ei. /,>, word
				index = seekPastWhitespace(index);
				if (index >= fContent.length()){
					return;
				}
				//if type is end, quit
				qTest = fContent.charAt(index);
				if (isTagEnd(qTest)){
					return;
				} else {
					token = new XMLToken(IXMLTagToken.ATTRIBUTE_NAME, index);
				}
			}
		}
	}
	public boolean isWhitespace(char c){
		if (c == ' ' || c == '\r' || c == '\t' || c == '\n'){
			return true;
		}
		return false;
	}
	private boolean isTagEnd(char c){
		if (c == '/' || c == '>'){
			return true;
		}
		return false;
	}
	public boolean hasNextToken() {
		if (fCurIdx < fTokens.size()){
			return true;
		}
		return false;
	}
	public IXMLTagToken nextToken() {
		if (!hasNextToken()){
			return null;
		}
		IXMLTagToken token = (IXMLTagToken)fTokens.get(fCurIdx);
		fCurIdx++;
		return token;
	}

    private boolean isControlChar(char c){
    	if (c == '<' || c == '/' || c == '>' || c == '='){
    		return true;
    	} 
    	return false;
    }
	private int readLiteral(int start, StringBuffer buffer) {
		char c = fContent.charAt(start);
		char quote = fContent.charAt(start - 1);
		// Stops at the matching quote or at the last character, so an unclosed literal leaves the
		// final character unread and the quote check then sets malformed.
		while (c != quote && start + 1 < fContent.length()){
			buffer.append(c);
			start++;
			c = fContent.charAt(start);
		}
		return start;
	}
	
	private int readWord(int start, StringBuffer buffer){
		char c = fContent.charAt(start);
        // The bounds check comes after charAt; when the end is reached, c keeps its last value and
        // the length check ends the loop.
        while (!isWhitespace(c) && 
        		!isControlChar(c) &&
        		start  < fContent.length()){
			buffer.append(c);
			start++;	
			if (start < fContent.length()){
				c = fContent.charAt(start);
			}
		}
		return start;
	}
	
	private int seekPastWhitespace(int start){
		if (start < fContent.length()){
			char c = fContent.charAt(start);
			while (isWhitespace(c) && start < fContent.length()){
				start++;
				if (start < fContent.length()){
					c = fContent.charAt(start);
				}
			}
		}
		return start;
	}

	/**
	 * @see com.ibm.cic.dev.xml.core.ITagScanner#isMalformed()
	 */
	public boolean isMalformed() {
		return fMalformed;
	}
	/**
	 * @see com.ibm.cic.dev.xml.core.ITagScanner#toFirst()
	 */
	public void toFirst() {
		fCurIdx = 0;		
	}
	/**
	 * @see com.ibm.cic.dev.xml.core.ITagScanner#hasPrevious()
	 */
	public boolean hasPrevious() {
		if (fCurIdx > 0)
			return true;
		return false;
	}
	/**
	 * @see com.ibm.cic.dev.xml.core.ITagScanner#previous()
	 */
	public IXMLTagToken previous() {
		if (!hasPrevious())
			return null;
		fCurIdx--;
		return (IXMLTagToken)fTokens.get(fCurIdx);
	}

}
