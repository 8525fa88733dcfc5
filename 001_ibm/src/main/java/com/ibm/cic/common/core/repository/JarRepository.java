/*
 * JarRepository serves a repository kept inside one jar or zip archive rather than a folder.
 * initializeRepository works out where the archive is and whether its directory exists on disk,
 * then stores a local or remote zip handler in m_jarHandler. Entry listing, stream reads, status
 * checks, deletion and clearing all go through that handler, so initializeRepository must succeed
 * before any of them. Adding content builds a nested ContentJar2Repository that shares the same
 * handler and is given a directory offset, fills it from the content's existing content repository
 * and any offering children, and then publishes an add event.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Writer;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentAddRemove;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Only archives whose names pass isArchiveName are accepted; any other location is left for other
 * repository types.
 */
public class JarRepository extends AbstractFileBasedRepository {

	public static String REPOSITORY_TYPE = "Jar"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1";	 //$NON-NLS-1$
	/**
	 * Stays null until initializeRepository accepts an archive name, and every method that
	 * dereferences it relies on that having happened.
	 */
	IZipFileHandler m_jarHandler;
	public static final String FILE_EXT = "jar"; //$NON-NLS-1$
	public static final String REPOSITORY_FILE_EXT = "." + FILE_EXT; //$NON-NLS-1$
	/**
	 * Set only in initializeRepository, from whether the directory holding the archive exists;
	 * canCreateRepository refuses creation when it is false.
	 */
	boolean m_isLocal = false;

	public JarRepository() {
		this(REPOSITORY_TYPE, REPOSITORY_VERSION);
	}

	protected JarRepository(String type, String version) {
		super(type, version);
		// The anonymous artifact repository returns the enclosing JarRepository, so artifact
		// lookups lead back to this archive.
		this.setArtifactRepository(new JarArtifactRepository() {

			public IRepository getRepository() {
				return JarRepository.this;
			}
		});
		setLayoutPolicy(new LayoutPolicyDefaultLayout(this));
		setSiteProperties(new RepositoryJarBasedSiteProperties(getLP()));
	}

	/**
	 * Whether the name ends in ".jar" or ".zip": a zip of a repository is read like its jar.
	 */
	static boolean isArchiveName(String name) {
		// endsWith is case-sensitive, so "repo.jar" matches but "repo.JAR" does not.
		return name.endsWith(REPOSITORY_FILE_EXT) || name.endsWith(CicConstants.getZipFileDotExt());
	}

