/*
 * Supplies localized message texts for the XML parser, file utilities, zip handling, file name
 * checks and shared file locks. When the class is first loaded, NLS.initializeMessages fills each
 * public static String field from the bundle named by BUNDLE_NAME, matching field names to keys.
 * Callers then read the fields directly, often through NLS.bind.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this base name to a messages properties file in this package, picking a
	 * locale-specific variant when one exists.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.utils.messages"; //$NON-NLS-1$

	/**
	 * A field's name must equal its key in the bundle, or NLS cannot assign it a text.
	 */
	public static String XMLParser_no_sax_parser;

	public static String XMLParser_unexpected_character_data;

	public static String XMLParser_unexpected_element;

	public static String XMLParser_unexpected_attribute;

	public static String XMLParser_missing_required_attribute;

	public static String XMLParser_illegal_value_for_attribute;

	public static String XMLParser_error_at_line;

	public static String XMLParser_error_at_line_column;

	public static String XMLParser_error_at_name_line;

	public static String XMLParser_error_at_name_line_column;

	public static String XMLParser_element_not_allowed;

	public static String FileUtil_destination_directory_does_not_exist;

	public static String FileUtil_destination_directory_cant_write;

	public static String FileUtil_renameTo_failed;

	public static String FileUtil_failed_to_delete;
	
	public static String FileUtil_failed_to_delete_directory;
	
	public static String Util_Invalid_Zip_File_Format;

	public static String Util_Error_Unzipping;

	public static String FileName_IllegalCharacterWin32;

	public static String FileName_IllegalCharacterLinux;

	public static String FileName_InvalidUncPath;

	public static String FileName_InvalidLocalPath;

	public static String FileName_IllegalNameWin32;

	public static String FileName_WhitespacesEntered;

	public static String FileName_DotDotInvalid;

	public static String FileName_ZeroPathLength;

	public static String FileName_MaxPathLength;

	public static String SharedFileLock_could_not_acquire_lock;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
