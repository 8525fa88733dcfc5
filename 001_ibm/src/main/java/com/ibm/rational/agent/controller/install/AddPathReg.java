package com.ibm.rational.agent.controller.install;

import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinPlatformOperationsProvider;

/**
 * Prepends RASERVER_HOME\bin to the machine-wide Path value in the registry, then asks Windows to
 * refresh its environment.
 */
public class AddPathReg{
    private static String RASERVER_HOME = null;
    private final static String ENV_PATH = 
    	"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\Path";
    
    public static void main(String[] args){
    	try{
    		RASERVER_HOME = args[0];
    		// The JVM reads java.library.path only at start, so this alone has no effect: RAStart.bat
    		// gives RASERVER_HOME\bin, where the provider's native library lies, with -Djava.library.path.
    		System.setProperty("java.library.path", RASERVER_HOME+"\\bin");
    		
           	WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
           	
           	// Get the environment variable
    		String path = provider.regRead(ENV_PATH);
	    	// A missing Path value leaves the registry unchanged rather than writing only the bin
	    	// folder.
	    	if(path == null){
	    		return;
	    	}
	    	// Write the new environment path
	    	provider.regWrite(ENV_PATH, RASERVER_HOME+"\\bin;"+path,"reg_sz");
	    	// Refresh the environment
	    	com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinPlatformOperationsProvider.winEnvRefresh();

    	}catch(Throwable e){
    		e.printStackTrace();
    	}    	
    }
}
