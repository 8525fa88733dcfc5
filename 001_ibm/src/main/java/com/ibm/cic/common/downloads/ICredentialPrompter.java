package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;

/**
 * Asks the user for a user id and password.
 */
public interface ICredentialPrompter {

	/**
	 * @param validator checks what the user entered
	 * @param connectMessage the message that tells where the connection goes
	 * @param requested what the credentials are asked for
	 * @param previous the credentials tried before, or null
	 * @param ret one element array that receives the credentials entered
	 * @return OK with the credentials in ret[0], or CANCEL
	 */
	public IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous, CredentialInfo[] ret);
}
