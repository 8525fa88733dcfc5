/*
 * Declares a validation rule with initialize, execute and complete methods; execute returns an
 * IStatus.
 */
package com.ibm.cic.common.core.model.validation;

import org.eclipse.core.runtime.IStatus;

public interface IValidationRule {
	
	public abstract void initialize();
	
	public abstract IStatus execute(Object model, Object[] parameters);
	
	public abstract void complete();
	
}
