package com.ibm.cic.dev.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IDelete {

	/**
	 * Deletes the object
	 * 
	 * @throws CoreException
	 */
	void delete(IProgressMonitor monitor) throws CoreException;

	/**
	 * Some objects modify more than one file, all files modified should be
	 * returned here to ensure they get saved properly.
	 * 
	 * @return the list of files that should be saved after the delete action is
	 *         complete.
	 */
	IFile[] getRequiredSaveFiles();

	/**
	 * Files that must be closed for the delete to proceed.
	 */
	IFile[] getForceCloseFiles();

}
