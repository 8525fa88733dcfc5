/*
 * Holds the single process-wide credential prompter and builds the localized prompt text for it.
 */
package com.ibm.cic.common.downloads;

import org.eclipse.osgi.util.NLS;

public class CredentialPrompter {

	public static final CredentialPrompter INSTANCE = new CredentialPrompter();

	/**
	 * Stays null until setPrompter is called; until then, askCredentials returns
	 * CredentialInfo.NONE without prompting.
	 */
	private ICredentialPrompter prompter = null;

	private CredentialPrompter() {

	}

	public ICredentialPrompter getPrompter() {
		return prompter;
	}

	public void setPrompter(ICredentialPrompter prompter) {
		this.prompter = prompter;
	}

	public String createConnectMessage(String location, String realm,
			boolean proxy, boolean isRetryAttempt) {
		String key = null;
		// Chooses one of four messages by retry and proxy; location and realm fill the first two
		// placeholders.
		if (isRetryAttempt) {
			key = proxy ? Messages.CredentialPrompter_ask_proxy_credentials_retry
					: Messages.CredentialPrompter_ask_credentials_retry;
		} else {
			key = proxy ? Messages.CredentialPrompter_ask_proxy_credentials
					: Messages.CredentialPrompter_ask_credentials;
		}
		return NLS.bind(key, location, realm);
	}

}
