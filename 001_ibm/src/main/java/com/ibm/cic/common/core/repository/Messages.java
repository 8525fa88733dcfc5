/*
 * Holds the translatable message texts of the repository package as static String fields, each
 * filled from the properties bundle named BUNDLE_NAME by matching its key to the field's name.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.repository.messages"; //$NON-NLS-1$

	public static String RepositoryStatus_Cant_Access_Repository;
	public static String RepositoryStatus_Cant_Add_Existing_Repository;
	public static String RepositoryStatus_Cant_Add_Repository_At;
	public static String RepositoryStatus_Cant_Create_Repository;
	public static String RepositoryStatus_Content_Element_Cant_Be_Added;
	public static String RepositoryStatus_Content_Element_Cant_Be_Saved;
	public static String RepositoryStatus_Content_Element_Not_From_Repository;
	public static String RepositoryStatus_Repository_Is_Not_Writable;
	public static String RepositoryStatus_Repository_Location_Is_Not_Provided;
	public static String RepositoryStatus_Specific_Status;
	public static String RepositoryStatus_Unsupported_Layout_Policy;
	public static String RepositoryStatus_Unsupported_Layout_Policy_Version;
	public static String RepositoryStatus_Unsupported_Repository_Type;
	public static String SliceUtils_Platform_Not_Supported;
	public static String RepositoryStatus_Unsupported_Repository_Type_Version;

	static {
		// Runs once when the class loads, so every field is set before first use; a field whose
		// key is missing from the bundle gets a placeholder text from NLS.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so no instance is made.
	 */
	private Messages() {
	}
}
