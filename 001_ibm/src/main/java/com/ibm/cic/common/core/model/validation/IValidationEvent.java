package com.ibm.cic.common.core.model.validation;

import com.ibm.cic.common.core.model.IContent;

import org.eclipse.core.runtime.IStatus;

/**
 * Tells a listener that a validator has finished with one content.
 */
public interface IValidationEvent {

	IContent getValidatedElement();

	IStatus getValidationStatus();
}
