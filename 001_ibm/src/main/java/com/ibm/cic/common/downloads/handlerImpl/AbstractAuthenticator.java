package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.downloads.CredentialTarget;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.HostInfo;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.downloads.RequestStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Answers the credential requests of the hosts that running requests registered: stored
 * credentials first (unless they just failed for that host), then, when allowed, the user
 * through the registered credential prompter. A canceled prompt is remembered per thread.
 */
public abstract class AbstractAuthenticator implements ICredentialValidator {

	/** The credentials for a request and how they were obtained (not OK: the user canceled). */
	public static class CredentialResult {
		private final IStatus status;
		private final CredentialInfo credentialInfo;

		public CredentialResult(IStatus status, CredentialInfo credentialInfo) {
			this.status = status;
			this.credentialInfo = credentialInfo;
		}

		public IStatus getStatus() {
			return status;
		}

		public CredentialInfo getCredentialInfo() {
			return credentialInfo;
		}
	}

	/** registered hosts and the number of running requests to each */
	private final Map hosts = new HashMap();
	private final Map lastResults = new HashMap();
	private final ThreadLocal canceledHosts = new ThreadLocal() {
		protected Object initialValue() {
			return new HashSet();
		}
	};
	private int askedCount = 0;

	protected abstract String getTraceName();

	public synchronized void addHostInfo(HostInfo hostInfo) {
		Integer count = (Integer) hosts.get(hostInfo);
		hosts.put(hostInfo, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
	}

	public synchronized void removeHostInfo(HostInfo hostInfo) {
		Integer count = (Integer) hosts.get(hostInfo);
		if (count == null)
			return;
		if (count.intValue() <= 1) {
			hosts.remove(hostInfo);
			lastResults.remove(hostInfo);
		} else {
			hosts.put(hostInfo, Integer.valueOf(count.intValue() - 1));
		}
	}

	/**
	 * The outcome of a request to the host; a success or a canceled prompt starts the prompt count
	 * again.
	 */
	public synchronized void setResult(HostInfo hostInfo, RequestStatus state) {
		lastResults.put(hostInfo, state);
		if (RequestStatus.SUCCEEDED.equals(state) || RequestStatus.ASK_CREDENTIAL_CANCELED.equals(state))
			askedCount = 0;
	}

	public boolean checkThreadCanceled(HostInfo hostInfo, boolean reset) {
		Set canceled = (Set) canceledHosts.get();
		boolean result = canceled.contains(hostInfo);
		if (reset)
			canceled.remove(hostInfo);
		return result;
	}

	public synchronized int getAskedCount() {
		return askedCount;
	}

	/**
	 * @return null when the host is not registered or no credentials are to be had
	 */
	public CredentialResult getCredentials(CredentialRequested requested, boolean allowUserPrompt) {
		HostInfo hostInfo = new HostInfo(requested.getHost(), requested.getPort());
		CredentialTarget target;
		try {
			target = new CredentialTarget(new URL(requested.getScheme() + "://" + requested.getLocation()), requested.getRealm(), requested.getScheme()); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			return null;
		}
		boolean failedBefore;
		synchronized (this) {
			if (!hosts.containsKey(hostInfo))
				return null;
			failedBefore = RequestStatus.EXCEPTION.equals(lastResults.get(hostInfo));
		}
		if (!failedBefore) {
			CredentialInfo stored = CredentialStore.INSTANCE.retrieveCredentials(target);
			if (stored != null && stored.isSomething()) {
				DownloadHandler.traceProxySettings.println("{0}: stored credentials for {1}", getTraceName(), target); //$NON-NLS-1$
				return new CredentialResult(Status.OK_STATUS, stored);
			}
		}
		ICredentialPrompter prompter = CredentialPrompter.INSTANCE.getPrompter();
		if (!allowUserPrompt || prompter == null) {
			DownloadHandler.traceProxySettings.println("{0}: no credentials for {1}", getTraceName(), target); //$NON-NLS-1$
			return null;
		}
		String message = CredentialPrompter.INSTANCE.createConnectMessage(requested.getLocation(), requested.getRealm(), false, getAskedCount() > 0);
		CredentialInfo[] ret = new CredentialInfo[1];
		IStatus status = prompter.askUserIdAndPassword(this, message, requested, CredentialInfo.NONE, ret);
		if (!status.isOK()) {
			((Set) canceledHosts.get()).add(hostInfo);
			return new CredentialResult(status, null);
		}
		synchronized (this) {
			askedCount++;
		}
		if (ret[0].isPersist())
			CredentialStore.INSTANCE.storeCredentials(target, ret[0]);
		return new CredentialResult(status, ret[0]);
	}

	public IStatus validate(CredentialInfo credentialInfo) {
		return Status.OK_STATUS;
	}
}
