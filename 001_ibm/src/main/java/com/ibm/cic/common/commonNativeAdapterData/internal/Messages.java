/*
 * Holds translated message strings: a static initializer loads the class by name and has NLS fill
 * its public static String fields from the messages bundle.
 */
package com.ibm.cic.common.commonNativeAdapterData.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.cic.common.commonNativeAdapterData.internal.messages"; //$NON-NLS-1$

    /**
     * NLS assigns this from the bundle key with the same name.
     */
    public static String ICommonNativeData_zip_artifact;

    static Class messagesClass;

    static {
        // initialize resource bundles
        Class clazz = messagesClass;
        if (null == clazz) {
            try {
                clazz = Class
                        .forName("com.ibm.cic.common.commonNativeAdapterData.internal.Messages"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error, so class initialization fails.
                throw new NoClassDefFoundError(e.getMessage());
            }
            messagesClass = clazz;
        }
        NLS.initializeMessages(BUNDLE_NAME, clazz);
    }

    /**
     * Private, so the class is never instantiated; only its static fields are used.
     */
    private Messages()
    {
    }

}
