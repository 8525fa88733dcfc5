package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.downloads.JavaProxyAuthenticator;
import com.ibm.cic.common.downloads.JavaProxyUtilities;
import com.ibm.cic.common.downloads.ProxyInfo;
import com.ibm.cic.common.downloads.RequestStatus;

import java.net.Authenticator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * What one request registers for its authentication (a server login, a SOCKS proxy): it hears
 * the outcome of the request, tells whether the user canceled a credential prompt on this
 * thread, and is released when the request ends.
 */
public abstract class AuthenticationContext {

	public void onState(RequestStatus state, Throwable exception) {
	}

	/**
	 * @param reset whether the canceled state is cleared as it is read
	 * @return whether a credential prompt of this request was canceled on this thread
	 */
	public boolean checkThreadCanceled(boolean reset) {
		return false;
	}

	public void release() {
	}

	public static class CompositeAuthContext extends AuthenticationContext {

		private final List contexts = new LinkedList();

		public void add(AuthenticationContext ac) {
			contexts.add(ac);
		}

		public void onState(RequestStatus state, Throwable exception) {
			for (Iterator iter = contexts.iterator(); iter.hasNext();) {
				((AuthenticationContext) iter.next()).onState(state, exception);
			}
		}

		/**
		 * Canceled if any context is; every context is asked, so each one's state is reset.
		 */
		public boolean checkThreadCanceled(boolean reset) {
			boolean canceled = false;
			for (Iterator iter = contexts.iterator(); iter.hasNext();) {
				canceled |= ((AuthenticationContext) iter.next()).checkThreadCanceled(reset);
			}
			return canceled;
		}

		public void release() {
			for (Iterator iter = contexts.iterator(); iter.hasNext();) {
				((AuthenticationContext) iter.next()).release();
			}
		}
	}

	/**
	 * A direct connection: no SOCKS proxy system properties are left set.
	 */
	public static class NoSocksProxy extends AuthenticationContext {

		public static final NoSocksProxy INSTANCE = new NoSocksProxy();

		private NoSocksProxy() {
		}

		public NoSocksProxy init() {
			JavaProxyUtilities.clearSocksProxySystemProperties();
			return this;
		}
	}

	/**
	 * A connection through a SOCKS proxy: the proxy is set in the system properties and its
	 * credentials are answered by the Java proxy authenticator for the time of the request.
	 */
	public static class SocksAuthenticationContext extends AuthenticationContext {

		private ProxyInfo proxyInfo;

		public SocksAuthenticationContext init(ProxyInfo proxyInfo) {
			this.proxyInfo = proxyInfo;
			JavaProxyUtilities.setSocksProxySystemProperties(true, proxyInfo.getHost(), Integer.toString(proxyInfo.getPort()));
			Authenticator.setDefault(JavaProxyAuthenticator.INSTANCE);
			JavaProxyAuthenticator.INSTANCE.addProxyInfo(proxyInfo);
			return this;
		}

		public void onState(RequestStatus state, Throwable exception) {
			if (RequestStatus.SUCCEEDED.equals(state)) {
				JavaProxyAuthenticator.INSTANCE.setSuccess(proxyInfo);
			}
			JavaProxyAuthenticator.INSTANCE.resetAskedCount(proxyInfo);
		}

		public boolean checkThreadCanceled(boolean reset) {
			return JavaProxyAuthenticator.INSTANCE.isCancelled(proxyInfo);
		}

		public void release() {
			JavaProxyAuthenticator.INSTANCE.removeProxyInfo(proxyInfo);
		}
	}
}
