package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IStatus;

/**
 * Extension hook that adds dependency validation; a non-OK status reports a problem.
 */
public interface IDependencyExtender {
	/**
	 * @param context API context
	 * @return severity OK will be ignored
	 */
	public IStatus validate(IDependencyValidationContext context);
}
