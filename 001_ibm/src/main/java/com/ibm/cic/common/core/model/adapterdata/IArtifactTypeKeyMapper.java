package com.ibm.cic.common.core.model.adapterdata;

import org.osgi.framework.Version;

/**
 * Makes the artifact key of one artifact type from the id and version that name the artifact.
 */
public interface IArtifactTypeKeyMapper {

	IArtifactKey toArtifactKey(String id, Version version);
}
