/*
 * Exposes text from the predef_repositories resource bundle as public static String fields, which
 * Eclipse NLS fills when the class first loads.
 */
package com.ibm.cic.author.core;

import org.eclipse.osgi.util.NLS;

public class AuthorDefs extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.cic.author.core.predef_repositories"; //$NON-NLS-1$	
	public static String PredefRepositories;

	static {
        // Class.forName runs only while authorDefsClass is still null, and its result is then
        // cached there.
        Class cl= AuthorDefs.authorDefsClass; 
        if (cl == null) { 
                try {cl= Class.forName("com.ibm.cic.author.core.AuthorDefs"); } //$NON-NLS-1$ 
                catch (ClassNotFoundException ex) {throw new NoClassDefFoundError(ex.getMessage());} 
                authorDefsClass = cl; 
        } 
            // initialize resource bundles 
        NLS.initializeMessages(BUNDLE_NAME, cl); 
    }

    private AuthorDefs() { 
        // prevents instantiation
    }

    static Class authorDefsClass; 

}
