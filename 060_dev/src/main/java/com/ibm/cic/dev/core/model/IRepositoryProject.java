/*
 * A workspace project that stands for a repository: its location, whether it is local, remote or
 * generated, and the folder used as a cache. Its life cycle runs through clean, build and dispose,
 * and shouldBuild says whether a build is wanted. It can also make metadata, find the authoring
 * item for content, open sources, and locate an artifact's file. The target repository can be
 * overridden, and removeOverride takes that back.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A repository project: a workspace project that holds or caches a repository.
 */
public interface IRepositoryProject extends ICICProject {

	public IFolder getCacheFolder();

	public IProject getProject();

	public String getRepositoryLocation();

	public boolean isLocal();

	public void clean(IProgressMonitor monitor) throws CoreException;

	public void build(IProgressMonitor monitor);

	public ICreateMetadata getMetadataGenerator();

	public boolean isGenerated();

	public boolean isRemote();

	public IAuthorItem findContent(IContent content);

	public IArtifactSource getArtifactSource(boolean refresh);

	public void dispose();

	public IRepository getTargetRepository(boolean openIfNot);

	public boolean isRepositoryOverriden();

	public void removeOverride() throws CoreException;

	public boolean shouldBuild();

	public void openSources(IProgressMonitor monitor);

	public IFile getArtifact(IAuthorArtifact af);

	public boolean cacheArtifacts();
}