	public IZipFileHandler getJHandler() {
		return m_jarHandler;
	}

	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		IStatus status = super.initializeRepository(repInfo);
		if (!status.isOK())
			return status;
		// The repository is taken as an archive when either the name or the location ends in ".jar"
		// or ".zip"; since && binds tighter than ||, a null name falls through to the location test
		// alone. Anything else yields CANCEL_STATUS so another repository type can be tried.
		if (repInfo.getName() != null && isArchiveName(repInfo.getName()) || isArchiveName(repInfo.getLocationStr())) {
			ICicLocation fileLocation;
			// A location ending in ".jar" or ".zip" names the archive itself, so locality is judged by its
			// parent directory; otherwise the location is a directory and the name is appended to
			// reach the archive.
			if (isArchiveName(repInfo.getLocationStr())) {
				fileLocation = repInfo.getLocation();
				File dirOrFile = repInfo.getLocation().toFile().getParentFile();
				m_isLocal = dirOrFile.exists();
			}
			else {
				// Example: name "repo.jar" with location "/data/repos" gives the archive
				// "/data/repos/repo.jar", and the repository is local if "/data/repos" exists.
				fileLocation = repInfo.getLocation().append(repInfo.getName());
				File dirOrFile = repInfo.getLocation().toFile();
				m_isLocal = dirOrFile.exists();
			}
			// Locality depends on the directory existing, not the archive file, so a new archive
			// in an existing folder still gets the file-based handler; otherwise the handler is
			// built from the location's URL.
			if (m_isLocal)
				m_jarHandler = new ZipFileHandler(fileLocation.toFile());
			else
				m_jarHandler = new ZipFileHandlerRemote(fileLocation.toURL());

			// Site properties are loaded only after the handler has been assigned, and
			// checkVersion then supplies the returned status.
			getSiteProperties().load();
			status = checkVersion();
		} else
			status = Status.CANCEL_STATUS;
		return status;
	}

	@Override
	public IStatus canAddExistingRepository(IRepositoryInfo repInfo) {
		// An existing archive repository is rejected at once when its site properties are absent.
		if (!(getSiteProperties()).exists())
			return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
		return super.canAddExistingRepository(repInfo);
	}

	@Override
	public IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo) {
		IStatus status = super.isRepInfoMatchingRepositoryObject(repInfo);
		if (status.isOK()) {
			// When the location is a directory, the info matches only if its name equals this
			// repository's name, and a null name never matches; a location that names the archive
			// itself keeps the superclass result.
			if (!isArchiveName(repInfo.getLocationStr())) {
				if (repInfo.getName() != null && repInfo.getName().equals(getName()))
					return status;
				return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
			}
		}
		return status;
	}

	@Override
	public IStatus canCreateRepository(IRepositoryInfo repInfo) {
		// Creation is allowed only for a local archive whose requested type and version both equal
		// this instance's exactly; a null type or version counts as a mismatch.
		if (m_isLocal) {
			String requestedType = repInfo.getType();
			if (requestedType == null || !requestedType.equals(getType()))
				return RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE;
			String requestedVer = repInfo.getVersion();
			if (requestedVer == null || !requestedVer.equals(getVersion()))
				return RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE_VERSION;
			return Status.OK_STATUS;
		}
		return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
	}

	protected IRepository createRepository(IRepositoryInfo repInfo) {

		// Writes default site information and saves it; an IOException is printed and null is
		// returned instead of this repository.
		getLP().setDefaultSiteInformation();
		try {
			getSiteProperties().save();
			return this;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected String[] getFileNames(ICicLocation relativeDirLocation, Filter filter) {
		// Scans every entry name in the archive and keeps the bare file name of each entry whose
		// path segments equal the requested directory and that the filter accepts; if none match,
		// the array is empty.
		List names = new ArrayList();
		Set allFileNames = getJHandler().getFileNames();
		for (Iterator iterator = allFileNames.iterator(); iterator.hasNext();) {
			String next = (String) iterator.next();
			CicFileLocation loc = new CicFileLocation(next);
			if (relativeDirLocation.toString().equals(loc.getPathSegments())) {
				String fileName = loc.getName();
				if (filter.acceptableFileName(fileName))
					names.add(fileName);
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	@Override
	public IContent addContent(IContent content) throws IOException {
		// check StatusContext before executing the task
		if (content == null || !isOpen() || isWritable() == false || canStoreMetadata() == false || !getStatus(true).isOK())
			return null;
		ICicLocation contentFolderPath = (getLP()).getRelativeTopDirPath((Class)content.getClass());
		String fileName = Writer.getFileName(content);
		Set fileNames = getJHandler().getFileNames();
		// The duplicate test uses the same top directory and file name the new entry would get, so
		// existing content is never overwritten and the call returns null.
		if (fileNames.contains((contentFolderPath.append(fileName)).toString())) {
			return null;// content cant be added
		}


		// The sub-repository lives inside this same archive, at the content type's top directory.
		IContentRepository subRepository = createSubRepository(content, null, fileName, getLP().getRelativeTopDirPath((Class)content.getClass()));
		if (subRepository == null)
			return null;
		
		//if cer valid, copy CER content to new jar
		IContentRepository cer = RepositoryUtils.getContentRepository(content);
		if (cer != null)
			subRepository.copyFrom(cer, null);
		
		// For an offering, the children of its assembly go into the new sub-repository, and an
		// update offering is also registered with the update handler.
		if(content instanceof IOffering){
			IOffering offering = (IOffering) content;
			addOfferingChildrenToCer(offering, subRepository);
			if(UpdateOfferingUtils.isUpdate(offering)){
				m_updateOfferingHandler.setUpdateOffering(offering, null);
			}
		}

		// build the new content object from the sub repository's element
		IContent added = subRepository.getElement();
		if (added != null) {
			// The stored path is the element's own type directory plus the file name, which is
			// then announced through the add event.
			added = customizeNewIContentObject(subRepository, added, getLP().getRelativeTopDirPath((Class)added.getClass()).append(fileName));

			// update Global Structures
			publishEvent(new RepositoryEventContentAddRemove(this, added, true));
		}
		return added;
	}

	/**
	 * Collects every element of a ContentCollection built from the assembly and the offering's
	 * properties, then adds them in one call. An offering with no assembly yields OK, and an
	 * IOException yields the cannot-add status.
	 */
	private IStatus addOfferingChildrenToCer(IOffering offering, IRepository subRepo){
		IStatus status = Status.OK_STATUS;
		IAssembly assembly = offering.getAssembly();
		if(assembly != null){
			ContentCollection contentCollection = new ContentCollection(assembly, offering.getProperties(), false, null);
			List elements = new ArrayList();
			for (Iterator iter = contentCollection.iterator(); iter.hasNext();) {
				elements.add(iter.next());
			}
			try {
				subRepo.addContent(elements);
			} catch (IOException e) {
				e.printStackTrace();
				status = RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_ADDED;
			}
		}
		return status;
	}
	
	protected IContentRepository createSubRepository(IContent content, Class contentClass, String fileName, ICicLocation relativeLocation) {
		IRepository repository = null;
		// File names that fail the default-extension test get no sub-repository, and the method
		// returns null.
		if (CicConstants.fileMatchesDEFAULT_EXTENSIONS(fileName)) {
				// Resolves the archive path the same way initializeRepository does, so the nested
				// repository opens the same file.
				ICicLocation subLoc = isArchiveName(getLocationStr()) ? getLocation() : getLocation().append(getName());
				IRepositoryInfo subRepositoryInfo = RepositoryGroup.getDefault().createRepositoryInfo(fileName, ContentJar2Repository.REPOSITORY_TYPE, ContentJar2Repository.REPOSITORY_VERSION, subLoc, null);
				try {
					// The shared handler, the content element and the directory offset let the
					// nested repository work within its own folder of this archive.
					subRepositoryInfo.setProperty(ContentJar2Repository.REPOSITORY_J_HANDLER, getJHandler());
					subRepositoryInfo.setProperty(ContentJar2Repository.REPOSITORY_ELEMENT, content);
					subRepositoryInfo.setProperty(ContentJar2Repository.INTERNAL_DIR_OFFSET, relativeLocation.toString());
					AbstractReadRepository rep = ContentJar2Repository.createRepositoryObject(subRepositoryInfo);
					// The second argument is true only when content is given; a null result from
					// either call leaves the method returning null.
					if (rep == null || rep.setRepositoryInfo(subRepositoryInfo, content != null) == null)
						repository = null; // problem in init of subRepository
					else {
						repository = rep;
						repository.setRepositoryReference(this.getRepositoryReference());
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
		}
		return (IContentRepository) repository;
	}

	public InputStream getContentInputStream(IContent content) throws IOException {
		// The content's location string is used directly as the entry path inside the archive.
		return getInputStream(content.getLocation().toString());
	}

	public InputStream getInputStream(String relativePath) throws IOException {
		return m_jarHandler.getInputStream(relativePath);
	}

	public IStatus getStatus(boolean reEvaluate) {
		// With reEvaluate true, the stored status is reset from whether the archive file exists;
		// with false, the stored status is returned unchanged.
		if (reEvaluate)
			if (m_jarHandler.getFile().exists())
				setStatus(Status.OK_STATUS);
			else
				setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
		return super.getStatus(reEvaluate);
	}

	public IStatus doSaveContent(IContent content) throws IOException {
		// Saving is a delete followed by a re-add, and the add runs only when the delete left an
		// OK status.
		IStatus status = doDeleteContent(content);
		if (status.isOK())
			status = doAddContent(content);
		return status;
	}

	public IStatus doDeleteContent(IContent content) throws IOException {
		if (!getStatus(true).isOK())
			return getStatus(false);
		IRepository rep = getContentRepository(content);
		if (rep != null) {
			// The content's own sub-repository is deleted fully, and an update offering is
			// unregistered only after that deletion succeeds.
			if (rep.delete(true).isOK()) {
				if (UpdateOfferingUtils.isUpdate(content)) {// content is already deleted
					m_updateOfferingHandler.unsetUpdateOffering((IOffering) content);
				}
			}
		}
		return getStatus(false);
	}

	public IStatus delete(boolean mustClear) {
		// dispose runs first; after that, mustClear false removes only the main site property
		// files, while mustClear true deletes the whole archive through the handler. Either
		// failure sets the cannot-access status.
		if (getStatus(false).isOK())
			// base class cleanup
			dispose();
		if (getStatus(false).isOK()) {
			if (!mustClear) {
				// delete only the site property files
				try {
					m_jarHandler.deleteFiles(RepositoryFileBasedSiteProperties.REP_MAIN_SITE_PROPERTY_FILES);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
				}
			} else {
				if (!m_jarHandler.delete())
					setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
			}
		}
		return getStatus(false);
	}

	public IStatus clear() {
		if (getStatus(false).isOK()) {
			Set files = m_jarHandler.getFileNames();
			// delete all files except the site property files
			files.removeAll(RepositoryFileBasedSiteProperties.REP_MAIN_SITE_PROPERTY_FILES);
			try {
				m_jarHandler.deleteFiles(files);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
			}
		}
		return super.clear();
	}

	/**
	 * An archive has no folder to hold a repository.xml beside its entries: nothing is written.
	 */
	public IStatus updateRepositoryDigest(int digestVersion, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
