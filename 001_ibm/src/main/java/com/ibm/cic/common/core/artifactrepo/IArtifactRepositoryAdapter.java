package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import org.eclipse.core.runtime.IPath;

/**
 * Repository adapter that also renders artifact keys for users, chiefly in error messages.
 */
public interface IArtifactRepositoryAdapter extends IArtifactPathMapperAdapter {

    /**
     * A repo can have its own user unique id for artifacts. This is primarily
     * used to fill in error messages.
     * 
     * @param key the artifact
     * @return unique string
     */
    String toUserString(IArtifactKey key);

    /**
     * The reverse of toNamespaceUniquePath: the key whose namespace unique path is the given
     * path, or null when the path is no such path.
     */
    IArtifactKey toNamespaceArtifactKey(IPath relPath);

}
