package com.ibm.cic.dev.core.im;

import java.io.File;

/**
 * Encapsulates information about an IM install.
 */
public interface IIMTarget
{
	/**
	 * @return the target directory
	 */
	public File getTargetDirectory();

	/**
	 * @return the string path of the IM dropins folder
	 */
	public String getIMDirectoryStr();

	/**
	 * @return the File that represents the IM dropins folder
	 */
	public File getIMDirectory();

	/**
	 * Set the directory for the IM
	 * 
	 * @param dir
	 */
	public void setIMDirectory(File dir);

	/**
	 * @return the IM version
	 */
	public String getVersion();

	/**
	 * @return the IM internal version
	 */
	public String getInternalVersion();

	/**
	 * @return whether the IM is valid
	 */
	public boolean isValid();

	/**
	 * @return the config.ini File for the target
	 */
	public File getConfigIni();

	/**
	 * Is this IM target an install kit.
	 */
	public boolean isInstallKit();

}
