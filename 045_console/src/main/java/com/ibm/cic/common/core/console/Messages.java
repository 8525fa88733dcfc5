/*
 * Holds the console's translatable user-facing strings as public static fields that Eclipse NLS
 * fills in when the class is first initialized. The static block at the end binds each field, by
 * its exact name, to the key of the same name in the messages properties bundle. Other console
 * code, such as the dialog button labels, just reads the fields. Renaming a field without renaming
 * its key breaks that binding.
 */
package com.ibm.cic.common.core.console;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}

	/**
	 * Each field name doubles as its property key, so a new string needs both a field here and a
	 * matching entry in the bundle file.
	 */
	public static String AConManager_InvalidEntry;

	public static String ConInsertDiskPage_continueWithDiskAtLocation;
	public static String ConInsertDiskPage_enterNewLocatioForDiskOrAlternativeRepo;
	public static String ConInsertDiskPage_enterNewLocation;
	public static String ConInsertDiskPage_enterNewLocationBreadCrumb;
	public static String ConInsertDiskPage_locationInfo;
	public static String ConInsertDiskPage_titleInsertDisk;

	public static String ConIOSimple_InsufficientInputErrorStatus;

	public static String ConPasswordProvider_Prompt;
	public static String ConPasswordProvider_NewPrompt;

	// credentials prompt page strings
	public static String PagePrompt_Domain_Prompt;
	public static String PagePrompt_Domain_Skip;
	public static String PagePrompt_Domain_Reenter;

	public static String PagePrompt_Pwd_Connect;
	public static String PagePrompt_Pwd_ConnectWithDefault;
	public static String PagePrompt_Pwd_CredentialPrompt;
	public static String PagePrompt_Pwd_Header;
	public static String PagePrompt_Pwd_Prompt;
	public static String PagePrompt_Pwd_Save;
	public static String PagePrompt_Pwd_SaveWarning;
	public static String PagePrompt_Pwd_Skip;

	public static String PagePrompt_Username_Reenter;
	public static String PagePrompt_Username;

	public static String ViewXML_ErrorParsing;

	public static String WizardPage_Cancel;
	public static String WizardPage_Next;
	public static String WizardPage_Back;

	// Pages - Exit
	public static String PageExit_Header;

	/** Single word: Error */
	public static String General_Error;
	/** Single word: Information */
	public static String General_Info;
	/** Single word: OK */
	public static String General_Ok;
	/** Single word: Warning */
	public static String General_Warning;
	/** Single word: Cancel */
	public static String General_Cancel;
	/** Single word: Yes */
	public static String General_Yes;
	/** Single word: No */
	public static String General_No;
	/** Single word: Select */
	public static String General_Select;

	/** Single word: OK */
	public static String General_Dlg_Ok;
	/** Single word: Cancel */
	public static String General_Dlg_Cancel;

	/** Label: Offering(s), Version(s) */
	public static String General_Label_OfferingVersions;

	public static String PageUnexpectedException_Header;

	public static String ConStatusMessageDialog_reasonLabel;
	public static String ConStatusMessageDialog_detailsLabel;
	public static String ConStatusMessageDialog_showDetails;
	public static String ConStatusMessageDialog_hideDetails;

	public static String ConViewStatus_ViewDetais;

	/**
	 * Base name of the properties bundle that NLS reads. The static block below runs once, on
	 * first access to any field, so every field is populated before any caller reads it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.console.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
