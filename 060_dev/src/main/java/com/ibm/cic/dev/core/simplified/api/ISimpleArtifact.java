package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import org.osgi.framework.Version;

/**
 * An artifact of a repository or a folder: a plugin (type 1), a feature (2), a native archive (3)
 * or a file (4).
 */
public interface ISimpleArtifact {

	public String getLocationStr();

	public byte getType();

	public IArtifact toArtifact();

	public String getId();

	public Version getVersion();

	/** "artifact:/<type>/<id>/<version>" */
	public String getKey();

	public String getExt();
}
