package com.ibm.cic.author.core.model.plugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * Key/value pairs collected for plugin.properties and written in one pass by
 * writePluginProperties.
 */
public interface IAuthorPluginProperties {

	/**
	 * Add plugin.properties value
	 * @param name
	 * @param value
	 */
	public abstract void addPluginPropertyValue(String name, String value);

	/**
	 * Creates and writes out plugin.properties file based on the containing
	 * plugin. 
	 * 
	 * @param pluginRoot
	 * @throws CoreException
	 */
	public abstract void writePluginProperties(File pluginRoot) throws CoreException;

}
