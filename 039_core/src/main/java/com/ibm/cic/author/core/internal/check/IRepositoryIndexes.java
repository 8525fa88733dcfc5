/*
 * Declares a repository-adaptable view with three logical indexes by kind (metadata, internal
 * artifact references and artifacts) and a collection of all of them.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.common.core.artifactrepo.impl.IRepositoryAdaptable;

import java.util.Collection;

public interface IRepositoryIndexes extends IRepositoryAdaptable {
	
	public IFileIndexes.ILogicalIndexOfKind getMetadataIndexable();
	
	public IFileIndexes.ILogicalIndexOfKind getAtocInternalRefs();
	
	public IFileIndexes.ILogicalIndexOfKind getArtifactsIndexable();
	
	public Collection /* ILogicalIndexOfKind */ getAllLogicalIndexOfKinds();	
}
