/*
 * Per-request authentication hooks: onState receives each request outcome, and isCancelled reports
 * whether a credential prompt was cancelled. The base class forwards both to a static listener
 * that is shared by every instance. NoSocksProxy and SocksAuthenticationContext set or clear the
 * JVM's SOCKS proxy system properties and register or unregister the proxy with the shared
 * JavaProxyAuthenticator. CompositeAuthContext passes each call on to every context it holds.
 */
package com.ibm.cic.common.downloads;

import java.net.Authenticator;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class AuthenticationContext {

	/**
	 * Static, so one listener serves all contexts; while it is null, nothing is forwarded.
	 */
	private static AuthenticationContext listener = null;

	public static void setTestListener(AuthenticationContext ac) {
		AuthenticationContext.listener = ac;
	}

	public void onState(RequestStatus state, Throwable exception) {
		if (listener != null)
			listener.onState(state, exception);
	}

	public boolean isCancelled() {
		if (listener != null)
			return listener.isCancelled();
		else
			return false;
	}

	public int getAskedCount() {
		return 0;
	}

	public static class NoSocksProxy extends AuthenticationContext {

		public static final NoSocksProxy INSTANCE = new NoSocksProxy();

		private NoSocksProxy() {

		}

		/**
		 * @return this
		 */
		public NoSocksProxy init(ProxyInfo previousProxyInfo) {
			// reset any socks proxy system properties
			clearSocksProxyInfo();
			// Unregisters the previous proxy so the shared authenticator no longer answers for it.
			JavaProxyAuthenticator.INSTANCE.removeProxyInfo(previousProxyInfo);
			return this;
		}

		public static void clearSocksProxyInfo() {
			JavaProxyUtilities.clearSocksProxySystemProperties();
		}
	}

	public static class CompositeAuthContext extends AuthenticationContext {

		private Collection contexts = new LinkedList();

		public CompositeAuthContext() {
		}

		public void add(AuthenticationContext ac) {
			contexts.add(ac);
		}

		@Override
		public void onState(RequestStatus state, Throwable exception) {
			Iterator iter = contexts.iterator();
			while (iter.hasNext()) {
				AuthenticationContext ac = (AuthenticationContext) iter.next();
				ac.onState(state, exception);
			}
		}

		@Override
		public boolean isCancelled() {
			// Reports cancelled if any child reports it, and every child is still queried.
			boolean status = false;
			Iterator iter = contexts.iterator();
			while (iter.hasNext()) {
				AuthenticationContext ac = (AuthenticationContext) iter.next();
				status |= ac.isCancelled();
			}
			return status;
		}

		/**
		 * Matches the exact class, not subclasses; returns null when no context matches.
		 */
		public AuthenticationContext getAuthenticationContext(Class clazz) {
			for (Iterator itor = contexts.iterator(); itor.hasNext();) {
				AuthenticationContext ac = (AuthenticationContext) itor.next();
				if (ac.getClass().equals(clazz))
					return ac;
			}
			return null;
		}

	}

	public static class SocksAuthenticationContext extends AuthenticationContext {

		private ProxyInfo proxyInfo;

		/**
		 * Sets the socks proxy system properties and registers the proxy with
		 * the java proxy authenticator.
		 * 
		 * @return this
		 */
		public SocksAuthenticationContext init(ProxyInfo previousProxyInfo,
				ProxyInfo curProxyInfo) {
			this.proxyInfo = curProxyInfo;
			// Points the SOCKS system properties at the new proxy and installs the shared
			// authenticator as the JVM default. It then swaps the previous proxy for the current
			// one in that authenticator.
			JavaProxyUtilities.setSocksProxySystemProperties(true, curProxyInfo
					.getHost(), Integer.toString(curProxyInfo.getPort()));
			Authenticator.setDefault(JavaProxyAuthenticator.INSTANCE);
			JavaProxyAuthenticator.INSTANCE
					.removeProxyInfo(previousProxyInfo);
			JavaProxyAuthenticator.INSTANCE.addProxyInfo(curProxyInfo);
			return this;
		}

		@Override
		public void onState(RequestStatus state, Throwable exception) {
			// use listener if any registered:
			super.onState(state, exception);

			if (state.equals(RequestStatus.SUCCEEDED)) {
				// remember the credentials for reuse with this proxy
				JavaProxyAuthenticator.INSTANCE.setSuccess(proxyInfo);
			}
			// reset the asked count at the end of the request
			JavaProxyAuthenticator.INSTANCE.resetAskedCount(proxyInfo);
		}

		@Override
		public boolean isCancelled() {
			// Answers from the shared authenticator, which reports a cancel only if this proxy's
			// request was the most recent prompt.
			return JavaProxyAuthenticator.INSTANCE.isCancelled(proxyInfo);
		}
	}
}
