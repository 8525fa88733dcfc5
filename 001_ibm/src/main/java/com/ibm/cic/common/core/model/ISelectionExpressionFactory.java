/*
 * Builds selection expressions: a selected-by test on a selector, optionally with a tolerance
 * string, and a selected-by-bundle test on a version. It also converts an expression to a
 * constant, and combines expressions with AND, OR and XOR over arrays, or NOT over a single
 * expression. INSTANCE is a shared SelExprFactory, created once when the interface is initialized.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.SelExprFactory;

public interface ISelectionExpressionFactory {

	ISelectionExpressionFactory INSTANCE = new SelExprFactory();

	public ISelectionExpression createSelectedBy(String selector);
	public ISelectionExpression createSelectedBy(String selector, String tolerance);
	public ISelectionExpression toConstant( ISelectionExpression fact, boolean isContrary );
	public ISelectionExpression createSelectedByBundle( String version, String noUsed);
	public ISelectionExpression createSelectedByExpressionAND(ISelectionExpression[] expressions);
	public ISelectionExpression createSelectedByExpressionOR(ISelectionExpression[] expressions);
	public ISelectionExpression createSelectedByExpressionXOR(ISelectionExpression[] expressions);
	public ISelectionExpression createSelectedByExpressionNOT(ISelectionExpression expression);

}
