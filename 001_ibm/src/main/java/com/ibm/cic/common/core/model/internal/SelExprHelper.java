/*
 * Static helpers that check, remove or add a selectedBy reference to a content selector inside a
 * container's selection expression, matching on the selector's identity id.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionContainer;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;

public class SelExprHelper {

	public static boolean isExpressionReferencing(ISelectionExpressionContainer owner, IContentSelector selector) {
		ISelectionExpression expression = owner.getExpression();
		// Only SelectionExpression trees can be searched, so any other expression, or none, counts
		// as not referencing.
		if (expression instanceof SelectionExpression) {
			SelectionExpression expr = (SelectionExpression) expression;
			return expr.isReferencing(selector.getIdentity().getId(),null);
		}
		return false;
	}

	public static void removeExpressionOperandSelectedBy(
			ISelectionExpressionContainer owner, IContentSelector selector) {
		ISelectionExpression expression = owner.getExpression();
		if (expression instanceof SelectionExpression) {
			SelectionExpression expr = (SelectionExpression) expression;
			// remove yields null when the whole expression went, the surviving operand when one
			// was left, or the same expression. The result is written back, so null clears the
			// owner's expression.
			ISelectionExpression expr2 = expr.remove(selector.getIdentity().getId(), null);
			owner.setExpression(expr2);
		}
	}

	static void andSelectedBy(ISelectionExpressionContainer owner,IContentSelector selector) {
		
		ISelectionExpression newExpr =  ISelectionExpressionFactory.INSTANCE
				.createSelectedBy(selector.getIdentity().getId());
		ISelectionExpression expression = owner.getExpression();
		// With no expression yet, the new selectedBy stands alone. Otherwise it is ANDed with the
		// existing expression, which stays the first operand.
		if (expression == null){
			expression = newExpr;
		} else {
			expression = ISelectionExpressionFactory.INSTANCE
			.createSelectedByExpressionAND(new ISelectionExpression[]{expression,newExpr});
		}
		owner.setExpression(expression);
	}

}
