package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Turns a location typed by the user into a repository of the default repository group: the one listed there, an
 * existing repository opened and added, or (where allowed) a new directory repository. When it gives null,
 * getErrorMessage says why.
 */
public class RepositoryPathResolver {

	private final Shell shell;

	private IStatus repositoryStatus;

	private String errorMessage;

	private boolean created;

	public RepositoryPathResolver(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * @param noDups give the repository already listed at that location rather than adding it again
	 * @param mayCreate create a new repository where none can be opened
	 */
	public IRepository getRepository(String location, String name, boolean noDups, boolean mayCreate) {
		IRepository repository = getRepositoryNoCreate(location, name, false, noDups);
		if (repository != null || !mayCreate || location == null || location.trim().length() == 0) {
			return repository;
		}
		RepositoryUtils.prepareDirectory(location.trim());
		IRepositoryInfo info = RepositoryUtils.createRepInfoForNewRepository(location.trim());
		try {
			repository = RepositoryGroup.getDefault().createRepository(info);
		} catch (Exception e) {
			errorMessage = NLS.bind(Messages.RepositoryPathResolver_CannotOpen, location, e.getMessage());
			return null;
		}
		created = repository != null;
		if (repository == null) {
			IStatus status = setRepositoryStatus(info.getLastOperationStatus());
			errorMessage = NLS.bind(Messages.RepositoryPathResolver_CannotOpen, location, status != null ? status.getMessage() : ""); //$NON-NLS-1$
		}
		return repository;
	}

	/**
	 * @param mustBeWritable fail on a repository that cannot store metadata
	 * @param noDups give the repository already listed at that location rather than adding it again
	 * @return the repository listed or opened at that location, or null
	 */
	public IRepository getRepositoryNoCreate(String location, String name, boolean mustBeWritable, boolean noDups) {
		created = false;
		errorMessage = null;
		if (location == null || location.trim().length() == 0) {
			errorMessage = Messages.RepositoryPathResolver_EmptyLocation;
			return null;
		}
		location = location.trim();
		RepositoryGroup group = RepositoryGroup.getDefault();
		IRepository repository = find(group, location);
		if (repository == null) {
			IRepositoryInfo info = RepositoryUtils.createRepInfoForExistingRepository(group,
					name != null ? name : location, null, null, location, null);
			IStatus status = setRepositoryStatus(group.canAddExistingRepository(info));
			if (status.isOK()) {
				try {
					repository = group.addExistingRepository(info, false);
				} catch (Exception e) {
					errorMessage = NLS.bind(Messages.RepositoryPathResolver_CannotOpen, location, e.getMessage());
					return null;
				}
				if (repository == null && info.getLastOperationStatus() != null) {
					status = setRepositoryStatus(info.getLastOperationStatus());
				}
			}
			if (repository == null) {
				errorMessage = NLS.bind(Messages.RepositoryPathResolver_CannotOpen, location, status.getMessage());
				return null;
			}
		} else if (!noDups) {
			errorMessage = NLS.bind(Messages.RepositoryPathResolver_AlreadyListed, location);
			return null;
		}
		if (mustBeWritable && !repository.canStoreMetadata()) {
			errorMessage = NLS.bind(Messages.RepositoryPathResolver_NotWritable, location);
			return null;
		}
		return repository;
	}

	private static IRepository find(RepositoryGroup group, String location) {
		String path = new File(location).getAbsolutePath();
		for (java.util.Iterator it = group.iterator(); it.hasNext();) {
			IRepository repository = (IRepository) it.next();
			String loc = repository.getLocationStr();
			if (location.equals(loc) || path.equals(loc)
					|| (loc != null && path.equals(new File(loc).getAbsolutePath()))) {
				return repository;
			}
		}
		return null;
	}

	/** @return whether the last getRepository made a new repository */
	public boolean wasCreated() {
		return created;
	}

	/** @return why the last call gave no repository, or null */
	public String getErrorMessage() {
		return errorMessage;
	}

	/** Keeps status as the repository status. @return status */
	public IStatus setRepositoryStatus(IStatus status) {
		repositoryStatus = status;
		return status;
	}

	public IStatus getRepositoryStatus() {
		return repositoryStatus;
	}
}
