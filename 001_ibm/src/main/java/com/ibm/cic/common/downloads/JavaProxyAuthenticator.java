package com.ibm.cic.common.downloads;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

import org.eclipse.core.runtime.IStatus;

/**
 * Singleton because it is installed as the JVM-wide default Authenticator; lookups of proxy and
 * server credentials go through one shared credential store.
 */
public class JavaProxyAuthenticator extends Authenticator implements ICredentialValidator
{
	public static final JavaProxyAuthenticator INSTANCE = new JavaProxyAuthenticator();

	private JavaProxyAuthenticator() {}
	
	private AbstractProxyAuthenticator authenticator = new AbstractProxyAuthenticator(){protected String getTraceName() {return "JavaProxyAuthenticator";}};
		
	protected PasswordAuthentication getPasswordAuthentication()
	{
		// Falls back to the requesting site's IP address when no host name is given; with neither,
		// no credentials are offered.
		String host = getRequestingHost();
		
		if (host == null)
		{
			InetAddress site = getRequestingSite();
			if (site == null) return null;
			host = site.getHostAddress();
		}
		
		String schemeName = getRequestingScheme();
		String realm      = getRequestingPrompt();
		int port = getRequestingPort();		
		
		// A server (HTTP 401) asks as a server; a proxy is matched to the proxies added by host.
		CredentialRequested requested = new CredentialRequested (schemeName, host, port, realm, getRequestorType() == RequestorType.SERVER ? Boolean.FALSE : null);		
		CredentialInfo credInfo = authenticator.getCredentials(requested);
		// No credentials (NONE, after a cancel or with no prompter) answer nothing.
		if(credInfo != null && credInfo != CredentialInfo.NONE) 
			return new PasswordAuthentication(credInfo.getUid(), (credInfo.getPwd()).toCharArray()); 
		else
			return null;
	}

	/**
	 * Can be called on a bg thread prefereably
	 */
	public void addProxyInfo (ProxyInfo proxyInfo) { authenticator.addProxyInfo(proxyInfo); }
	
	/**
	 * May be called on a bg thread.
	 * @return if positive and exact multiple of retry count, retries have been exhausted
	 */
	public int getAskedCount () { return authenticator.getAskedCount(); }
	
	
	/**
	 * Can be called on the ui thread preferably
	 */
	public void removeProxyInfo (ProxyInfo proxyInfo) { authenticator.removeProxyInfo(proxyInfo); }

	/**
	 * May be called on a bg thread
	 */
	public void setSuccess (ProxyInfo proxyInfo) { authenticator.setSuccess(proxyInfo); }

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.downloads.ICredentialValidator#validate(com.ibm.cic.common.downloads.CredentialInfo)
	 */
	public IStatus validate(CredentialInfo credInfo)
	{
		return authenticator.validate(credInfo);
	}


	public boolean isCancelled(ProxyInfo proxyInfo) {
		return authenticator.isCancelled(proxyInfo);
	}


	public void resetAskedCount(ProxyInfo proxyInfo) {
		authenticator.resetAskedCount(proxyInfo);
	}

}
