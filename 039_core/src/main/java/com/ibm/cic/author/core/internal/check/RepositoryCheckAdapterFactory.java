/*
 * Resolves requests for repository index adapters. Directory and remote repositories get a
 * FileBasedRepositoryIndex built from the repository and its getLP() value, wrapped in a
 * RepositoryCheckIndex when check indexes are asked for. Composite repositories only get a check
 * index, and any other combination yields null.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.common.core.repository.AbstractFileBasedRepository;
import com.ibm.cic.common.core.repository.CompositeRepository;
import com.ibm.cic.common.core.repository.DirectoryRepository;
import com.ibm.cic.common.core.repository.RemoteRepository;

import org.eclipse.core.runtime.IAdapterFactory;

public class RepositoryCheckAdapterFactory implements IAdapterFactory {
	private static final Class[] ADAPTERS = {IRepositoryIndexes.class, IRepositoryCheckIndexes.class};

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// An object that already implements the requested type is returned as is, before any
		// repository type is inspected.
		if( adapterType.isInstance(adaptableObject) ) {
			return adaptableObject;
		}
		if( adapterType != IRepositoryIndexes.class && adapterType != IRepositoryCheckIndexes.class ) {
			return null;
		}
		if( adaptableObject instanceof DirectoryRepository || adaptableObject instanceof RemoteRepository ) {
			AbstractFileBasedRepository fileBasedRepo = (AbstractFileBasedRepository)adaptableObject;
			if( adapterType == IRepositoryIndexes.class ) {
				return new FileBasedRepositoryIndex(fileBasedRepo, fileBasedRepo.getLP());
			} else if( adapterType == IRepositoryCheckIndexes.class ) {
				IRepositoryIndexes repoIndexes = new FileBasedRepositoryIndex(fileBasedRepo, fileBasedRepo.getLP());
				return new RepositoryCheckIndex(repoIndexes);
			} else {
				return null;
			}
		} else if( adaptableObject instanceof CompositeRepository ) {
			CompositeRepository cr = (CompositeRepository)adaptableObject;
			if( adapterType == IRepositoryCheckIndexes.class ) {
				return new CompositeRepoChecking.CompositeRepositoryCheckIndex(cr);
			} else {
				return null;
			}
		}
		return null;
	}


	public Class[] getAdapterList() {
		return ADAPTERS;
	}

}
