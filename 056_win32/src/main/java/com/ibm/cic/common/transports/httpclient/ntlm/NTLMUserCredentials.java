package com.ibm.cic.common.transports.httpclient.ntlm;

/**
 * The user name, password and Windows domain used for NTLM authentication. Any of them may be
 * <code>null</code> or empty, in which case the logged-on user's credentials are used.
 */
public class NTLMUserCredentials {

	private final String username;
	private final String password;
	private final String domain;

	public NTLMUserCredentials(String username, String password, String domain) {
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Names the user and domain; the password is not shown.
	 */
	public String toString() {
		return (domain == null ? "" : domain + "\\") + username; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
