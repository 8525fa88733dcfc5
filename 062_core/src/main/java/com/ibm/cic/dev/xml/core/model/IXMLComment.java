package com.ibm.cic.dev.xml.core.model;

public interface IXMLComment extends IXMLTextModelItem {
	//get or set the comment content
	String getBody();

	/**
	 * Replaces the comment body.
	 */
	void setBody(String text);
}
