/*
 * Declares one key/value entry of a properties file, with its line position.
 */
package com.ibm.cic.dev.core.model;

public interface IAuthorProperty extends IAuthorPropFileItem {

	String getKey();

	String getValue();

	int getLineNumber();

	int getLineSpan();

}
