package com.ibm.cic.author.core.model.plugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * Manifest values; setters only store them, and nothing reaches the file until writeManifest is
 * called.
 */
public interface IAuthorManifest {

	/**
	 * @param version
	 */
	public abstract void setVersion(String version);

	/**
	 * @param id
	 */
	public abstract void setId(String id);

	/**
	 * @param pluginName
	 */
	public abstract void setName(String pluginName);

	/**
	 * @param vendor
	 */
	public abstract void setVendor(String vendor);

	/**
	 * @param pluginRoot
	 * @throws CoreException
	 */
	public abstract void writeManifest(File pluginRoot) throws CoreException;

	/**
	 * Add the list of plugin IDs upon which you depend
	 * @param pluginId
	 */
	public abstract void addDependency(String pluginId);

}
