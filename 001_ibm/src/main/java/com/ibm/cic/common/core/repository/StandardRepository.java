/*
 * Static helpers that create or open repositories through a repository group. Local folders are
 * described as directory-type repositories keyed by their absolute path, and remote locations as
 * remote-type repositories. On CoreException or IOException the helpers print the stack trace and
 * return null instead of throwing, so callers must check for null.
 */
package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class StandardRepository {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private StandardRepository() {
		
	}
	
	/**
	 * Obtains a standalone repository that can be copied to other places.
	 * @param location
	 * @return the repository
	 */
	public static IRepository obtainStandalone(File location) {
		// The result of mkdirs is ignored, so an already existing folder is accepted.
		location.mkdirs();
		IRepositoryGroup repoSvc = RepositoryGroup.getDefault();
		IRepositoryInfo repInfo = createRepInfo(repoSvc, location);
        RepositoryDescriptor descr = repInfo.getRepositoryDescriptor();
        try {
			IRepository repo = descr.createCompletelyInitializedRepositoryObject(repInfo, true);
			return repo;
			
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	public static IRepository getRemoteRepository(String name, String location) {
		RepositoryGroup repSvc = RepositoryGroup.getDefault();
		IRepositoryInfo repInfo = repSvc.createRepositoryInfo(name, RemoteRepository.REPOSITORY_TYPE, RemoteRepository.REPOSITORY_VERSION, new CicFileLocation(location), null);
		try {
			return repSvc.createRepository(repInfo);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static IRepository create(File location) {
		return create(RepositoryGroup.getDefault(), location, true);
	}
	public static IRepository create(IRepositoryGroup repoSvc, File location) {
		return create(repoSvc, location, true);
	}
	
	public static IRepository getExisting(File location) {
		return create(RepositoryGroup.getDefault(), location, false);
	}
	
	/**
	 * With force, the folder is created and a new repository is made, and a null result from the
	 * group raises a RuntimeException that the catch blocks do not handle. Without force, the
	 * existing repository is only added to the group, and any failure yields null.
	 */
	private static IRepository create(IRepositoryGroup repoSvc, File location, boolean force) {
		IRepositoryInfo repInfo = createRepInfo(repoSvc, location);
		IRepository wrepo = null;
		try {
			if (force) {
				location.mkdirs();
				wrepo = repoSvc.createRepository(repInfo);
				if (wrepo == null) { throw new RuntimeException("Cannot create repository info template."); //$NON-NLS-1$
                }
            }else {
                wrepo = repoSvc.addExistingRepository(repInfo, true); // throws exception
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return wrepo;
	}

	private static IRepositoryInfo createRepInfo(IRepositoryGroup repoSvc, File location) {
		// The absolute path serves as both the name and the location, so a relative and an
		// absolute path to the same folder produce the same info.
		IRepositoryInfo repInfo = repoSvc.createRepositoryInfo(location.getAbsolutePath(), DirectoryRepository.REPOSITORY_TYPE, DirectoryRepository.REPOSITORY_VERSION, new CicFileLocation(location.getAbsolutePath()), null);
		return repInfo;
	}
	
}
