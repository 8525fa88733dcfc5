package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks credentials that a user entered before they are used.
 */
public interface ICredentialValidator {

	public IStatus validate(CredentialInfo credInfo);
}
