/*
 * Holds one selection expression, which callers can read and replace.
 */
package com.ibm.cic.common.core.model;

public interface ISelectionExpressionContainer {

	ISelectionExpression getExpression();

	void setExpression(ISelectionExpression expression);
}
