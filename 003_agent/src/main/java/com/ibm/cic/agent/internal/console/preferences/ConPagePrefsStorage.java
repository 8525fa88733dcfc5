/*
 * Builds the console preference page for secure storage. It offers turning the master password on
 * or off, changing it, and deleting stored credentials. When the password comes from a file, init
 * adds only an explanatory text. The list views are still built in that case but never shown.
 * present refills the checkbox and options from ConDataCtxtPrefsStorage on each display. Both
 * password actions set the intended direction in the context, then call changePassword. That runs
 * prompt, decrypt, password switch, re-encrypt and a usage save, in that order, and stops early on
 * refusal or failure.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsStorage;
import com.ibm.cic.common.core.auth.AuthorizationInfoFromSecureStorage;
import com.ibm.cic.common.core.auth.PasswordManager;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.dialogs.ConMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.equinox.internal.security.storage.friends.ReEncrypter;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class ConPagePrefsStorage extends ConPagePrefsBase {

	/**
	 * Created once in the constructor and cleared before each fill, so re-entering the page does
	 * not stack entries.
	 */
	private final ConViewListNumbered mainList;
	private ConDataCtxtPrefsStorage m_dataCtxtStorage;

	private final ConViewList secureStorageOptions;

	public ConPagePrefsStorage(IConManager a_conManager) {
		super(a_conManager);

		mainList = new ConViewListNumbered(null, //
				true, 1);

		secureStorageOptions = new ConViewList(Messages.General_Options, //
				true);
	}

	@Override
	protected void displayNonEditablePreferencesInfo() {
		//no-op
	}
	@Override
	public void init() {
		setHeaderView(Messages.ConPagePrefsStorage_SecureStorage);

		boolean passwordFromFile = PasswordManager.INSTANCE.isPasswordFromFile();
		// The master password list and options are shown only when the password is not read from a
		// file.
		if (!passwordFromFile) {

			addView(new ConViewText(com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_NormalDescription));
			addView(new ConViewText("")); //$NON-NLS-1$
			mainList.clearList();
			addView(mainList);
			addView(new ConViewText(com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_UseMasterExplanationLabel));
			addView(new ConViewText("")); //$NON-NLS-1$

			// Shows the absolute path of the secure storage file the credentials are kept in.
			ConViewText storageLocation = new ConViewText(NLS.bind(Messages.ConPagePrefsStorage_StorageLocationLabel, AuthorizationInfoFromSecureStorage.getStorageFile().getAbsolutePath()));

			addView(storageLocation);
			addView(new ConViewText("")); //$NON-NLS-1$
			secureStorageOptions.clearList();
			addView(secureStorageOptions);

			addView(new ConViewText(com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_ResetExplanationLabel));
			addView(new ConViewText("")); //$NON-NLS-1$
		} else {

			addView(new ConViewText(com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_passwordFileIsUsedDescription));
			addView(new ConViewText("")); //$NON-NLS-1$
		}
		super.init();
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		m_dataCtxtStorage = conManager().getDataContext(ConDataCtxtPrefsStorage.class);
		return m_dataCtxtStorage;
	}

	@Override
	public void present(OutputFormatter a_output) {
		// The checkbox is filled only in the non-file case, with its state taken from the context.
		if (!PasswordManager.INSTANCE.isPasswordFromFile()) {
			mainList.clearList();
			mainList.addEntry(Messages.ConPagePrefsStorage_UseMasterPasswordLabel, //
					new ConActUseMasterPassword(), //
					m_dataCtxtStorage.isUseMasterPassword());
		}

		m_dataCtxtStorage.updatePasswordChangeDirection();
		secureStorageOptions.clearList();
		// Change password under key C is offered only while a master password is in use; delete
		// under key D is always added.
		if (m_dataCtxtStorage.isUseMasterPassword()) {
			secureStorageOptions.addEntry( //
					Messages.ConPagePrefsStorage_buttonChangePasswordLabel, //
					"C", //$NON-NLS-1$
					new ConActChangeMasterPassword());
		}

		secureStorageOptions.addEntry( //
				com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_buttonResetLabel, //
				"D", //$NON-NLS-1$
				new ConActDeleteCredentials());
		super.present(a_output);
	}

	/**
	 * Returns false if the prompt is refused, if decryption fails and the question is confirmed,
	 * or if switching fails. It returns true otherwise, even when saving usage throws, after
	 * showing that error. Both callers ignore the result.
	 */
	private boolean changePassword(IConManager manager) {
		ISecurePreferences startNode = SecurePreferencesFactory.getDefault();
		if (!PasswordManager.INSTANCE.triggerPasswordPrompt(startNode)) {
			return false;
		}
		// The re-encrypter covers the default secure preferences tree for the given module id.
		ReEncrypter reEncrypter = new ReEncrypter(startNode, "com.ibm.cic.security.storage.capilanopasswordprovider"); //$NON-NLS-1$
		if (!reEncrypter.decrypt()) {
			// Confirming the decode warning abandons the change; declining goes on without the
			// data that could not be decrypted.
			if (ConMessageDialog.openQuestion(manager, com.ibm.cic.common.core.sharedUI.Messages.changePasswordWizardTitle, com.ibm.cic.common.core.sharedUI.Messages.wizardDecodeWarning))
				return false;
		}
		if (!reEncrypter.switchToNewPassword()) {
			// No error is shown when the failure came from the user cancelling the password
			// dialog.
			if (!PasswordManager.INSTANCE.isPasswordDialogCanceled()) {
				ConMessageDialog.openError(manager, com.ibm.cic.common.core.sharedUI.Messages.changePasswordWizardTitle, com.ibm.cic.common.core.sharedUI.Messages.wizardSwitchError);
			}
			return false;
		}
		reEncrypter.encrypt();
		try {
			PasswordManager.INSTANCE.savePasswordUsage();
		} catch (StorageException e) {
			ConMessageDialog.openError(manager, com.ibm.cic.common.core.sharedUI.Messages.changePasswordWizardTitle, NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.ChangePasswordWizardDialog_errorSavingExtraData, e.getMessage()));
		}
		return true;
	}

	class ConActUseMasterPassword extends AConActionEntry<ConViewListEntry> {

		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsStorage context = a_conManager.getDataContext(ConDataCtxtPrefsStorage.class);

			// The proposed state is the inverse of the current one; for example, with no master
			// password in use, true is passed as the new direction.
			boolean proposedUseMasterPassword = !context.isUseMasterPassword();
			context.updatePasswordChangeDirection(proposedUseMasterPassword);
			changePassword(a_conManager);
			super.run(a_conManager);
		}
	}

	class ConActChangeMasterPassword extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsStorage context = a_conManager.getDataContext(ConDataCtxtPrefsStorage.class);
			// Always proposes a master password, because this option appears only while one is in
			// use.
			context.updatePasswordChangeDirection(true); // suggest using master password
			changePassword(a_conManager);
			super.run(a_conManager);
		}
	}
	static class ConActDeleteCredentials extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			// Storage is deleted only after confirmation, and base run() is called whether or not
			// it was deleted.
			if (ConMessageDialog.openQuestion(a_conManager, //
					com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_resetConfirmationTitle, //
					com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_resetConfirmationQuestion)) {
				AuthorizationInfoFromSecureStorage.deleteStorage();
				ConMessageDialog.openInformation(a_conManager, //
						com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_storageDeletedTitle, //
						com.ibm.cic.common.core.sharedUI.Messages.StoragePreferencePage_StorageDeletedMessage);
			}
			super.run(a_conManager);
		}
	}
}
