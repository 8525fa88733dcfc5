/*
 * Describes how an installable unit names an artifact: its id, key, version and tolerance,
 * extension and type string, size settings, and whether it is exploded. An artifact is attached
 * with associateArtifact and read back with getAssociatedArtifact. setDownloadSize reports its
 * outcome as a status.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A reference of an installable unit to an artifact (artifact or zip element).
 */
public interface IAuthorArtifactReference extends IAuthorItem {

	public byte getArtifactType();

	public String getId();

	public String getKey();

	public VersionRange getTolerance();

	public void setXMLTextModelItem(IXMLTextModelItem item);

	public Version getVersion();

	public String getVersionStr();

	public String getExt();

	public String getTypeString();

	public ISimpleArtifact getAssociatedArtifact();

	public void associateArtifact(ISimpleArtifact af);

	public IStatus setDownloadSize(long size);

	public boolean isInstallSizeSet();

	public void setInstallSize(long size);

	public boolean isExploded();

}
