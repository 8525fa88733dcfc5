package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.core.repository.IRepository;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects metadata files, artifact files and artifact repositories for an ad hoc repository. The
 * file methods match IFileCollector, but the directory adders here return nothing. Repositories
 * keep the order they were added in, and each new one goes last.
 */
public interface IAdhocRepositoryData {
	/**
	 * Key string for this data. Anything that looks the data up uses this exact text, so changing
	 * it breaks those lookups.
	 */
	public static final String PROP_DATA = "prop.adhoc.data";
	
	/**
	 * Returns an array containing all added metadata files.
	 * @param monitor
	 * @return a File[0] instance if no metadata files were added
	 */
	public File[] getMetadataFiles(IProgressMonitor monitor);

	/**
	 * Returns <code>true</code> if metadata has been added in any form. 
	 * It does not indicate whether any files actually exist in the metadata collector and {@link #getMetadataFiles(IProgressMonitor)}
	 * can possibly return 0 metadata files.
	 * @return
	 */
	public boolean containsMetadata();
	
	/**
	 * Adds a metadata file to be scanned into the metadata repository
	 * @param f
	 */
	public void addMetadataFile(File f);
	
	/**
	 * Adds a metadata file resource. 
	 * @param f
	 */
	public void addMetadataFile(IFile f);
	
	/**
	 * Adds a metadata directory.
	 * @param dir
	 * @param includeSubDirs
	 */
	public void addMetadataDirectory(File dir, boolean includeSubDirs);
	
	
	/**
	 * Adds a metadata directory (Folder) resource.
	 * @param container
	 * @param includeSubDirs
	 */
	public void addMetadataDirectory(IContainer container, boolean includeSubDirs);
	
				
	/**
	 * Adds an artifact from a directory. All artifacts within the directory specified will be recognized according to the naming nomenclature and added as artifacts.
	 * @param dir
	 * @param recursive indicates if sub-directories should be scanned.
	 */
	public void addArtifactFolder(File dir, boolean recursive);
	
	
	/**
	 * Adds an artifact from a directory resource. All artifacts within the directory specified will be recognized according to the naming nomenclature and added as artifacts.
	 * @param container
	 * @param recursive indicates if sub-directories should be scanned.
	 */
	public void addArtifactFolder(IContainer container, boolean recursive);
	
	/**
	 * Adds an artifact
	 * @param f
	 */
	public void addArtifact(File f);
	
	/**
	 * Adds an artifact resource
	 * @param f
	 */
	public void addArtifact(IFile f);
	
	/**
	 * Adds an existing repository location to the end of all other repositories. The order of repositories is governed by
	 * the order added.
	 * @param repository
	 */
	public void addRepositoryArtifacts(String repository);
	
	/**
	 * Adds an existing IRepository instance to the end of all other repositories. The order of repositories is governed by
	 * the order added.
	 * @param repository
	 */
	public void addRepositoryArtifacts(IRepository repository);
	
	/**
	 * Returns all added artifact files.
	 * @param monitor
	 * @return
	 */
	public File[] getArtifactFiles(IProgressMonitor monitor);
	
	
	/**
	 * Returns all artifact repositories repository instances.
	 * @return
	 */
	public IRepository[] getArtifactRepositories();
	
	/**
	 * Returns all umounted repository locations.
	 * 
	 * @return
	 */
	public String[] getUmountedRepositoryLocations();
}
