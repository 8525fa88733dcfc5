package com.ibm.cic.common.downloads;

import com.ibm.cic.common.logging.Logger;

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
	 * retrieve the credentials for the given target
	 * returns CredentialInfo.NONE if info not found in store  
	 * @param credTarget - the target to retrieve credentials for
	 * @return CredentialInfo
	 */
	public CredentialInfo retrieveCredentials(CredentialTarget credTarget) {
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
	public boolean storeCredentials(CredentialTarget credTarget, CredentialInfo credentials) {
		
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings.println("CredentialStore: saving credentials ''{0}'' for ''{1}''", credentials.toString(), credTarget.toString());
		}
		
		try {
			// The same url, realm and auth scheme triple used for retrieval must be passed here,
			// or later lookups will not find these credentials.
			Platform.addAuthorizationInfo(credTarget.getUrl(), credTarget.getRealm(), credTarget.getAuthScheme(), credentials.getInfoMap());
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
	public boolean removeCredentials(CredentialTarget credTarget) {
		if (DownloadHandler.traceProxySettings.enabled) {
			DownloadHandler.traceProxySettings.println("CredentialStore: removing credentials for ''{0}''", credTarget.toString());
		}

		try {
			// Removal is keyed on the same triple as storage; a failure is logged and reported as
			// false.
			Platform.flushAuthorizationInfo(credTarget.getUrl(), credTarget.getRealm(), credTarget.getAuthScheme());
			return true;
		} catch (CoreException e) {
			log.status(e.getStatus());
		}
		return false;
	}

}
