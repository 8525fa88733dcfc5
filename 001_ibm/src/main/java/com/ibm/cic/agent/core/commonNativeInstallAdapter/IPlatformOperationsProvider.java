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

	public boolean regWrite(String keyWithName, String data, String type, int accessMask);

	public boolean regWrite(String path, String name, String data, String type, int accessMask);
	
	public boolean regDelete(String root);

	public boolean regDelete(String pathWithName, int accessMask);

	public boolean regDelete(String path, String name, int accessMask);
	
	public String regRead(String path);

	public String regRead(String path, boolean expandEnvStrings);

	public String regDataType(String pathWithName);

	public String regDataType(String pathWithName, int accessMask);
}
