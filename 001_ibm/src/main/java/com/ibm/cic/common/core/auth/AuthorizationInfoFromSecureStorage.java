package com.ibm.cic.common.core.auth;

import java.io.File;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;

/**
 * Credentials kept in the Equinox secure storage.
 */
public class AuthorizationInfoFromSecureStorage {

	/**
	 * The storage file: the one given with -eclipse.keyring, else the default one of the
	 * Equinox secure storage in the user's home.
	 */
	public static File getStorageFile() {
		String file = AuthorizationInfo.getPlatformArgument("-eclipse.keyring"); //$NON-NLS-1$
		if (file != null && file.length() > 0)
			return new File(file);
		return new File(new File(new File(System.getProperty("user.home"), ".eclipse"), "org.eclipse.equinox.security"), "secure_storage"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Removes every saved credential and the storage file.
	 */
	public static void deleteStorage() {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		if (root != null) {
			String[] children = root.childrenNames();
			for (int i = 0; i < children.length; i++)
				root.node(children[i]).removeNode();
			root.clear();
		}
		File file = getStorageFile();
		if (file.exists())
			file.delete();
	}
}
