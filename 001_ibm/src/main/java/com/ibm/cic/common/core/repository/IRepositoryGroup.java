package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Ordered collection of repositories that can itself be used as a single repository.
 */
public interface IRepositoryGroup extends IRepository, IRepositoryGroupPublisher, IRepositoryPool, Iterable<IRepository> {

	/**
	 * Returns the member matching the given info.
	 */
	IRepository findRepository(IRepositoryInfo info);

	/**
	 * Adds the existing repository the info describes, or creates it when there is none.
	 */
	IRepository addOrCreateRepository(IRepositoryInfo info) throws CoreException, IOException;

	void removeAllRepositories();

	/**
	 * The SU fragment of the id and version from the first repository of the group that has it, or
	 * null.
	 */
	com.ibm.cic.common.core.model.ISuFragment findSuFragment(com.ibm.cic.common.core.model.IIdentity id, org.osgi.framework.Version version, org.eclipse.core.runtime.IProgressMonitor monitor);

	int size();

	/**
	 * Writes the group to a file, together with the repository locations given.
	 */
	void save(File file, String[] calculateRepositoryLocations);

	/**
	 * Loads a repository group from file
	 * @param file
	 */
	void load(File file);

	/**
	 * Changes the member's position in the group's order.
	 */
	void moveUp(IRepository rep);

	void moveDown(IRepository rep);

	Iterator iterator();
	
	/**
	 * Pairs a repository group with the status of obtaining it.
	 */
	static interface GroupAndStatus {
		IRepositoryGroup getRepositoryGroup();
		IStatus getStatus();
	}
}
