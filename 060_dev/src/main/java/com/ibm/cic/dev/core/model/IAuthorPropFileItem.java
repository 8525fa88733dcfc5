/*
 * Declares a deletable properties file entry located by its starting line and line span.
 */
package com.ibm.cic.dev.core.model;

public interface IAuthorPropFileItem extends IAuthorItem, IDelete {

	int getLineNumber();

	int getLineSpan();

}
