package com.ibm.cic.common.core.model;

/**
 * Lets a caller inspect and prune the selector references inside a container's expression.
 */
public interface ISelectionExpressionManipulator extends ISelectionExpressionContainer {

	/**
	 * Determines if expression references the selector. If the selector id is
	 * used in any part of the expression.
	 * @param selector
	 * @return True if selector id is used in the expression, false otherwise
	 */
	boolean isExpressionReferencing(IContentSelector selector);

	/**
	 * Remove the operand from the expression if the selector is referenced.
	 *
	 */
	void removeExpressionOperandSelectedBy(IContentSelector selector);

}
