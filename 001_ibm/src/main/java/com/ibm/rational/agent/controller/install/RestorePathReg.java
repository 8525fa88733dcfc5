/*
 * Removes the first RASERVER_HOME\bin entry from the machine-wide Path value in the registry,
 * using the same index arithmetic as GenRestorePathReg, then writes the result back and asks
 * Windows to refresh the environment.
 */
package com.ibm.rational.agent.controller.install;

import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinPlatformOperationsProvider;

public class RestorePathReg{
	
    private static String RASERVER_HOME = null;
    private static String sep = System.getProperty("file.separator");
    private final static String ENV_PATH = 
    	"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\Path";
    
    public static void main(String[] args){
    	try{
    		RASERVER_HOME = args[0];
    		System.setProperty("java.library.path", RASERVER_HOME+"\\bin");
    		
           	WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
           	
           	// Get the environment variable
    		String path = provider.regRead(ENV_PATH);
	    	if(path == null){
	    		return;
	    	}
	    	
	    	String restorePath = null;
	    	
    		int idx = path.indexOf(RASERVER_HOME + sep + "bin");
    		
    		// With no entry present the registry is left untouched.
    		if(idx == -1){
    			return;
    		}
    		
    		if(idx + RASERVER_HOME.length() + 5 > path.length()){
    			// The last entry, with no separator after it: it goes with the separator before it.
    			restorePath = path.substring(0, Math.max(0, idx - 1));
    		}else if(idx == 0){
    			// Skips HOME plus 5 characters, for the separator, "bin" and the following ";".
    			restorePath = path.substring(RASERVER_HOME.length() + 5);
    		}else{
    			// For C:\A;C:\RAC\bin;C:\B with home C:\RAC, idx is 5 and the result is C:\A;C:\B.
    			restorePath = path.substring(0, idx) 
    								+ path.substring(idx + RASERVER_HOME.length() + 5);
    		}
	    
	    	// Errors from reading or writing the registry reach the catch below and are only
	    	// printed.
	    	provider.regWrite(ENV_PATH, restorePath,"reg_sz");
	    	com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinPlatformOperationsProvider.winEnvRefresh();
	    	
    	}catch(Throwable e){
    		e.printStackTrace();
    	}    	
    }
}
