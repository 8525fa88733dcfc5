package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Writer;
import com.ibm.cic.common.core.volrepo.DiskTagFile;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helpers for opening repositories and for resolving the packages read from them.
 */
public class RepositoryUtils {

	private static final Logger log = Logger.getLogger(RepositoryUtils.class);

	/**
	 * Resolves the package unless it is resolved already.
	 */
	public static IStatus resolve(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		return resolve(offeringOrFix, false, monitor);
	}

	/**
	 * Resolves the package against the group hosting its repository, or against its repository
	 * alone when that is in no group; with force a resolved package is resolved again.
	 */
	public static IStatus resolve(IOfferingOrFix offeringOrFix, boolean force, IProgressMonitor monitor) {
		if (!force && offeringOrFix.isResolved())
			return Status.OK_STATUS;
		IRepository repository = offeringOrFix.getRepository();
		if (repository == null)
			return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY;
		IRepository resolver = repository;
		IRepositoryInfo info = repository.getRepositoryInfo();
		if (info != null && info.getHostingRepositoryService() != null)
			resolver = info.getHostingRepositoryService();
		return resolver.resolve(offeringOrFix, monitor);
	}

	/**
	 * Drops the assembly the package was resolved to, so it is resolved again when next used; a
	 * null package (a job without one) is left alone.
	 */
	public static void unresolve(IOfferingOrFix offeringOrFix) {
		if (offeringOrFix != null)
			offeringOrFix.setAssembly(null);
	}

	/**
	 * Writes the element's metadata to the stream; the stream stays open.
	 */
	public static void writeToStream(IContent element, OutputStream out) throws IOException {
		Writer.write(element, out);
	}

	/**
	 * All offerings of the repository with the given id, of any version.
	 */
	public static Collection findOfferings(IRepository rep, IIdentity offeringId, IProgressMonitor monitor) {
		List result = new ArrayList();
		for (Iterator i = rep.getAllOfferings(monitor).iterator(); i.hasNext();) {
			IOffering offering = (IOffering) i.next();
			if (offering.getIdentity().equals(offeringId))
				result.add(offering);
		}
		return result;
	}

	/**
	 * The content repository that stores the element, from the repository holding it.
	 */
	public static IContentRepository getContentRepository(IContent content) {
		IRepository repository = content.getRepository();
		if (repository == null)
			return null;
		return repository.getContentRepository(content);
	}

	/**
	 * The content repository of a content file (an .offering or other element file, or an offering
	 * jar), read on its own, outside any group. Null when it cannot be opened.
	 */
	public static IContentRepository getContentRepository(String fileName) {
		File file = new File(fileName).getAbsoluteFile();
		IRepositoryGroup group = RepositoryGroup.getDefault();
		try {
			IRepositoryInfo info;
			AbstractReadRepository rep;
			if (file.getName().endsWith(".jar")) { //$NON-NLS-1$
				String name = file.getName().substring(0, file.getName().lastIndexOf('.')) + ".offering"; //$NON-NLS-1$
				info = group.createRepositoryInfo(name, ContentJar2Repository.REPOSITORY_TYPE,
						ContentJar2Repository.REPOSITORY_VERSION, new CicFileLocation(file.getPath()), null);
				rep = ContentJar2Repository.createRepositoryObject(info);
			} else {
				info = group.createRepositoryInfo(file.getName(), ContentElementRepository.REPOSITORY_TYPE,
						ContentElementRepository.REPOSITORY_VERSION, new CicFileLocation(file.getParent()), null);
				rep = ContentElementRepository.createRepositoryObject(info);
			}
			if (rep == null)
				return null;
			return (IContentRepository) rep.setRepositoryInfo(info, false);
		} catch (CoreException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		}
		return null;
	}

	/**
	 * The repository behind references and cache handlers.
	 */
	public static IRepository getRawRepository(IRepository repository) {
		IRepository result = repository;
		while (result instanceof IRepositoryRef && ((IRepositoryRef) result).getRepository() != null
				&& ((IRepositoryRef) result).getRepository() != result)
			result = ((IRepositoryRef) result).getRepository();
		return result;
	}

