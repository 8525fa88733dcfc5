package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;

/**
 * Builds the internal selection expressions.
 */
public class SelExprFactory implements ISelectionExpressionFactory {

	public ISelectionExpression createSelectedBy(String selector) {
		return SelectionExpression.create(selector);
	}

	/**
	 * A selector with a value; the value is needed for predefined selectors.
	 */
	public ISelectionExpression createSelectedBy(String selector, String value) {
		return SelectionExpression.create(selector, value);
	}

	/**
	 * Fixes the expression to selected, or to not selected when <code>isContrary</code> is set.
	 */
	public ISelectionExpression toConstant(ISelectionExpression fact, boolean isContrary) {
		return SelectionExpression.createConstant(fact, !isContrary);
	}

	/**
	 * An expression evaluated by the bundle with the given id, through the class of that name
	 * when one is given.
	 */
	public ISelectionExpression createSelectedByBundle(String bundleId, String className) {
		return SelectionExpression.create(bundleId, className, true);
	}

	public ISelectionExpression createSelectedByExpressionAND(ISelectionExpression[] expressions) {
		return create(SelectionOperator.AND, expressions);
	}

	public ISelectionExpression createSelectedByExpressionOR(ISelectionExpression[] expressions) {
		return create(SelectionOperator.OR, expressions);
	}

	public ISelectionExpression createSelectedByExpressionXOR(ISelectionExpression[] expressions) {
		return create(SelectionOperator.XOR, expressions);
	}

	public ISelectionExpression createSelectedByExpressionNOT(ISelectionExpression expression) {
		return create(SelectionOperator.NOT, new ISelectionExpression[] { expression });
	}

	private static ISelectionExpression create(String opImage, ISelectionExpression[] operands) {
		SelectionOperator operator = new SelectionOperator(opImage);
		for (int i = 0; i < operands.length; i++) {
			operator.addOperand(operands[i]);
		}
		return SelectionExpression.create(operator);
	}
}
