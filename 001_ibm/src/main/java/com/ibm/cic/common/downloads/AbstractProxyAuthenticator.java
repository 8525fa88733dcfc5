/*
 * Supplies credentials for proxy and server authentication requests. It first reuses credentials
 * confirmed after a success, then reads the credential store, and finally prompts the user. The
 * public getCredentials sends a request either to a server target built from its location or to a
 * registered proxy whose host matches. The private overload then consults the useNext map, the
 * store and the prompter in that order. Callers report outcomes through setSuccess,
 * resetAskedCount and isCancelled. All maps and counters are instance state shared by every call
 * on the authenticator.
 */
package com.ibm.cic.common.downloads;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class implements the common proxy authentication logic
 */
public abstract class AbstractProxyAuthenticator implements
		ICredentialValidator {

	/**
	 * Prefixed to a server request's location to build the URL of its credential target.
	 */
	private static final String HTTP_SCHEME = "http://"; //$NON-NLS-1$

	/**
	 * Number of successful prompts since the last reset; a non-zero value makes the prompt use the
	 * retry wording. It is reset when a different request is prompted for, when the user cancels,
	 * or by resetAskedCount.
	 */
	private int askedCount = 0;

	/**
	 * Proxies registered through addProxyInfo; a proxy request is answered only when its host
	 * matches one of these, ignoring case.
	 */
	private HashSet proxies = new HashSet();
	/**
	 * Request to store result. An entry is kept even when the store returns CredentialInfo.NONE,
	 * and it is updated after a prompt.
	 */
	private HashMap retrieved = new HashMap();
	/**
	 * Request to credentials confirmed by setSuccess; an entry here is returned at once, without
	 * the store or a prompt.
	 */
	private HashMap useNext = new HashMap();
	/**
	 * Proxy to the request last served for it, so setSuccess, resetAskedCount and isCancelled can
	 * go from a ProxyInfo to its request.
	 */
	private HashMap providedForProxyInfo = new HashMap();
	/**
	 * Request to what the user last entered, or CredentialInfo.NONE after a cancel; used to
	 * pre-fill the next prompt for the same request.
	 */
	private HashMap asked = new HashMap();

	/**
	 * Request of the most recent prompt; resetAskedCount and isCancelled act only when their
	 * argument identifies it.
	 */
	private CredentialRequested lastCredentialRequested = null;
	/**
	 * Whether the most recent prompt was cancelled; cleared before each prompt.
	 */
	private boolean cancelled;

	protected AbstractProxyAuthenticator() {

	}

	protected abstract String getTraceName();

	/**
	 * Add a proxy to this authenticator, so that credentials used in proxy
	 * authentication are given for this proxy.
	 * 
	 * @param proxyInfo
	 *            adds the proxyInfo to the internal set
	 */
	public void addProxyInfo(ProxyInfo proxyInfo) {
		proxies.add(proxyInfo);
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings.println(
					"{0}: added proxyInfo {1} ", //$NON-NLS-1$
					getTraceName(), proxyInfo.toString());
		}
	}

	public void removeProxyInfo(ProxyInfo proxyInfo) {
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings
					.println("{0}: enter removed proxyInfo {0}", //$NON-NLS-1$
							getTraceName(), proxyInfo.toString());
		}
		// A proxy that was never added is only traced; the cleanup below runs either way.
		if (!proxies.remove(proxyInfo)) {
			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings
						.println("... was not known in proxies set.", //$NON-NLS-1$
								proxyInfo.toString());
			}
		}
		// Dropping the proxy's request link and its cached store result makes a later request for
		// this proxy read the store again. The useNext and asked entries are left in place, so
		// credentials confirmed by setSuccess are still returned first.
		Object providedForProxyInfoObject = providedForProxyInfo
				.remove(proxyInfo);
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings
					.println("... providedForProxyInfo.removed() returns ''{0}''.", //$NON-NLS-1$
							providedForProxyInfoObject == null ? "null" //$NON-NLS-1$
									: providedForProxyInfoObject.toString());
		}
		CredentialRequested cr = (CredentialRequested) providedForProxyInfoObject;
		if (cr != null) {
			Object providedObject = retrieved.remove(cr);
			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings
						.println("... retrieved.removed() returns ''{0}''.", //$NON-NLS-1$
								providedObject == null ? "null" //$NON-NLS-1$
										: providedObject.toString());
			}
		}
	}

	/**
	 * @param proxyInfo
	 * @param requested
	 * @param ct
	 * @return the credentialInfo retrieved from credentialStore
	 */
	private CredentialInfo retrieveCredentials(ProxyInfo proxyInfo,
			CredentialRequested requested, CredentialTarget ct) {
		// The result is cached even when it is CredentialInfo.NONE, so the store is read again
		// only after this request's retrieved entry is removed.
		CredentialInfo credInfo = CredentialStore.INSTANCE
				.retrieveCredentials(ct);
		this.retrieved.put(requested, credInfo);
		// Server requests pass a null proxy, so no proxy link is recorded for them.
		if (proxyInfo != null)
			this.providedForProxyInfo.put(proxyInfo, requested);
		return credInfo;
	}

	/**
	 * Calls the prompter to ask for credentials synchronously.
	 * 
	 * @param requested
	 * @param ct
	 * @return the credentials to be used for the request, or
	 *         {@link CredentialInfo#NONE} if none were given
	 */
	protected CredentialInfo askCredentials(CredentialRequested requested,
			CredentialTarget ct) {
		CredentialPrompter prompterHolder = CredentialPrompter.INSTANCE;
		ICredentialPrompter prompter = prompterHolder.getPrompter();
		// With no prompter registered, the answer is CredentialInfo.NONE and askedCount,
		// lastCredentialRequested and cancelled all stay as they were.
		if (prompter == null) {
			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings.println(
						"{0}: no credential prompter registered", //$NON-NLS-1$
						getTraceName());
			}
			return CredentialInfo.NONE;
		} else {
			// Moving to a different request restarts the retry count, so its first prompt uses the
			// non-retry wording.
			if ((lastCredentialRequested != null)
					&& !lastCredentialRequested.equals(requested)) {
				askedCount = 0;
			}
			lastCredentialRequested = requested;
		}

		// One-element out parameter that the prompter fills; it is read only when the status is
		// OK.
		CredentialInfo[] ret = new CredentialInfo[1];

		String connectMessage = prompterHolder.createConnectMessage(requested
				.getLocation(), requested.getRealm(), requested.isProxy()
				.booleanValue(), isRetryAttempt());

		// Pre-fills the prompt with the last answer for this request, or NONE if it was never
		// asked.
		CredentialInfo previous = asked.containsKey(requested) ? (CredentialInfo) asked.get(requested) : CredentialInfo.NONE;
		cancelled = false;
		IStatus status = prompter.askUserIdAndPassword(this, connectMessage,
				requested, previous, ret);
		// Only an OK status counts as an answer; any other status is handled as a cancel.
		if (status.isOK()) {
			++askedCount;
			CredentialInfo credInfo = ret[0];

			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings
						.println(
								"{0}: prompter to return credentials ''{1}'' for ''{2}''", //$NON-NLS-1$
								new String[] { getTraceName(),
										credInfo.toString(), ct.toString() });
				DownloadHandler.traceProxySettings
						.println(".. removing or updating stored credentials for same location"); //$NON-NLS-1$
			}
			// Persisted credentials replace the cached store result only if storing succeeds.
			// Non-persisted ones delete the store entry and the cached copy, so the next lookup
			// for this request reads the store again.
			if (credInfo.isPersist()) {
				if (CredentialStore.INSTANCE.storeCredentials(ct, credInfo)) {
					this.retrieved.put(requested, credInfo);
				}
			} else {
				if (CredentialStore.INSTANCE.removeCredentials(ct))
					this.retrieved.remove(requested);
			}
			// keep the credentials asked
			this.asked.put(requested, credInfo);
			return credInfo;
		} else {
			// A cancel restarts the retry count and records NONE, so the next prompt for this
			// request starts empty.
			cancelled = true;
			askedCount = 0;
			this.asked.put(requested, CredentialInfo.NONE);

			DownloadHandler.traceProxySettings.println(
					"{0}: prompter returns no credentials for ''{2}'' (cancel)", //$NON-NLS-1$
					getTraceName(), ct.toString());
			return CredentialInfo.NONE;
		}
	}

	/**
	 * True once at least one prompt has been answered since the last reset.
	 */
	protected boolean isRetryAttempt() {
		if (this.askedCount == 0)
			return false;
		return true;
	}

	public CredentialInfo getCredentials(CredentialRequested requested) {
		// An isProxy of FALSE marks a server connection; null or TRUE is treated as a proxy
		// request.
		if (requested.isProxy() != null && !requested.isProxy().booleanValue()) {
			// this is a connection to the server, not to a proxy
			StringBuffer buf = new StringBuffer(HTTP_SCHEME);
			buf.append(requested.getLocation());
			try {
				CredentialTarget target = new CredentialTarget(new URL(buf
						.toString()), requested.getRealm(), requested
						.getScheme());
				return getCredentials(null, requested, target);
			} catch (MalformedURLException e) {
			}
			return null;
		} else {
			// requesting proxy
			for (Iterator iter = proxies.iterator(); iter.hasNext();) {
				ProxyInfo pi = (ProxyInfo) iter.next();
				// The first matching proxy the set yields is used. The request is marked as a
				// proxy request before its target is built from that proxy's protocol and SOCKS
				// flag.
				if (requested.getHost().equalsIgnoreCase(pi.getHost())) {
					requested.setProxy(Boolean.TRUE);
					CredentialTarget target = CredentialTarget
							.makeFromRequest(requested, pi.getProtocol(), pi
									.useSocks());
					return getCredentials(pi, requested, target);
				}
			}
		}
		// Reached when no registered proxy matches the requested host.
		return null;
	}

	/**
	 * Get credentials for this proxyInfo or at least for this credentialRequest
	 * from credential Store or asking the user to input the creds.
	 * 
	 * @param proxyInfo
	 * @param requested
	 * @param target
	 * @return the credentialInfo
	 */
	private CredentialInfo getCredentials(ProxyInfo proxyInfo,
			CredentialRequested requested, CredentialTarget target) {
		// Lookup order: credentials confirmed by setSuccess, then the store, then the prompt.
		CredentialInfo useNextCreds = (CredentialInfo) useNext.get(requested);
		if (useNextCreds != null) {
			return useNextCreds;
		}

		CredentialInfo retrievedCreds = (CredentialInfo) retrieved
				.get(requested);
		// The store is read only when this request has no cached result; once a result is cached,
		// control goes on to the prompt.
		if (retrievedCreds == null) {
			CredentialInfo credInfo = retrieveCredentials(proxyInfo, requested,
					target);
			if (credInfo != CredentialInfo.NONE) {
				if (DownloadHandler.traceProxySettings.enabled) {
					DownloadHandler.traceProxySettings.println(
							"{0}: reply with persisted credentials {1}", //$NON-NLS-1$
							getTraceName(), credInfo.toString());
				}
				return credInfo;
			}

			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings.println(
						"{0}: no persisted credentials stored", //$NON-NLS-1$
						getTraceName(), credInfo.toString());
			}
		}
		// A proxy link is recorded only for non-empty answers to proxy requests or requests whose
		// kind is unknown, so setSuccess can find them later.
		CredentialInfo credInfo = askCredentials(requested, target);
		if ((credInfo != CredentialInfo.NONE)
				&& ((requested.isProxy() == null) || requested.isProxy()
						.booleanValue()))
			this.providedForProxyInfo.put(proxyInfo, requested);

		return credInfo;
	}

	/**
	 * Accepts any credentials.
	 */
	public IStatus validate(CredentialInfo credentialInfo) {
		return Status.OK_STATUS;
	}

	public int getAskedCount() {
		return askedCount;
	}

	public void setSuccess(ProxyInfo proxyInfo) {
		// Copies the credentials last used for this proxy into useNext. Prompted credentials take
		// precedence over the store result.
		CredentialRequested requested = (CredentialRequested) providedForProxyInfo
				.get(proxyInfo);
		if (requested == null) {
			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings
						.println(
								"{0}: ERROR: success indicated for {1} but it is not in providedForProxyInfo", //$NON-NLS-1$
								getTraceName(), proxyInfo.toString());
			}
			return;
		}
		CredentialInfo credInfo = (CredentialInfo) asked.get(requested);
		if (credInfo == null)
			credInfo = (CredentialInfo) retrieved.get(requested);
		if (credInfo == null) {
			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings
						.println(
								"{0}: ERROR: success indicated for {1} but no credentials known", //$NON-NLS-1$
								getTraceName(), proxyInfo.toString());
				DownloadHandler.traceProxySettings
						.println(
								"... will not be able to reuse the cred info in next request for same proxy", //$NON-NLS-1$
								proxyInfo.toString());
			}
			return;
		}
		useNext.put(requested, credInfo);
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings
					.println(
							"{0}: success indicated for {0} will reuse {1}", //$NON-NLS-1$
							new String[] { getTraceName(),
									proxyInfo.toString(), credInfo.toString() });
		}
	}

	/**
	 * Finds the first request matching host, port and realm, searching prompted credentials before
	 * store results. Since these are hash maps, the order is unspecified when several requests
	 * match.
	 */
	public void setSuccess(HttpAuthInfo httpAuthInfo, boolean status) {
		CredentialInfo credInfo = null;
		CredentialRequested requested = null;

		// find credentials asked for the request info
		Iterator itor = asked.keySet().iterator();
		while (credInfo == null && itor.hasNext()) {
			requested = (CredentialRequested) itor.next();

			if (requested.getHost().equals(httpAuthInfo.getHost())
					&& (requested.getPort() == httpAuthInfo.getPort())
					&& requested.getRealm().equals(httpAuthInfo.getRealm()))
				credInfo = (CredentialInfo) asked.get(requested);
		}

		if (credInfo == null) {
			itor = retrieved.keySet().iterator();
			while (credInfo == null && itor.hasNext()) {
				requested = (CredentialRequested) itor.next();

				if (requested.getHost().equals(httpAuthInfo.getHost())
						&& (requested.getPort() == httpAuthInfo.getPort())
						&& requested.getRealm().equals(httpAuthInfo.getRealm()))
					credInfo = (CredentialInfo) retrieved.get(requested);
			}
		}

		if (credInfo == null) {
			if (DownloadHandler.traceProxySettings.enabled) {
				DownloadHandler.traceProxySettings
						.println(
								"{0}: ERROR: success indicated for {1} but no credentials known", //$NON-NLS-1$
								getTraceName(), httpAuthInfo.toString());
				DownloadHandler.traceProxySettings
						.println(
								"... will not be able to reuse the cred info in next request for same proxy", //$NON-NLS-1$
								httpAuthInfo.toString());
			}
			return;
		}
		// Holds the matching request, since each loop stops at the first match.
		useNext.put(requested, credInfo);
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings
					.println(
							"{0}: success indicated for {0} will reuse {1}", //$NON-NLS-1$
							new String[] { getTraceName(),
									httpAuthInfo.toString(),
									credInfo.toString() });
		}
	}

	/**
	 * this resets asked count
	 * 
	 * @param authInfo
	 */
	public void resetAskedCount(AuthInfo authInfo) {
		// Only the most recent request can be reset; before any prompt this does nothing.
		if ((authInfo == null) || (lastCredentialRequested == null))
			return;

		if (authInfo instanceof HttpAuthInfo) {
			HttpAuthInfo httpAuthInfo = (HttpAuthInfo) authInfo;
			// HTTP authentication matches on host, scheme, realm and port. A proxy matches through
			// the request last served for it.
			if (authInfo.getHost().equals(lastCredentialRequested.getHost())
					&& httpAuthInfo.getScheme().equals(
							lastCredentialRequested.getScheme())
					&& httpAuthInfo.getRealm().equals(
							lastCredentialRequested.getRealm())
					&& (authInfo.getPort() == lastCredentialRequested.getPort()))
				askedCount = 0;
		} else if (authInfo instanceof ProxyInfo) {
			ProxyInfo proxyInfo = (ProxyInfo) authInfo;
			CredentialRequested requested = (CredentialRequested) providedForProxyInfo
					.get(proxyInfo);
			if (lastCredentialRequested.equals(requested))
				askedCount = 0;
		}
	}

	/**
	 * Reports the cancel flag only when authInfo identifies the most recent request; otherwise it
	 * returns false.
	 */
	public boolean isCancelled(AuthInfo authInfo) {
		if ((authInfo == null) || (lastCredentialRequested == null))
			return false;

		if (authInfo instanceof HttpAuthInfo) {
			HttpAuthInfo httpAuthInfo = (HttpAuthInfo) authInfo;
			if (authInfo.getHost().equals(lastCredentialRequested.getHost())
					&& httpAuthInfo.getScheme().equals(
							lastCredentialRequested.getScheme())
					&& httpAuthInfo.getRealm().equals(
							lastCredentialRequested.getRealm())
					&& (authInfo.getPort() == lastCredentialRequested.getPort()))
				return cancelled;
		} else if (authInfo instanceof ProxyInfo) {
			ProxyInfo proxyInfo = (ProxyInfo) authInfo;
			CredentialRequested requested = (CredentialRequested) providedForProxyInfo
					.get(proxyInfo);
			if (lastCredentialRequested.equals(requested))
				return cancelled;
		}
		return false;
	}
}