	/**
	 * The info of a repository at the location, of any type.
	 */
	public static IRepositoryInfo createRepInfoForExistingRepository(IRepositoryGroup group, String location) {
		return createRepInfoForExistingRepository(group, location, null, null, location, null);
	}

	/**
	 * The info of a repository at the location; a null type or version lets any repository type
	 * open it.
	 */
	public static IRepositoryInfo createRepInfoForExistingRepository(IRepositoryGroup group, String name, String type, String version,
			String location, String settings) {
		File file = location == null ? null : new File(location).getAbsoluteFile();
		// A repository's repository.config or a disk's diskTag.inf stands for the folder that holds it.
		if (file != null && file.isFile() && (file.getName().equals("repository.config") || file.getName().equals(DiskTagFile.DISK_TAG_FILE))) //$NON-NLS-1$
			location = file.getParent();
		return group.createRepositoryInfo(name, type, version, new CicFileLocation(location), settings);
	}

	/**
	 * Adds the repository to the group.
	 * 
	 * @throws CoreException with the reason when it cannot be opened
	 */
	public static IRepository openExistingRepository(IRepositoryGroup group, IRepositoryInfo repInfo, IProgressMonitor monitor) throws CoreException {
		IRepository repository;
		try {
			repository = group.addExistingRepository(repInfo, false);
		} catch (IOException e) {
			throw new CoreException(RepositoryStatus.createSpecificStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, null), e));
		}
		if (repository == null) {
			IStatus status = repInfo.getLastOperationStatus();
			throw new CoreException(status != null && !status.isOK() ? status : RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY);
		}
		return repository;
	}

	/**
	 * Adds the existing repository to the group; null (the reason logged) when it cannot be opened.
	 */
	public static IRepository addExistingRepository(IRepositoryGroup group, IRepositoryInfo repInfo, boolean findPriorityBasedLocation) {
		try {
			return group.addExistingRepository(repInfo, findPriorityBasedLocation);
		} catch (CoreException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		}
		return null;
	}

	/**
	 * Adds the repository to the default group, or, when it is there already, evaluates its status
	 * again.
	 */
	public static IStatus addRepositoryOrRefreshStatus(IRepositoryInfo repInfo, IProgressMonitor monitor) {
		IRepositoryGroup group = RepositoryGroup.getDefault();
		IRepository repository = group.findRepository(repInfo);
		if (repository != null) {
			repository.refresh();
			return repository.getStatus(true);
		}
		try {
			openExistingRepository(group, repInfo, monitor);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		}
	}

	/**
	 * Creates the folder (and its parents) a new repository is to be written to.
	 */
	public static void prepareDirectory(String location) {
		File dir = new File(location);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * The info of a new directory repository at the location.
	 */
	public static IRepositoryInfo createRepInfoForNewRepository(String location) {
		return createRepInfoForNewRepository(RepositoryGroup.getDefault(), location);
	}

	/** The info of a new directory repository in the folder, made by the group. */
	public static IRepositoryInfo createRepInfoForNewRepository(IRepositoryGroup group, String location) {
		String path = new File(location).getAbsolutePath();
		return group.createRepositoryInfo(path, DirectoryRepository.REPOSITORY_TYPE,
				DirectoryRepository.REPOSITORY_VERSION, new CicFileLocation(path), null);
	}

	/**
	 * Opens the directory repository in the folder, creating it when there is none. Null when
	 * neither works.
	 */
	public static IRepository addOrCreateRepository(IRepositoryGroup group, File dir) {
		IRepositoryInfo info = group.createRepositoryInfo(dir.getAbsolutePath(), DirectoryRepository.REPOSITORY_TYPE,
				DirectoryRepository.REPOSITORY_VERSION, new CicFileLocation(dir.getAbsolutePath()), null);
		try {
			if (group.canAddExistingRepository(info).isOK()) {
				IRepository repository = group.addExistingRepository(info, false);
				if (repository != null)
					return repository;
			}
			if (!dir.exists())
				dir.mkdirs();
			return group.createRepository(info);
		} catch (CoreException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		}
		return null;
	}

	/**
	 * Writes a new repository digest (repository.xml) of the repository's current content.
	 */
	public static IStatus createNewRepositoryDigest(IRepository repository, IProgressMonitor monitor) {
		return repository.updateRepositoryDigest(1, monitor);
	}
}
