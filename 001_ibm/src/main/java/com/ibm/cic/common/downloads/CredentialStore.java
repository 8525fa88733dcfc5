package com.ibm.cic.common.downloads;

import com.ibm.cic.common.logging.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * Handles saving and retrieving credentials. Wraps the platform plugin code.
 */
public class CredentialStore {

	private static final Logger log = Logger.getLogger(CredentialStore.class);
	public static final CredentialStore INSTANCE = new CredentialStore();
	
	/**
	 * private constructor
	 */
	private CredentialStore() {}

	/**
	 * The keyring entry that lists the targets stored through this class (the keyring itself
	 * cannot be enumerated): key and value are "url realm scheme" separated by newlines.
	 */
	private static final String INDEX_URL = "http://com.ibm.cic.common.core.CredentialStore"; //$NON-NLS-1$
	private static final String INDEX_REALM = "index"; //$NON-NLS-1$
	private static final String INDEX_SCHEME = ""; //$NON-NLS-1$

	/**
	 * While set, credentials are kept for this session only and the keyring is not written; when
	 * it is cleared, the credentials kept are written to the keyring.
	 */
	private boolean noWrite = false;
	private final Map sessionCredentials = new HashMap();

	/**
	 * Holders of credentials kept outside this store (e.g. logged-in connections): they are
	 * cleared with the store and count as saved credentials.
	 */
	public interface ICredentialStoreListener {
		void clearCachedCredentials();

		boolean isAnyCredentialSaved();
	}

	private final List listeners = new LinkedList();

	public synchronized void addCredentialStoreListener(ICredentialStoreListener listener) {
		listeners.add(listener);
	}

	public synchronized void setNoWrite(boolean noWrite) {
		this.noWrite = noWrite;
		if (!noWrite) {
			for (Iterator i = sessionCredentials.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				storeCredentials((CredentialTarget) e.getKey(), (CredentialInfo) e.getValue());
			}
			sessionCredentials.clear();
		}
	}

	private static URL indexUrl() {
		try {
			return new URL(INDEX_URL);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static String indexKey(CredentialTarget ct) {
		return ct.getUrl().toExternalForm() + '\n' + ct.getRealm() + '\n' + ct.getAuthScheme();
	}

	private static Map readIndex() {
		Map index = Platform.getAuthorizationInfo(indexUrl(), INDEX_REALM, INDEX_SCHEME);
		return index == null ? new HashMap() : new HashMap(index);
	}

	private static void writeIndex(Map index) throws CoreException {
		Platform.flushAuthorizationInfo(indexUrl(), INDEX_REALM, INDEX_SCHEME);
		if (!index.isEmpty())
			Platform.addAuthorizationInfo(indexUrl(), INDEX_REALM, INDEX_SCHEME, index);
	}

	/**
	 * True when credentials for the target are stored in the keyring. With a null target it only
	 * checks that the keyring can be read, and returns false.
	 */
	public synchronized boolean isCredentialInKeyring(CredentialTarget credTarget) {
		if (credTarget == null) {
			Platform.getAuthorizationInfo(indexUrl(), INDEX_REALM, INDEX_SCHEME);
			return false;
		}
		return Platform.getAuthorizationInfo(credTarget.getUrl(), credTarget.getRealm(), credTarget.getAuthScheme()) != null;
	}

	/**
	 * True when any credentials were stored through this class.
	 */
	public synchronized boolean isAnyCredentialSaved() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			if (((ICredentialStoreListener) i.next()).isAnyCredentialSaved())
				return true;
		}
		return !sessionCredentials.isEmpty() || !readIndex().isEmpty();
	}

	/**
	 * Removes every credential stored through this class.
	 */
	public synchronized void removeAllCredentials() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((ICredentialStoreListener) i.next()).clearCachedCredentials();
		}
		sessionCredentials.clear();
		Map index = readIndex();
		for (Iterator i = index.keySet().iterator(); i.hasNext();) {
			String[] parts = ((String) i.next()).split("\n", -1); //$NON-NLS-1$
			try {
				if (parts.length == 3)
					Platform.flushAuthorizationInfo(new URL(parts[0]), parts[1], parts[2]);
			} catch (MalformedURLException e) {
				log.error(e);
			} catch (CoreException e) {
				log.status(e.getStatus());
			}
		}
		try {
			writeIndex(new HashMap());
		} catch (CoreException e) {
			log.status(e.getStatus());
		}
	}

	
	/**
	 * retrieve the credentials for the given target
	 * returns CredentialInfo.NONE if info not found in store  
	 * @param credTarget - the target to retrieve credentials for
	 * @return CredentialInfo
	 */
	public synchronized CredentialInfo retrieveCredentials(CredentialTarget credTarget) {
		if (sessionCredentials.containsKey(credTarget))
			return (CredentialInfo) sessionCredentials.get(credTarget);
		// Platform.getAuthorizationInfo returns null when nothing is stored for this url, realm
		// and scheme triple, so callers never receive null here.
		Map platformInfo = Platform.getAuthorizationInfo(credTarget.getUrl(), credTarget.getRealm(), credTarget.getAuthScheme());
		if (platformInfo == null) {
			return CredentialInfo.NONE;
		}
		CredentialInfo credentialInfo = new CredentialInfo(platformInfo);
		return credentialInfo;
	}
	
	/**
	 * saves the given credentials for the given target.
	 * @param credTarget - target keyed on for credentials
	 * @param credentials - the credentials to store
	 * @return boolean - true if they were successfully saved, otherwise false
	 */
	public synchronized boolean storeCredentials(CredentialTarget credTarget, CredentialInfo credentials) {
		if (noWrite) {
			sessionCredentials.put(credTarget, credentials);
			return true;
		}
		
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings.println("CredentialStore: saving credentials ''{0}'' for ''{1}''", credentials.toString(), credTarget.toString());
		}
		
		try {
			// The same url, realm and auth scheme triple used for retrieval must be passed here,
			// or later lookups will not find these credentials.
			Platform.addAuthorizationInfo(credTarget.getUrl(), credTarget.getRealm(), credTarget.getAuthScheme(), credentials.getInfoMap());
			Map index = readIndex();
			index.put(indexKey(credTarget), indexKey(credTarget));
			writeIndex(index);
			return true;
		} catch (CoreException e) {
			// Failure is logged and reported as false rather than thrown, so callers must check
			// the return value.
			log.status(e.getStatus());
		}
		return false;
	}
	
	/**
	 * removes any stored credentials for the given target.
	 * @param credTarget - target to remove credentials for
	 * @return boolean - true if they were successfully removed, otherwise false
	 */
	public synchronized boolean removeCredentials(CredentialTarget credTarget) {
		if (sessionCredentials.remove(credTarget) != null && noWrite)
			return true;
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings.println("CredentialStore: removing credentials for ''{0}''", credTarget.toString());
		}

		try {
			// Removal is keyed on the same triple as storage; a failure is logged and reported as
			// false.
			Platform.flushAuthorizationInfo(credTarget.getUrl(), credTarget.getRealm(), credTarget.getAuthScheme());
			Map index = readIndex();
			if (index.remove(indexKey(credTarget)) != null)
				writeIndex(index);
			return true;
		} catch (CoreException e) {
			log.status(e.getStatus());
		}
		return false;
	}

}
