/*
 * Resolves the dynamic variable named by VAR_IM_TARGET to the directory string of the core
 * plug-in's current IM target. The argument is ignored, and any other variable name resolves to
 * null.
 */
package com.ibm.cic.dev.core.vars;

import com.ibm.cic.dev.core.CICDevCore;

import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Variable resolver for CIC Core based variables
 * 
 */
public class CICDevCoreVariableResolver implements IDynamicVariableResolver {
    
    public static final String VAR_IM_TARGET = "im_target"; //$NON-NLS-1$

    /**
     * @see org.eclipse.core.variables.IDynamicVariableResolver#resolveValue(org.eclipse.core.variables.IDynamicVariable, java.lang.String)
     */
    public String resolveValue(IDynamicVariable variable, String argument) {
        if (VAR_IM_TARGET.equals(variable.getName())) {
            return CICDevCore.getDefault().getIMTarget().getIMDirectoryStr();
        }
        
        return null;
    }

}
