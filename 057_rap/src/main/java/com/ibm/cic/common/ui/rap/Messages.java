/*
 * Holds the localized strings for the RAP resource dialog and browser exit message. When the class
 * loads, Eclipse NLS fills each public static String field from the messages bundle by matching
 * the field name to a key.
 */
package com.ibm.cic.common.ui.rap;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; it must match where the messages properties file sits
     * for the fields to be filled.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.common.ui.rap.messages"; //$NON-NLS-1$

    public static String RapResourceSelectionDialog_NewFolderButtonLabel;
    public static String RapResourceSelectionDialog_NewFolderDialogInitialValue;
    public static String RapResourceSelectionDialog_NewFolderDialogMessage;
    public static String RapResourceSelectionDialog_NewFolderDialogTitle;
    public static String RapResourceSelectionDialog_NewFolderValidator_FileAlreadyExists;
    public static String RapResourceSelectionDialog_NewFolderValidator_IllegalFileName;
    public static String RapResourceSelectionDialog_NewFolder_ErrorDialogMessage;
    public static String RapResourceSelectionDialog_NewFolder_ErrorDialogTitle;
    public static String RapUiServices_BrowserExitMessage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is only used through its static fields.
     */
    private Messages() {
    }
}
