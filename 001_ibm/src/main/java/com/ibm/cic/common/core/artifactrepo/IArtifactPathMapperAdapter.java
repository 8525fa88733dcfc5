package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import org.eclipse.core.runtime.IPath;

/**
 * Maps artifact keys to repository paths made of a top-level namespace dir plus a unique
 * remainder.
 */
public interface IArtifactPathMapperAdapter {

    /**
     * Converts Artifact Metadata to Namespace unique path.
     * @param key
     * @return IPath namespace unique portion of an artifact location, does not contain the top dir.
     */
    IPath toNamespaceUniquePath(IArtifactKey key);
    
    /**
     * Enumerates top level dirs used by this repository. The top level dir acts as a namespace.
     * This is primarily used internally to identify standard dirs or to eliminate them in the context 
     * of local repo. 
     */
    String[] enumerateTopLevelDirs();
}
