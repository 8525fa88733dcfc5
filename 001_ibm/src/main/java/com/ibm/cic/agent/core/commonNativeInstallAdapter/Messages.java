/*
 * Holds this package's localized message texts as public static String fields. When the class
 * initializes, NLS.initializeMessages fills each field from the resource bundle, matching keys to
 * field names. Callers pass the fields to NLS.bind to fill in placeholders.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle whose keys must match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.commonNativeInstallAdapter.messages";//$NON-NLS-1$
	
	
	/**
	 * Each field stays null until the static initializer runs; patterns used with NLS.bind carry
	 * placeholders, as missing_class does for a class name and a unit id.
	 */
	public static String malformed_URL;
	public static String error_backing_up;
	public static String error_executing;
	
	public static String missing_class;
	public static String missing_class_constructor;
	public static String missing_method;
	
	public static String missing_extension_point;
	public static String single_extension_expected;
	public static String single_extension_element_expected;
	public static String class_for_extension_point_does_not_implement;
	public static String failed_to_create_executable_extension;
	
	public static String backing_up;
	public static String unzipping;
	public static String failed_to_download_artifact;
	public static String restoring;
	
	public static String chmod_error_command_not_found;
	public static String fileutils_pattern_not_allowed;
	public static String fileutils_file_exists;
	public static String fileutils_file_not_found;
	public static String fileutils_file_not_found_general;
	public static String fileutils_io_error_general;
	
	public static String supplementary_log_close;

	public static String custom_op_execution_timing;
	public static String custom_op_execution_timing_estimated;	


	public static String RecordFiles_Failed_To_Delete;
	public static String RecordFiles_Overwriting;
	public static String RecordFiles_Deleting_Files_From;	
	
	public static String ICommonNativeInstallAdapter_Error_Uninstalling_Unit;
	public static String ICommonNativeInstallAdapter_Error_Installing_Unit;
	public static String ZipInstallOperation_Error_Extracting;	
	public static String ZipInstallOperation_Error_File_Exists;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, thisClass());
	}

	/**
	 * Caches the Class object after the first lookup.
	 */
	static Class thisClass;

	/**
	 * Loads this class by its literal name and stores the result in thisClass for later calls.
	 */
	private static Class thisClass() {
		if (thisClass == null) {
			try {
				thisClass = Class
						.forName("com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages");//$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// Converted to an unchecked error because a static initializer cannot throw a
				// checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return thisClass;
	}


}
