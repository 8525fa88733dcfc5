/*
 * Holds user-interface texts in public static String fields that the static initializer fills from
 * the messages properties bundle when the class is first loaded; callers just read the fields.
 */
package com.ibm.cic.common.core.sharedUI;

import org.eclipse.osgi.util.NLS;

/**
 * Strings shared by the user interfaces.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, looked up through the class loader of Messages; it must follow the
	 * package and the properties file if either moves.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.sharedUI.messages"; //$NON-NLS-1$

	/**
	 * NLS matches each field to the bundle key of the same name, so renaming a field without its
	 * key leaves the field without its text.
	 */
	public static String AddRepositoryDialog_RepInfo;
	public static String AddRepositoryDialog_RepWarning;
	public static String AddRepositoryDialog_addRepFailed_confirmMsg;
	public static String AddRepositoryDialog_addRepFailed_msg;
	public static String AddRepositoryDialog_addRepFailed_title;
	public static String AddRepositoryDialog_error;
	public static String AddRepositoryDialog_passportAdvantagedRepositoryUsedMsg;
	public static String ChangePasswordWizardDialog_errorSavingExtraData;
	public static String ClearCredentialDlgMsg;
	public static String DialogTitle_Cancel;
	public static String DialogTitle_Error;
	public static String DialogTitle_Info;
	public static String DialogTitle_OK;
	public static String DialogTitle_Warning;
	public static String ProgressDialog_Checking_Repositories;
	public static String ProxyPreferencePage_PortField_OutOfRangeError;
	public static String ProxyPreferencePage_description;
	public static String StoragePreferencePage_NormalDescription;
	public static String StoragePreferencePage_ResetExplanationLabel;
	public static String StoragePreferencePage_StorageDeletedMessage;
	public static String StoragePreferencePage_UseMasterExplanationLabel;
	public static String StoragePreferencePage_buttonResetLabel;
	public static String StoragePreferencePage_passwordFileIsUsedDescription;
	public static String StoragePreferencePage_resetConfirmationQuestion;
	public static String StoragePreferencePage_resetConfirmationTitle;
	public static String StoragePreferencePage_storageDeletedTitle;
	public static String TestConnectionResultDlg_notConnected;
	public static String changePasswordWizardTitle;
	public static String wizardDecodeWarning;
	public static String wizardSwitchError;

	static {
		// Runs once, at class initialization, so every field holds its text before any caller
		// reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private: the class only carries static fields.
	 */
	private Messages() {
	}
}
