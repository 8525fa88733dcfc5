package com.ibm.cic.common.xml.core.model;

public interface IProblem {
	/**
	 * Categories above the built-in ones are reserved for user code, as CATEGORY_USER shows.
	 */
	byte CATEGORY_XML = 1;
	//category used for items created by a post parse validation pass
	byte CATEGORY_VALIDATION = 2;
	//category used for items problems created by user written code;
	byte CATEGORY_USER = 101;

	/**
	 * Higher number means more severe: error 2, warning 1, info 0.
	 */
	final static int SEVERITY_ERROR = 2;
	final static int SEVERITY_WARNING = 1;
	final static int SEVERITY_INFO = 0;

	int getOffset();

	int getLength();

	int getLineNumber();

	/*
	 * Returns the textual description of the problem. 
	 */
	String getMessage();

	/**
	 * Returns the severity.  The severities are:
	 * 1 == warning
	 * 2 == error 
	 * 0 == info
	 * @return the severity
	 */
	int getSeverity();

	/**
	 * 
	 * @return the category of the problem
	 */
	byte getCategory();

	void setCategory(byte cat);

}
