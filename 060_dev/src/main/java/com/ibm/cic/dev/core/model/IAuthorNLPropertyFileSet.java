/*
 * Groups the properties files tied to one offering id and an NL folder. Files can be added,
 * removed or checked for membership, and propertiesFileChanged tells the set that a member
 * changed. deleteProperty removes a key and can fail with a CoreException.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * The translated property files of one base property file.
 */
public interface IAuthorNLPropertyFileSet extends IAuthorItem {

	public void addPropertiesFile(IAuthorPropertiesFile file);

	public String getOfferingId();

	public void removePropertiesFile(IAuthorPropertiesFile file);

	public void deleteProperty(String key) throws CoreException;

	public void propertiesFileChanged(IAuthorPropertiesFile file);

	public IFolder getNLFolder();

	public IAuthorPropertiesFile[] getFiles();

	public boolean contains(IAuthorPropertiesFile file);
}
