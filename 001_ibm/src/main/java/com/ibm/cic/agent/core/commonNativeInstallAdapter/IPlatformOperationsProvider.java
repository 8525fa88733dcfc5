package com.ibm.cic.agent.core.commonNativeInstallAdapter;

/**
 * This interface responsible for presenting a uniform interface across platforms for performing those operations
 * which are provided by common native adapter, but handled differently depending on underlying platform.
 * For now this is shortcuts, file installations and operations with system registry
 */

public interface IPlatformOperationsProvider {
		
	/**
	 * Each method returns a boolean success flag rather than throwing, except regRead, which
	 * returns the value that was read.
	 */
	public boolean createShortcut(String linkFilePath, String targetPath, String targetArgs, 
							String startup, int showCmd, String icon, String description);

	public boolean installFile(String source, String target);
	
	public boolean uninstallFile(String source, String target);

	public boolean regWrite(String root, String valuePath, String value);
	
	public boolean regDelete(String root);
	
	public String regRead(String path);
}
