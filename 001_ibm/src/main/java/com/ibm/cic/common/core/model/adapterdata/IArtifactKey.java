package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.core.model.IIdentity;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Identifies an artifact by namespace, qualifier, id, version and path.
 */
public interface IArtifactKey {
	String getNamespace();

	String getQualifier();

	IIdentity getId();

	Version getVersion();

	/**
	 * Returns the path of this artifact.
	 * 
	 * @return the path of this artifact
	 */
	IPath getPath();

	String toUniqueString();

}
