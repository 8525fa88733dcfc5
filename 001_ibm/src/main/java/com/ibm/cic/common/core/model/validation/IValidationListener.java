package com.ibm.cic.common.core.model.validation;

/**
 * Notified each time a validator has finished processing a content.
 */
public interface IValidationListener {

	void validated(IValidationEvent event);
}
