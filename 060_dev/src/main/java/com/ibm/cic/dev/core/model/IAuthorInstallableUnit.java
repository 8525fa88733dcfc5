/*
 * Declares an installable unit item: id, version in parsed and string form, adapter id, key/value
 * properties, and references to artifacts and p2 units.
 */
package com.ibm.cic.dev.core.model;

import org.osgi.framework.Version;

public interface IAuthorInstallableUnit extends IAuthorItem, IUniqueItem {

	public String getId();

	public Version getVersion();

	public String getVersionString();

	public String getAdapterId();

	public IAuthorArtifactReference[] getArtifactReferences();

	public boolean hasProperty(String key);

	public String getPropertyValue(String key);

	public String[] getProperties();

	public IAuthorP2Reference[] getP2References();
}
