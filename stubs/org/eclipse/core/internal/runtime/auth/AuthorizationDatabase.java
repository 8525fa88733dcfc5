/*
 * Stand-in for the keyring of org.eclipse.core.runtime.compatibility.auth, the fragment of the
 * Eclipse runtime that serves Platform.addAuthorizationInfo, getAuthorizationInfo and
 * flushAuthorizationInfo; no registry serves it for this Eclipse release. The runtime's
 * AuthorizationHandler creates it by reflection with the keyring file (-keyring, else .keyring in
 * the configuration area) and the password (-password), and calls the members below. The entries
 * are kept encrypted in an Equinox secure storage at the keyring file, each one the serialized
 * info map under its server URL, realm and scheme.
 */
package org.eclipse.core.internal.runtime.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.equinox.security.storage.provider.IProviderHints;

public class AuthorizationDatabase {

	private final ISecurePreferences root;

	/**
	 * @param filename the keyring file
	 * @param password the keyring's password; none gives the empty one
	 */
	public AuthorizationDatabase(String filename, String password) throws CoreException {
		Map options = new HashMap();
		options.put(IProviderHints.DEFAULT_PASSWORD, new PBEKeySpec((password == null ? "" : password).toCharArray())); //$NON-NLS-1$
		options.put(IProviderHints.PROMPT_USER, Boolean.FALSE);
		try {
			File file = new File(filename);
			file.getAbsoluteFile().getParentFile().mkdirs();
			root = SecurePreferencesFactory.open(file.toURI().toURL(), options);
		} catch (IOException e) {
			throw error(e);
		}
		if (root == null)
			throw error(null);
	}

	private static CoreException error(Exception e) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.runtime", 0, e == null ? "keyring" : e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String key(URL serverUrl, String realm, String authScheme) {
		return EncodingUtils.encodeSlashes(serverUrl.toExternalForm() + ' ' + realm + ' ' + authScheme);
	}

	public void addAuthorizationInfo(URL serverUrl, String realm, String authScheme, Map info) throws CoreException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new HashMap(info));
			out.close();
			root.putByteArray(key(serverUrl, realm, authScheme), bytes.toByteArray(), true);
		} catch (IOException e) {
			throw error(e);
		} catch (StorageException e) {
			throw error(e);
		}
	}

	/**
	 * @return the info map stored, or null when there is none
	 */
	public Map getAuthorizationInfo(URL serverUrl, String realm, String authScheme) throws CoreException {
		try {
			byte[] bytes = root.getByteArray(key(serverUrl, realm, authScheme), null);
			if (bytes == null)
				return null;
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return (Map) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw error(e);
		} catch (ClassNotFoundException e) {
			throw error(e);
		} catch (StorageException e) {
			throw error(e);
		}
	}

	public void flushAuthorizationInfo(URL serverUrl, String realm, String authScheme) {
		root.remove(key(serverUrl, realm, authScheme));
	}

	/**
	 * Writes the keyring file.
	 */
	public void save() throws CoreException {
		try {
			root.flush();
		} catch (IOException e) {
			throw error(e);
		}
	}
}
