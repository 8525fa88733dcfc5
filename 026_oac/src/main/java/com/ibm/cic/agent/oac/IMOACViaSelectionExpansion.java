package com.ibm.cic.agent.oac;

import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Fallback check during selection expansion; it runs only if the normal OAC did not run and is not
 * suppressed.
 */
public class IMOACViaSelectionExpansion extends AbstractIMOAC {
	
	/**
	 * Use System Property to disable calling IMOAC via selection expansion:
	 * <p/><code>-Dim.suppress.selection.expansion.oac=true</code>
	 */
	public static final String SUPPRESS_SELECTION_EXPANSION_OAC = "im.suppress.selection.expansion.oac"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.oac.AbstractIMOAC#evaluate(com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext)
	 */
	@Override
	public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
		if (normalOacExecuted()) {
			return Status.OK_STATUS; // IMOAC was already attempted via IMOAC, so stop here
		}
		if (isSelectionExpansionOacSuppressed()) {
			return Status.OK_STATUS;
		}
		IStatus s = super.evaluate(context);
		if (!s.isOK()) {
			// Only an error or cancel is returned, so the install is blocked by that alone.
			if (!s.matches(IStatus.ERROR | IStatus.CANCEL)) {
				// info and warnings are only logged and we continue on
				logStatus(s);
				s = Status.OK_STATUS;
			} else {
				printStatus(s);
			}
		}
		return s;
	}

	private boolean isSelectionExpansionOacSuppressed() {
		return Boolean.getBoolean(SUPPRESS_SELECTION_EXPANSION_OAC);
	}

}
