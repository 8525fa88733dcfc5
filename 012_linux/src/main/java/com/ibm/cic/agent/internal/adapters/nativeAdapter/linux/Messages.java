/*
 * Holds the localized message strings for this package, which NLS fills from the messages bundle
 * when the class is first loaded, and adds bind overloads that pack zero, three or four arguments
 * into an array.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import org.eclipse.osgi.util.NLS;

public class Messages  extends NLS{
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.linux.messages";

	public static String desktopIcon_error;

	public static String error_invalid_context;

	public static String error_create_file;

    static Class messagesClass;	
	static {
        // The class is looked up by name only while the cached field is still null, and the result
        // is stored in that field.
        Class c = messagesClass;
        if(c == null)
            try
            {
                c = Class.forName("com.ibm.cic.agent.internal.adapters.nativeAdapter.linux.Messages");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            messagesClass = c;
		// NLS assigns each public static String field the bundle entry whose key matches the
		// field's name.
		NLS.initializeMessages(BUNDLE_NAME, c);
	}


    public static String bind(String message)
    {
        return bind(message, new Object[0]);
    }

    public static String bind(String message, Object arg0, Object arg1, Object arg2)
    {
        return bind(message, new Object[] {
            arg0, arg1, arg2
        });
    }

    public static String bind(String message, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        return bind(message, new Object[] {
            arg0, arg1, arg2, arg3
        });
    }

	
}
