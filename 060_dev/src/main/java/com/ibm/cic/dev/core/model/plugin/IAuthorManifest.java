/*
 * Setters and a writer for a bundle manifest; values set before writeManifest end up in the file
 * under the given plugin root.
 */
package com.ibm.cic.dev.core.model.plugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

public interface IAuthorManifest {

	public void setVersion(String version);

	public void setId(String id);

	public void setName(String name);

	public void setVendor(String vendor);

	public void writeManifest(File pluginRoot) throws CoreException;
	
	public void addDependency(String pluginId);

}
