/*
 * Loads localized message text for the pak core from a resource bundle into public static String
 * fields of a single class. The fields start out null and get their text when the class is first
 * initialized, through the static block at the end that calls Eclipse NLS. Callers read a field
 * directly, usually as a message template for NLS formatting.
 */
package com.ibm.ws.pak.internal;

import org.eclipse.osgi.util.NLS;

public class PakCoreMessages extends NLS {

    /**
     * Base name of the properties bundle that NLS resolves, with locale variants, against this
     * class's loader. It equals this class's qualified name, so the properties file lives in the
     * same package directory.
     */
    private static final String BUNDLE_NAME = "com.ibm.ws.pak.internal.PakCoreMessages"; //$NON-NLS-1$ 
    
    /**
     * NLS fills each field from the bundle entry whose key matches the field name exactly, so
     * renaming a field without its key leaves it without its text.
     */
    public static String PAK_CORE_LOG_INVALID_LOG;
    public static String PAK_CORE_LOG_ERROR_TITLE;
    public static String PAK_CORE_LOG_ERROR_MESSAGE;
    public static String PAK_CORE_LOG_ERROR_CAUSE;
    public static String PAK_CORE_LOG_WARN_TITLE;
    public static String PAK_CORE_LOG_INFO_TITLE;
    public static String PAK_CORE_LOG_DEBUG_TITLE;
    public static String PAK_CORE_LOG_LOG_TITLE;
    public static String PAK_CORE_LOG_DEBUGEXIT_EXIT;
    public static String PAK_CORE_LOG_DEBUGENTRY_ENTRY;
    public static String PAK_CORE_LOG_DEBUGENTRY_RETURN;
    
    public static String PAK_CORE_S_APPLY_MODE_PROGRESS_MESSAGE_TEXT;
    public static String PAK_CORE_S_UNAPPLY_MODE_PROGRESS_MESSAGE_TEXT;
    public static String PAK_CORE_S_BACKUP_MODE_PROGRESS_MESSAGE_TEXT;
    public static String PAK_CORE_S_UPDATING_PROGRESS_MESSAGE_TEXT;
    public static String PAK_CORE_S_BACKINGUP_PROGRESS_MESSAGE_TEXT;
    
    /**
     * The field name is the bundle key, so its spelling must match the properties entry character
     * for character.
     */
    public static String PAK_CORE_INSATLLNIFPACKAGE_APPLY_MODE_INSTALL;
    public static String PAK_CORE_INSATLLNIFPACKAGE_APPLY_MODE_UNINSTALL;
    
    public static String PAK_CORE_S_ADDSYMLINKFILEACTION_IOEXCEPTIONDESCRIPTION;
    public static String PAK_CORE_S_REMOVEFILEACTIONPLUGIN_IOEXCEPTIONDESCRIPTION;
    public static String PAK_CORE_S_REPLACESYMLINKFILEACTION_IOEXCEPTIONDESCRIPTION;
    public static String PAK_CORE_S_ZIPFILEOPERATION_DESCRIPTION;
    public static String PAK_CORE_S_REPLACEFILEACTIONPLUGIN_IOEXCEPTIONDESCRIPTION;
    
    /**
     * NLS sets these long names reflectively, which is why every field here must stay public,
     * static and not final.
     */
    public static String PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG;
    public static String PAK_CORE_S_MORE_THAN_ONE_PAK_REGISTERED_UNDER_SAME_PAK_LOCATION_ERROR_MSG;
    public static String PAK_CORE_S_MORE_THAN_ONE_WAS_INSTANCE_REGISTERED_UNDER_SAME_OFFERING_LOCATION_ERROR_MSG_KEY;
    
    public static String PAK_CORE_S_CORRECT_COMMAND_USAGE_MESSAGE_TEXT;
    public static String PAK_CORE_S_INVALID_OFFERING_MESSAGE_TEXT;
    public static String PAK_CORE_S_USER_HOME_NOT_EXISTS_MESSAGE_TEXT;
    public static String PAK_CORE_S_USER_HOME_NO_WRITE_ACCESS_MESSAGE_TEXT;
    public static String PAK_CORE_S_NIFREGISTRY_NOT_EXISTS_MESSAGE_TEXT;
    public static String PAK_CORE_S_PARSE_NIFREGISTRY_ERROR_MESSAGE_TEXT;
    public static String PAK_CORE_S_INSTALLATION_LOCATION_INVALID_FORMAT_MESSAGE_TEXT;
    public static String PAK_CORE_S_OFFERING_IN_THIS_INSTALL_LOCATION_NOT_EXISTS_MESSAGE_TEXT;
    public static String PAK_CORE_S_PAK_IN_THIS_INSTALL_LOCATION_NOT_EXISTS_MESSAGE_TEXT;
    public static String PAK_CORE_S_CLEAN_ALL_FAILED_MESSAGE_TEXT;
    public static String PAK_CORE_S_CLEAN_OFFERING_FAILED_MESSAGE_TEXT;
    public static String PAK_CORE_S_CLEAN_PAK_FAILED_MESSAGE_TEXT;
    public static String PAK_CORE_S_LIST_PRODUCTS_FAILED_MESSAGE_TEXT;
    public static String PAK_CORE_S_LIST_PAKS_FAILED_MESSAGE_TEXT;
    public static String PAK_CORE_S_CLEANUP_SUCCESS_MESSAGE_TEXT;
    public static String PAK_CORE_S_SHOW_NIFREGISTRY_LOCATION_MESSAGE_TEXT;
    
    public static String PAK_CORE_S_ATTEMPT_INSTALL_WAS_INSTANCE_ON_LOCATION_WITH_WAS_INSTALLED_ERROR_MSG_KEY;
    
    public static String PAK_CORE_S_CAN_NOT_WRITE;  
    
    public static String PAK_CORE_S_SKIPPINGCOMPONENTACTION_MESSAGE_KEY; 
    
    public static String PAK_CORE_S_NO_SELECTED_PRODUCT_PLUGIN;
	/**
	 * Field order does not matter; NLS matches by name, not position.
	 */
	public static String PAK_CORE_LOG_WARN_ERROR_MSG;
	
	public static String PAK_CORE_S_OS400_IS_NOT_SUPPORTED;
	/**
	 * A new field needs a matching key in the bundle for each supported locale, or NLS leaves no
	 * real message text in it.
	 */
	public static String PAK_CORE_LOG_ALREADY_INITIALIZED;
	
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PakCoreMessages.class);
    }
}
