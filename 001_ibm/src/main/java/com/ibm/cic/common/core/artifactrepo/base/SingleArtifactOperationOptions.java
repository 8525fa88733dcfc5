package com.ibm.cic.common.core.artifactrepo.base;

/**
 * Options to apply to all operations.
 * 
 * 
 */
public class SingleArtifactOperationOptions implements IArtifactOperation.IArtifactOperationOptions {
}
