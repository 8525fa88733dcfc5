package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/**
 * A selection expression decides whether content is selected. An OK status means selected; any
 * other status means not selected.
 */
public interface ISelectionExpression {

	/**
	 * Answers the leaves of an expression: selector references, predefined selectors and whether
	 * bundle expressions are evaluated at all.
	 */
	public interface EvaluationContext {

		/**
		 * Evaluates the selector <code>selIdStr</code>, with <code>selValStr</code> the value
		 * for a predefined selector or null.
		 */
		IStatus evaluate(String selIdStr, String selValStr);

		boolean canEvaluatePredefineds();

		boolean mustIgnoreBundles();
	}

	/**
	 * An expression evaluated by a class that a bundle contributes.
	 */
	public interface ISelectedByBundle extends ISelectionExpression {

		String getBundleId();

		String getClassName();
	}

	IStatus evaluate(EvaluationContext context);
}
