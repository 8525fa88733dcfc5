package com.ibm.cic.dev.core.gen;

/**
 * Common interface for generators that produce XML text from settings made beforehand.
 */
public interface IGenerator {

	/**
	 * @throws Exception thrown on error creating xml
	 */
	String generate() throws Exception;
	
	void setIndent(boolean indentGuessing, int indentSpaces);
	
	void setLineDelim(String lineDelim);
	
}
