/*
 * Exposes the password-storage choice as two booleans read from PasswordManager's stored usage
 * flag, and pushes a matching change direction back to PasswordManager. Nothing goes through the
 * preference handlers: the page reports itself as not editable, and restoring defaults does
 * nothing.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.common.core.auth.PasswordChangeDirection;
import com.ibm.cic.common.core.auth.PasswordManager;

import org.eclipse.equinox.security.storage.StorageException;

public class ConDataCtxtPrefsStorage extends ConDataCtxtPrefsBase {

	
	public boolean isUseDefaultPassword() {
		boolean defaultPasswordUsed = false;
		try {
			// A true usage flag means the default password is in use; if the flag cannot be read,
			// the result stays false.
			defaultPasswordUsed = PasswordManager.INSTANCE.loadPasswordUsage();
		} catch (StorageException e) {
		}
		return defaultPasswordUsed;
	}
	
	public boolean isUseMasterPassword() {
		boolean useMasterPassword = false;
		try {
			useMasterPassword = !PasswordManager.INSTANCE.loadPasswordUsage();
		} catch (StorageException e) {
			// On a read failure the answer is master password, so the two getters still give
			// opposite answers.
			useMasterPassword = true;
		}
		return useMasterPassword;
	}
	


	
	ConDataCtxtPrefsStorage(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);
	}
	@Override
	public boolean isPreferenceEditable() {
		return false;
	}
	@Override
	public void restoreDefaults() {
	}

	public void updatePasswordChangeDirection() {
		updatePasswordChangeDirection(isUseMasterPassword());
	}

	public void updatePasswordChangeDirection(boolean proposedUseMasterPassword) {	
			// Master password proposed gives TO_ANY; otherwise TO_DEFAULT.
			if (proposedUseMasterPassword) {				 					
				PasswordManager.INSTANCE.setChangeDirection(PasswordChangeDirection.TO_ANY);				
			}
			else {				
				PasswordManager.INSTANCE.setChangeDirection(PasswordChangeDirection.TO_DEFAULT);
			}
	}


	
}
