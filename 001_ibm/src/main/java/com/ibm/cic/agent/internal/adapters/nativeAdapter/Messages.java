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
    
    static {
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
