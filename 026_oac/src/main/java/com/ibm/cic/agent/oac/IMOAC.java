/*
 * Runs the agent offering checks when used as a selection expression, unless
 * im.suppress.normal.oac is true, and records in a system property whether it ran, so
 * IMOACViaInvoke and IMOACViaSelectionExpansion skip their own run.
 */
package com.ibm.cic.agent.oac;

import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("deprecation")
public class IMOAC extends AbstractIMOAC {
	
	/**
	 * Use System Property to disable calling IMOAC via <code>ISelectionExpression</code>:
	 * <p/><code>-Dim.suppress.normal.oac=true</code>
	 */
	public static final String SUPPRESS_NORMAL_OAC = "im.suppress.normal.oac"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.oac.AbstractIMOAC#evaluate(com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext)
	 */
	@Override
	public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
		if (isOfferingBundleOacSuppressed()) {
			// Clearing the flag lets the other entry points run the checks instead.
			setNormalOacExecuted(false);
			return Status.OK_STATUS;
		}
		
		// Set before delegating, so the flag stays true even when the inherited evaluate returns
		// early for a context it skips.
		setNormalOacExecuted(true);
		return super.evaluate(context);
	}

	private boolean isOfferingBundleOacSuppressed() {
		return Boolean.getBoolean(SUPPRESS_NORMAL_OAC);
	}

}
