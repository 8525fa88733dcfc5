package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.downloads.FileCacheManager;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * This class defines the interface of shared repository list 
 */
public interface IRepositoryPool {


	/**
	 * Adds repository (represented by the 'repositoryInfo') at repository pool.
	 * If there is a repository at pool which open at the same location  
	 * this repository returns immediately.
	 * 
	 * @param open - if repository will be opened or not
	 */
	IRepository addExistingRepository(IRepositoryInfo repositoryInfo, boolean open)  throws CoreException, IOException;
	
	/**
	 * Returns status which determines possibility of adding repository at specified location
	 */
	IStatus canAddExistingRepository(IRepositoryInfo repositoryInfo);
	IStatus canAddExistingRepository(IRepositoryInfo repositoryInfo, IProgressMonitor monitor);

	/**
	 * Adds repository by specified location.
	 * 
	 * @param open - if repository will be opened or not
	 */
	IRepository addExistingRepository(String repositoryLocation, boolean open);
	
	/**
	 * Adds repository, open if necessary.
	 */ 
	IRepository addExistingRepository(IRepository repository, boolean open);
	
	/**
	 * Creates (if doesn't exists) and opens a driver-compatible repository, then returns the driver's view of it.
	 */
	IRepository createRepository(IRepositoryInfo repositoryInfo) throws CoreException, IOException;

	/**
	 * Returns status which represents possibility of creating repository by repository info.
	 */
	IStatus canCreateRepository(IRepositoryInfo repositoryInfo);

	/**
	 * Creates repository info with validation parameters. In some cases repository creation cannot be done without
	 * validations.  For example it is impossible to create repository in case where layoutPolicy is unknown.
	 */
	IRepositoryInfo createRepositoryInfo(String repoName, String repoType, String repoPolicy, ICicLocation repoLocation, String generalDescription);

	/**
	 * Return array of drivers supported by registry
	 */
	RepositoryDescriptor[] getRepositoryDescriptors();
	
	/**
	 * Returns all added repositories.
	 * This is the pool's inmemory view and the returned objects may not
	 * match what is actually on disk.  For example, the repository may
	 * have a different IRepositoryInfo that the caller expects.
	 * Returns collection of IRepository
	 * If caller receives that repository is not opened he can check for open status through IRepositoryInfo
	 */
	Collection getRepositories();
	
	
	/**
	 * Check all required parts (name, type, policy, etc of repositoryInfo) and return result as RepositoryDescriptor
	 *
	 */
	RepositoryDescriptor findRepositoryDescriptor(IRepositoryInfo repositoryInfo);

	/**
	 * Enabled/disables caching for given repository
	 * @return true if caching was enabled for the repository, and the call actually changed its state
	 */
	boolean setRepositoryCaching(IRepositoryInfo ri, boolean enable, boolean remember);
	/**
	 * Enabled/disables caching for the managed repository group
	 * @return true if caching was enabled for the group, and the call actually changed its state
	 */
	boolean setManagedRepositoryGroupCaching(boolean enable, boolean invertCacheCleanPref);
	
	/**
	 * Takes the repository out; with withContent it is deleted with its stored content too, else it
	 * stays where it is. Failure is reported in the returned status.
	 */
	IStatus deleteRepository(IRepository repository, boolean withContent);

	
	
	/**
	 * Takes the repository out of the pool and returns the removed entry.
	 */
	IRepository removeRepository(IRepository repository);

	/**
	 * @return the global file cacher
	 */
	FileCacheManager getFileCacheManager();
	

}
