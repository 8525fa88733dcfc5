package com.ibm.cic.dev.xml.core.model;

/**
 * Representation of a XML problem or validation problem. 
 * 
 */
public interface IProblem {

	/**
	 * Categories are bytes. User categories start at 101, apart from the built-in XML and
	 * validation ones.
	 */
	public static final byte CATEGORY_XML = 1;
	public static final byte CATEGORY_VALIDATION = 2;
	public static final byte CATEGORY_USER = 101;
	
	/**
	 * Higher values are more severe: info 0, warning 1, error 2.
	 */
	public static final int SEVERITY_ERROR = 2;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_INFO = 0;
	int getOffset();
	int getLength();
	int getLineNumber();
	String getMessage();
	/**
	 * Get problem severity
	 * @return the severity
	 * @see IProblem#SEVERITY_ERROR
	 * @see IProblem#SEVERITY_WARNING
	 * @see IProblem#SEVERITY_INFO
	 */
	int getSeverity();
	byte getCategory();
	void setCategory(byte category);
}
