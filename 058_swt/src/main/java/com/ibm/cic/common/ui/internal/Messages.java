/*
 * Holds the translated user interface strings of this package as static fields, which are filled
 * from a resource bundle when the class is first loaded. Other classes read the fields directly,
 * and strings with placeholders such as {0} are filled in with NLS.bind.
 */
package com.ibm.cic.common.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files, which NLS resolves to messages.properties in this package
	 * plus locale variants of it, so moving or renaming that file must change this string.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.ui.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle; a field with no matching key is given a
	 * missing-message text instead of a translation.
	 */
	public static String WizardProgressLabel_AccessibilityHelp;
	public static String LicensePart_English;
	public static String LicensePage_Title;
	public static String LicensePart_Accept;
	public static String LicensePart_Decline;
	public static String LicensePart_Print;
	public static String AboutDialog_Title;
	public static String AboutDialog_Version;
	public static String AboutDialog_InternalVersion;
	public static String AboutDialog_Architecture;
	public static String AboutDialog_Features;
	public static String RepositoryTable_Add;
	public static String RepositoryTable_AddTitle;
	public static String RepositoryTable_AddMessage;
	public static String RepositoryTable_Empty;
	public static String RepositoryTable_Exists;
	public static String RepositoryTable_Remove;
	public static String RepositoryTable_MoveUp;
	public static String RepositoryTable_MoveDown;
	public static String PropertyTable_Name;
	public static String PropertyTable_Value;
	public static String PropertyTable_Add;
	public static String PropertyTable_Remove;
	public static String PropertyTable_NewName;
	public static String InsertDiskDialog_Title;
	public static String InsertDiskDialog_Message;
	public static String InsertDiskDialog_Location;
	public static String UserPasswordDialog_Title;
	public static String UserPasswordDialog_User;
	public static String UserPasswordDialog_Password;
	public static String UserPasswordDialog_Save;
	public static String RepositoryPathResolver_EmptyLocation;
	public static String RepositoryPathResolver_CannotOpen;
	public static String RepositoryPathResolver_NotWritable;
	public static String RepositoryPathResolver_AlreadyListed;
	public static String ProductDetails_Name;
	public static String ProductDetails_Id;
	public static String ProductDetails_Version;
	public static String ProductDetails_Vendor;
	public static String ProductDetails_Description;
	public static String ProductDetails_Location;

	static {
		// Runs once when the class loads, before any field can be read, so every field is set by
		// the time another class uses it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
