/*
 * Contract for a rule that checks one content model and returns a status.
 */
package com.ibm.cic.author.core.internal.rules;

import com.ibm.cic.common.core.model.IContent;

import org.eclipse.core.runtime.IStatus;

public interface IInputValidationRule {

	public IStatus validateContent(IContent model);
}
