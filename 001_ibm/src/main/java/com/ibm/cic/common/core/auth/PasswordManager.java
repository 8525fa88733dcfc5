package com.ibm.cic.common.core.auth;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps track of the password that protects the secure storage: the default one or a master
 * password of the user, and where the next change of it may go.
 */
public class PasswordManager {

	public static final PasswordManager INSTANCE = new PasswordManager();

	private static final String NODE = "com.ibm.cic.common.core.auth"; //$NON-NLS-1$
	private static final String DEFAULT_PASSWORD_USED = "defaultPasswordUsed"; //$NON-NLS-1$
	/** An entry that only a decrypted read can get, so reading it asks for the password. */
	private static final String PROBE = "passwordProbe"; //$NON-NLS-1$

	private PasswordChangeDirection changeDirection = PasswordChangeDirection.TO_ANY;
	private boolean passwordDialogCanceled;

	private PasswordManager() {
	}

	private static ISecurePreferences getNode() {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		return root == null ? null : root.node(NODE);
	}

	/**
	 * True when the storage uses the default password (also when nothing was saved yet).
	 */
	public boolean loadPasswordUsage() throws StorageException {
		ISecurePreferences node = getNode();
		return node == null || node.getBoolean(DEFAULT_PASSWORD_USED, true);
	}

	/**
	 * Saves the usage the change direction gives: the default password after TO_DEFAULT, a master
	 * password after TO_ANY.
	 */
	public void savePasswordUsage() throws StorageException {
		ISecurePreferences node = getNode();
		if (node == null)
			return;
		node.putBoolean(DEFAULT_PASSWORD_USED, changeDirection == PasswordChangeDirection.TO_DEFAULT, false);
		try {
			node.flush();
		} catch (IOException e) {
			throw new StorageException(StorageException.INTERNAL_ERROR, e);
		}
	}

	public void setChangeDirection(PasswordChangeDirection direction) {
		changeDirection = direction;
	}

	public PasswordChangeDirection getChangeDirection() {
		return changeDirection;
	}

	/**
	 * True when the master password is read from a file (-eclipse.password).
	 */
	public boolean isPasswordFromFile() {
		return AuthorizationInfo.getPlatformArgument("-eclipse.password") != null; //$NON-NLS-1$
	}

	/**
	 * Makes the storage ask for its password now, by writing and reading back an encrypted entry
	 * under node.
	 * @return false when the password was not given
	 */
	public boolean triggerPasswordPrompt(ISecurePreferences node) {
		passwordDialogCanceled = false;
		if (node == null)
			return false;
		try {
			ISecurePreferences probe = node.node(NODE);
			probe.put(PROBE, PROBE, true);
			return PROBE.equals(probe.get(PROBE, null));
		} catch (StorageException e) {
			passwordDialogCanceled = e.getErrorCode() == StorageException.NO_PASSWORD;
			return false;
		}
	}

	public boolean isPasswordDialogCanceled() {
		return passwordDialogCanceled;
	}
}
