package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import org.eclipse.osgi.util.NLS;

/**
 * Message bundle for native install operations.
 */
public class Messages extends NLS {
    /**
     * Names the properties bundle that fills the static message fields.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.messages"; //$NON-NLS-1$

    /**
     * Takes two bindings: the phase name and the substituted ECF path.
     */
    public static String lumkit_error;

    /**
     * Desktop menu messages; each takes the path or name of the directory, file or item, and
     * cant_create_shrtcut_file also the command.
     */
    public static String cant_create_dir;
    public static String cant_create_file;
    public static String cant_create_shrtcut_file;
    public static String cant_delete_dir;
    public static String cant_delete_file;
    public static String created_dir;
    public static String created_file;
    public static String deleted_dir;
    public static String deleted_file;
    public static String directory_is_not_writeable;
    public static String undefined_desktop_item_containing_dir;
    public static String undefined_directory_containing_dir;
    
    static {
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
