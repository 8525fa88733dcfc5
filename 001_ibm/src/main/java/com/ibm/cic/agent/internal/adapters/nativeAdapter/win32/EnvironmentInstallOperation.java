/*
 * Sets or removes one Windows environment variable stored as a registry value, either for all
 * users or for the current user. perform substitutes variables in the data's name and value, then
 * creates the variable in phase 21 and removes it in phase 51; any other phase does nothing. Both
 * paths build the key from a base path plus the variable name, read and write it through
 * WinPlatformOperationsProvider, and call winEnvRefresh after each change. In append or prepend
 * mode the value is treated as one entry of a semicolon-separated list, so removal takes out that
 * entry rather than the whole variable.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class EnvironmentInstallOperation extends ICommonNativeInstallOperation {

	
    /**
     * Machine-wide environment key, used only when the data's context is exactly "ALL_USER"; the
     * per-user key below covers every other context string.
     */
    private static final String ENV_ALL_USER_REG="HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\";
    private static final String ENV_CURR_USER_REG="HKEY_CURRENT_USER\\Environment\\";
 
    
    protected EnvironmentNativeData data ;
    /**
     * Joins and splits list entries for append, prepend and removal.
     */
    private static final char PATH_SEPARATOR_WIN =';';

	public EnvironmentInstallOperation(int action, IInstallableUnit iu, InstallContext context, EnvironmentNativeData nativeData) {
		super(action, iu, context);
		this.data = nativeData;
	}

	public void perform(IProgressMonitor monitor) throws CoreException {

		boolean success = true;
		String name = performVariableSubstitutions(data.getName());
        String value = performVariableSubstitutions(data.getValue());
        boolean append = data.isAppend() ;
        boolean prepend = data.isPrepend();
        // The context is used as given, without variable substitution; a null context fails at the
        // equals check in both the create and remove paths.
        String context = data.getContext();
        
        
		if (getPhase() == 21) {
            createEnvForWindows(name, value, append, prepend, context);
		} else if (getPhase() == 51) {
	         removeEnvForWindows(name, value, append, prepend, context);
		}
		
		
		
	}

	
	/**
	 * Example: context "USER", name "PATH", append set, existing value "C:\a", new value "C:\b"
	 * gives key HKEY_CURRENT_USER\Environment\PATH and the written value "C:\a;C:\b". Append is
	 * checked before prepend, so it wins when both flags are set. Nothing checks for an existing
	 * entry, so appending twice stores the value twice.
	 */
	void createEnvForWindows(String name, String value, boolean append, boolean prepend, String context) throws CoreException {
		
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
        String regKey ;
        if (context.equals("ALL_USER")){
        	regKey = ENV_ALL_USER_REG ;
        } else {
            // Present user
        	regKey = ENV_CURR_USER_REG ;
        } 
       
        //Got registry key
        regKey = regKey+name ;
        String finalValue = null ;
        // With neither flag set, any existing value is overwritten without being read.
        if (!append && !prepend) {
            finalValue = value ;
        } else {
            // Read the current value
            String regValue = provider.regRead(regKey);            
            
            // Check if NULL
            if (regValue == null) {
                // A missing registry value is created holding the new value alone, with no
                // separator.
                finalValue = value ;
            } else {
                // Break and set final value
                if (append){
                    regValue = regValue+PATH_SEPARATOR_WIN+value ;
                    finalValue = regValue ;
                } else if (prepend){
                    regValue = value+PATH_SEPARATOR_WIN+regValue ;
                    finalValue = regValue ;
                }
                
            }
        }
        if (finalValue !=null) {
            //Write to registry
            provider.regWrite(regKey, finalValue, null);
            WinPlatformOperationsProvider.winEnvRefresh() ;
        }
        
	}
	
	/**
	 * Removal mirrors creation. With neither flag set the whole value is deleted; otherwise only
	 * the first entry exactly equal to value, compared case-sensitively, is dropped. Example:
	 * "C:\a;C:\b;C:\b" minus "C:\b" leaves "C:\a;C:\b".
	 */
	void removeEnvForWindows(String name, String value, boolean append, boolean prepend, String context) throws CoreException {
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
        String regKey ;
        if (context.equals("ALL_USER")){
        	regKey = ENV_ALL_USER_REG ;
        } else {
            // Present user
        	regKey = ENV_CURR_USER_REG ;
        } 
        
		// Got registry key
		regKey = regKey + name;
		// Read the current value
		String regValue = provider.regRead(regKey);
		// Check if NULL
		if (regValue == null) {
			// Do nothing
			return;
		} else {
			if (!append && !prepend) {
                // The entire env will be deleted
                provider.regDelete(regKey);
                WinPlatformOperationsProvider.winEnvRefresh();
                return;
			} else {
				// break and check for value
				StringTokenizer st = new StringTokenizer(regValue, String
						.valueOf(PATH_SEPARATOR_WIN));
				StringBuffer strBuf = new StringBuffer();
				boolean toWrite = false;
				boolean firstToken = true;
                boolean found = false;

                // StringTokenizer skips empty entries, so "a;;b" is rebuilt as "a;b" and rewritten
                // even when value is not in the list.
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    if (tok.equals(value) && !found) {
						found = true
						;
					} else {
						toWrite = true;
						if (!firstToken) {
							strBuf.append(PATH_SEPARATOR_WIN);
						} else {
							firstToken = false;
						}
						strBuf.append(tok);
					}
				}
				// Nothing is left, as with a list holding only value or an empty stored string, so
				// the registry value is deleted rather than written empty.
				if (!toWrite) {
					provider.regDelete(regKey);
					WinPlatformOperationsProvider.winEnvRefresh();
				} else {
					String toWriteStr = strBuf.toString();
					// Skips the write and refresh when removal changed nothing.
					if (!toWriteStr.equals(regValue)) {
						provider.regWrite(regKey, toWriteStr, null);
						WinPlatformOperationsProvider.winEnvRefresh();
					}
				}
			}
		}
	}
}
