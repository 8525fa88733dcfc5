package com.ibm.cic.common.core.sharedUI;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Opens a repository at a location a user gives, and checks it is the one needed.
 */
public interface IRepositoryOpener {

	public IStatus openAndValidateRepository(String location, IProgressMonitor monitor);

	public IRepository getOpenedRepository();

	public void release();
}
