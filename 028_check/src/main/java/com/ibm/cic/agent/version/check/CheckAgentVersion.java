/*
 * Checks an offering's agent requirement by adapting the evaluation context to an offering and an
 * agent and letting the agent judge; any throwable is logged and the check passes.
 */
package com.ibm.cic.agent.version.check;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A selection expression, that is responsible for validating agent version associated with offering.
 */
public class CheckAgentVersion implements ISelectionExpression {

	public IStatus evaluate(EvaluationContext context) {

		// Stays OK when the context is not adaptable, an adapter is missing, or a call throws.
		IStatus result = Status.OK_STATUS;
		try {
			if (context instanceof IAdaptable) {

				IAdaptable adaptable = (IAdaptable) context;
				IOffering offering = adaptable.getAdapter(IOffering.class);
				Agent agent = adaptable.getAdapter(Agent.class);
				if (offering != null && agent != null) {
					result = agent.checkAgentRequirement(offering);
				}
			}
		}

		catch (Throwable t) {
			// Guarded so a failing logger cannot escape evaluate.
			try {
				Logger.getGlobalLogger().error(t.getMessage(), t);
			} catch (Throwable ignored) {
			}
		}

		return result;
	}

}
