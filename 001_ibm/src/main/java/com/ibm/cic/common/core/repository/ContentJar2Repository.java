/*
 * Stores one repository in a local or remote jar. Its IContent element is an entry named from the
 * internal directory offset plus the repository name, and its NLS property files sit under the
 * layout policy's NLS directory. Shareable entities go into a second jar beside it, and each one
 * is written as a sub-repository of this same type. A sub-repository gets the parent's second-jar
 * handler through the REPOSITORY_J_HANDLER property, so its element and its own entities are
 * entries in that shared jar, and deleting it removes entries rather than a file.
 * initializeRepository must run before the element, NLS and content methods, because it builds the
 * handlers and the entry name they use.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Writer;
import com.ibm.cic.common.core.repository.nls.ContentJarResourceManager;
import com.ibm.cic.common.core.repository.nls.ContentResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class ContentJar2Repository extends AbstractFileBasedRepository implements IContentRepository {

	/**
	 * Used both for this repository and for every sub-repository info built in
	 * createSubRepository, so sub-repositories are always of this same type.
	 */
	public static String REPOSITORY_TYPE = "ContentJar2"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$
	/**
	 * Jar that holds this repository's element and NLS files; for a sub-repository this is the
	 * parent's second jar, passed in through REPOSITORY_J_HANDLER.
	 */
	IZipFileHandler m_jarHandler;
	/**
	 * Second jar holding shareable entities; getJ2Handler creates it lazily, unless
	 * initializeRepository already made it the same object as m_jarHandler.
	 */
	IZipFileHandler m_jar2Handler;
	public static final String REPOSITORY_SE_FILE_EXT = "_SE.jar"; //$NON-NLS-1$
	/**
	 * True only when the parent folder of the location exists; chooses file-based or URL-based
	 * handlers, and canCreateRepository requires it.
	 */
	boolean m_isLocal = false;
	/**
	 * True when the jar handler came from the repository info; doDelete and clear then remove
	 * entries inside the shared jar instead of deleting a whole file.
	 */
	boolean m_isExistingJHandler = false;

	/**
	 * Entry path of the element inside m_jarHandler; rebuilt by setName because it contains the
	 * name.
	 */
	private String m_internalElementFileName;
	/**
	 * Last sub-repository made by createSubRepository; reused and only renamed when that method is
	 * called with null content.
	 */
	IRepository m_subrepository = null;

	//static strings
	public static String REPOSITORY_ELEMENT = "RepositoryElement"; //$NON-NLS-1$
	public static String INTERNAL_DIR_OFFSET = "InternalDirOffset"; //$NON-NLS-1$
	protected static String REPOSITORY_J_HANDLER = "JHandler"; //$NON-NLS-1$

	public ContentJar2Repository() {
		this(REPOSITORY_TYPE, REPOSITORY_VERSION);
	}

	protected ContentJar2Repository(String type, String version) {
		super(type, version);
		// Artifact create and delete are no-ops here, and artifact paths are resolved against this
		// repository's location.
		setArtifactRepository(new DirectoryArtifactRepository() {

			@Override
			public IRepository getRepository() {
				return ContentJar2Repository.this;
			}
			@Override
			public void createArtifactRepository(IRepositoryInfo repInfo) {
			}
			@Override
			public void deleteArtifactRepository() {
			}
		});
		// getCEJ2LP casts getLP() to this type, so subclasses must keep a layout policy of this
		// class.
		setLayoutPolicy(new LayoutPolicyCEJ2P1(this));
	}

	/**
	 * Returns null when initialization does not give OK, for example when there is no name or the
	 * location is not an archive name; createSubRepository checks for that null.
	 */
	static AbstractReadRepository createRepositoryObject(IRepositoryInfo repInfo) {
		AbstractReadRepository result = new ContentJar2Repository();
		if (!result.initializeRepository(repInfo).isOK())
			result = null;
		return result;
	}

	protected LayoutPolicyCEJ2P1 getCEJ2LP() {
		return (LayoutPolicyCEJ2P1) getLP();
	}

	public void dispose() {
		if (m_jarHandler != null)
			m_jarHandler.dispose();
		if (m_jar2Handler != null)
			m_jar2Handler.dispose();
	}

	public IZipFileHandler getJHandler() {
		return m_jarHandler;
	}

	/**
	 * Lazily creates the handler for the shareable entity jar next to this repository's jar.
	 */
	public IZipFileHandler getJ2Handler() {

		// For a sub-repository this is never null here, because initializeRepository set it to the
		// shared handler. Otherwise, a location such as "repo/c.jar" gives a second jar at
		// "repo/c_SE.jar".
		if (m_jar2Handler == null) {
			if (m_isLocal)
				m_jar2Handler = new ZipFileHandler(new File(getSEFileName(getLocationStr())));
			else
				m_jar2Handler = new ZipFileHandlerRemote(new CicFileLocation(getSEFileName(getLocationStr())).toURL());
		}

		return m_jar2Handler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractRepository#initializeRepository(com.ibm.cic.common.core.
	 * repository.IRepositoryInfo)
	 */
	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		// Only locations ending in ".jar" (or ".zip", a jar repository's zip) with a name are
		// accepted; getSEFileName relies on that suffix being present.
		if (!super.initializeRepository(repInfo).isOK() || repInfo.getName() == null
				|| !JarRepository.isArchiveName(repInfo.getLocationStr())) {
			// A cancel status, not an error; createRepositoryObject treats any non-OK status as
			// failure and returns null.
			return Status.CANCEL_STATUS;
		}

		// The offset must be set before the next line, which builds the element entry path from
		// it.
		getCEJ2LP().setInternalDirectoryOffset(repInfo.getNonNullStringProperty(INTERNAL_DIR_OFFSET));
		m_internalElementFileName = getCEJ2LP().getInternalDirectoryOffset().append(repInfo.getName()).toString();

		File file = repInfo.getLocation().toFile();
		File parent = file.getParentFile();
		if (parent != null) {
			// The parent folder is checked, not the jar itself, so a jar not yet created inside an
			// existing folder still counts as local and can be created.
			m_isLocal = parent.exists();
		} else {
			// With no parent, m_isLocal stays false, so the handler below is built from the
			// location URL.
			setWritable(false);
		}

		// Set only by a parent's createSubRepository, which passes its second-jar handler.
		m_jarHandler = (IZipFileHandler) repInfo.getProperty(REPOSITORY_J_HANDLER);
		if (m_jarHandler == null) {
			if (m_isLocal)
				m_jarHandler = new ZipFileHandler(file);
			else
				m_jarHandler = new ZipFileHandlerRemote(repInfo.getLocation().toURL());
		} else {
			// A sub-repository keeps its own shareable entities in the same shared jar it reads
			// its element from.
			m_jar2Handler = m_jarHandler;
			m_isExistingJHandler = true;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Replaces the last extension (".jar", or ".zip" for a zipped repository) with "_SE.jar", for
	 * example "a/b.jar" becomes "a/b_SE.jar". Throws if the name has no ".".
	 */
	/**
	 * The shareable entity jar beside the repository jar, when it exists locally, with its size.
	 */
	public java.util.HashMap getSecondaryContentInfoMap() {
		// Empty when the location gives no local file or the second jar does not exist; otherwise
		// there is one entry keyed by the second jar's file name.
		java.util.HashMap result = new java.util.HashMap();
		File seFile = new CicFileLocation(getSEFileName(getLocationStr())).toFile();
		if (seFile != null && seFile.isFile()) {
			com.ibm.cic.common.downloads.SimpleContentInfo info = new com.ibm.cic.common.downloads.SimpleContentInfo();
			info.setSize(seFile.length());
			result.put(seFile.getName(), info);
		}
		return result;
	}

	/**
	 * Used for this repository's own location and, in copyShareableEntitiesFrom, for a source
	 * repository's location.
	 */
	String getSEFileName(String name) {
		return new StringBuffer(name.substring(0, name.lastIndexOf('.'))).append(REPOSITORY_SE_FILE_EXT).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractRepository#canAddExistingRepository(com.ibm.cic.common.core
	 * .repository.IRepositoryInfo)
	 */
	public IStatus canAddExistingRepository(IRepositoryInfo repInfo) {

		// An existing repository is accepted only when the jar is a real file that already
		// contains the element entry for this name.
		if (getJHandler().getFile().isFile() && getJHandler().getFileNames().contains(m_internalElementFileName)) {
			return super.canAddExistingRepository(repInfo);
		}
		return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractRepository#isRepInfoMatchingRepositoryObject(com.ibm.cic
	 * .common.core.repository.IRepositoryInfo)
	 */
	public IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo) {
		IStatus result = super.isRepInfoMatchingRepositoryObject(repInfo);
		if (!result.isOK())
			return result;
		// The name must match exactly, because it decides which element entry is read from the
		// jar.
		if (repInfo.getName() == null || !repInfo.getName().equals(getName()))
			return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
		return result;
	}

	public IStatus canCreateRepository(IRepositoryInfo repInfo) {
		// Creation needs a local location and an IContent under REPOSITORY_ELEMENT, since
		// createRepository casts and writes that element.
		if (!m_isLocal || !(repInfo.getProperty(REPOSITORY_ELEMENT) instanceof IContent)) {
			return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
		}
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractRepository#createRepository(com.ibm.cic.common.core.repository
	 * .IRepositoryInfo)
	 */
	protected IRepository createRepository(IRepositoryInfo repInfo) throws IOException, CoreException {
		// Site information is set before the element is written into the jar.
		getLP().setDefaultSiteInformation();
		addElement((IContent) repInfo.getProperty(REPOSITORY_ELEMENT));
		return this;
	}

	public IStatus saveElement(IContent element) throws IOException {
		// When the jar cannot be opened, nothing is written but OK is still returned; close runs
		// in the finally block even if writing throws.
		if (m_jarHandler.openToAddOrDeleteFiles()) {
			try {
				ZipOutputStream zout = m_jarHandler.startAddingFile(m_internalElementFileName);
				RepositoryUtils.writeToStream(element, zout);
				m_jarHandler.completeAddingFile();
			} finally {
				m_jarHandler.close();
			}
		}
		return Status.OK_STATUS;
	}

	/*
	 * Writes the element into the jar under the internal element file name.
	 */
	public IStatus addElement(IContent element) throws IOException {
		// Same flow as saveElement but written with Writer.write; close still runs when writing
		// throws, and completeAddingFile is then skipped.
		if (m_jarHandler.openToAddOrDeleteFiles()) {
			try {
				ZipOutputStream zout = m_jarHandler.startAddingFile(m_internalElementFileName);
				Writer.write(element, zout);
				m_jarHandler.completeAddingFile();
			} finally {
				m_jarHandler.close();
			}
		}
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractReadRepository#getAllFixes(org.eclipse.core.runtime.IProgressMonitor
	 * )
	 */
	public List getAllFixes(IProgressMonitor progressMonitor) {
		// This repository type holds one content element, so offerings, fixes and updates are
		// always empty lists.
		return Collections.EMPTY_LIST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractReadRepository#getAllOfferings(org.eclipse.core.runtime
	 * .IProgressMonitor)
	 */
	public List getAllOfferings(IProgressMonitor progressMonitor) {
		return Collections.EMPTY_LIST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractReadRepository#getAllUpdates(com.ibm.cic.common.core.model .IIdentity,
	 * org.osgi.framework.Version, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public List getAllUpdates(IIdentity offeringId, Version offeringVersion, IProgressMonitor progressMonitor) {
		return Collections.EMPTY_LIST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractFileBasedRepository#getFileNames(com.ibm.cic.common.core
	 * .model .ICicLocation,
	 * com.ibm.cic.common.core.repository.AbstractFileBasedRepository.Filter)
	 */
	protected String[] getFileNames(ICicLocation relativeDirLocation, AbstractFileBasedRepository.Filter filter) {
		// Lists entries of the second jar whose path-segment value equals relativeDirLocation's
		// string form, and returns only their last names that pass the filter.
		List result = new ArrayList();
		Set allFileNames = getJ2Handler().getFileNames();
		for (Iterator iter = allFileNames.iterator(); iter.hasNext();) {
			ICicLocation loc = new CicFileLocation((String) iter.next());
			if (relativeDirLocation.toString().equals(loc.getPathSegments())) {
				String fileName = loc.getName();
				if (filter.acceptableFileName(fileName))
					result.add(fileName);
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.core.repository.IContentRepository#addContent(com.ibm.cic.common.core.model
	 * .IContent)
	 */
	public IContent addContent(IContent content) throws IOException {
		// The content's own repository is taken as the source to copy its files from.
		IContent result = doAddContent(content, content.getRepository());
		return result;
	}

	public IStatus addContent(List contentList) throws IOException {
		if (!contentList.isEmpty()) {
			// Every element is treated as coming from the repository of the first one; the empty
			// check keeps get(0) from failing.
			return doAddContent(contentList, ((IContent) contentList.get(0)).getRepository());
		}
		return Status.OK_STATUS;
	}

	public IStatus doAddContent(List contentList, IRepository rep) throws IOException {
		// Opens the second jar once for the whole batch and closes it after the last element.
		getJ2Handler().openToAddOrDeleteFiles();
		for (Iterator iterator = contentList.iterator(); iterator.hasNext();) {
			IContent element = (IContent) iterator.next();
			doAddContent(element, rep);
		}
		getJ2Handler().close();
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractRepositoryCEP#createSubRepository(com.ibm.cic.common.core
	 * .model.IContent)
	 */
	protected IContentRepository createSubRepository(IContent content, Class contentClass, String simpleFileName,
			ICicLocation relativeLocation) {
		// Only file names matching the default extensions get a sub-repository; any other name
		// clears m_subrepository and returns null.
		if (CicConstants.fileMatchesDEFAULT_EXTENSIONS(simpleFileName)) {
			// With null content, the existing sub-repository is renamed; setName rebuilds its
			// element entry path and resets its layout policy.
			if (m_subrepository != null && content == null) {
				//reset the name
				m_subrepository.setName(simpleFileName);
			} else {
				// Built with this repository's own location, so the sub-repository passes the
				// archive-name check in initializeRepository.
				IRepositoryInfo subRepositoryInfo = new RepositoryInfo(simpleFileName, REPOSITORY_TYPE, REPOSITORY_VERSION,
						getLocation(), null);
				try {
					// Handing over the second jar makes the sub-repository write its element
					// there, under the relativeLocation offset set two lines below.
					subRepositoryInfo.setProperty(REPOSITORY_J_HANDLER, getJ2Handler());
					subRepositoryInfo.setProperty(REPOSITORY_ELEMENT, content);
					subRepositoryInfo.setProperty(INTERNAL_DIR_OFFSET, relativeLocation.toString());
					AbstractReadRepository rep = createRepositoryObject(subRepositoryInfo);
					if (rep == null) {
						m_subrepository = null;
					} else if (rep.setRepositoryInfo(subRepositoryInfo, content != null) != null) {
						m_subrepository = rep;
						m_subrepository.setRepositoryReference(getRepositoryReference());
					}
				} catch (Throwable e) {
					//catch all to bypass any initialization exceptions with JHandler
					e.printStackTrace();
				}
			}
		} else {
			m_subrepository = null;
		}
		return (IContentRepository) m_subrepository;
	}

	/**
	 * contentRep should not be the same as this, i.e. contentRep should point to the zip from which content
	 * come.
	 */
	protected IContent doAddContent(IContent content, IRepository contentRep) throws IOException {
		// Only IShareableEntity content is stored; other content, or a failed sub-repository,
		// gives null.
		if (content instanceof IShareableEntity) {
			String fileName = Writer.getFileName(content); 
			IContentRepository subRepository = createSubRepository(content, null, fileName, getLP()
					.getRelativeTopSeDirPath());
			if (subRepository != null) {
				// Copies NLS files and nested shareable entities from the source's content
				// repository into the new sub-repository.
				if (contentRep != null) {
					IContentRepository cer = contentRep.getContentRepository(content);
					if (cer != null) {
						subRepository.copyFrom(cer, null);
					}
				}
				// The metadata maps are updated before the returned object is built.
				addInfoToRepositoryMetadataMaps(content);
				// The returned content is the element read back from the jar, placed at the top
				// shareable-entity folder plus its file name.
				return customizeNewIContentObject(subRepository, subRepository.getElement(), getLP()
						.getRelativeTopSeDirPath().append(fileName));
			}
		}
		return null;
	}

	public InputStream getContentInputStream(IContent content) throws IOException {
		// The content's location is used as the entry path inside the main jar.
		return getInputStream(content.getLocation().toString());
	}

	public InputStream getInputStream(String relativePath) throws IOException {
		return m_jarHandler.getInputStream(relativePath);
	}

	public IStatus getStatus(boolean reEvaluate) {
		if (reEvaluate) {
			// A re-check only tests whether the main jar file exists, then stores OK or a
			// cannot-access status.
			if (m_jarHandler.getFile().exists()) {
				setStatus(Status.OK_STATUS);
			} else {
				setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
			}
		}
		return super.getStatus(reEvaluate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.AbstractRepositoryCEP#doSaveContent(com.ibm.cic.common.core.model
	 * .IContent)
	 */
	public IStatus doSaveContent(IContent content) throws IOException {
		// Saving is the same as adding; content that is not a shareable entity makes addContent
		// return null, and OK is returned anyway.
		addContent(content);
		return Status.OK_STATUS;
	}

	public IStatus doDeleteContent(IContent content) throws IOException {
		// Deletion runs only when the re-checked status is OK; the stored status is returned
		// afterwards.
		if (getStatus(true).isOK()) {
			IRepository rep = getContentRepository(content);
			if (rep != null)
				rep.delete(true);
		}
		return getStatus(false);
	}

	/**
	 * A repository with its own jar deletes the whole file; a sub-repository removes only its
	 * element entry from the shared jar.
	 */
	public void doDelete() {
		removeInfoFromRepositoryMetadataMaps(getElement());
		if (!m_isExistingJHandler) {
			if (!getJHandler().delete())
				setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
		} else {
			Set deleteSet = new HashSet();
			deleteSet.add(m_internalElementFileName);
			try {
				getJHandler().deleteFiles(deleteSet);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
			}
		}
	}

	/**
	 * A repository with its own second jar deletes that file; a sub-repository instead removes,
	 * from the shared jar, every entry whose name starts with its top shareable-entity folder.
	 * super.clear() runs in every case.
	 */
	public IStatus clear() {
		if (getStatus(false).isOK()) {
			if (!m_isExistingJHandler) {
				if (!getJ2Handler().delete())
					setStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this));
			} else if (getJ2Handler().getFile().exists()) {
				Set files = getJ2Handler().getFileNames();
				String offset = getCEJ2LP().getRelativeTopSeDirPath().toString();
				Set deleteSet = new HashSet();
				for (Iterator iter = files.iterator(); iter.hasNext();) {
					String name = (String) iter.next();
					if (name.startsWith(offset)) {
						deleteSet.add(name);
					}
				}
				try {
					m_jar2Handler.deleteFiles(deleteSet);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return super.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.IContentRepository#addNLSFile(java.lang.String,
	 * java.io.InputStream)
	 */
	public IStatus addNLSFile(String fileName, InputStream source) throws IOException {
		ICicLocation contentFolderPath = getLP().getRelativeTopNLSDirPath();
		if (m_jarHandler.openToAddOrDeleteFiles()) {
			try {
				ZipOutputStream zout = m_jarHandler.startAddingFile(contentFolderPath.append(fileName).toString());
				// Copies the stream into the new entry in 1024-byte chunks until read returns -1.
				byte[] buf = new byte[1024];
				int num;
				while ((num = source.read(buf, 0, buf.length)) != -1) {
					zout.write(buf, 0, num);
				}
				m_jarHandler.completeAddingFile();
			} finally {
				m_jarHandler.close();
			}
		}
		return Status.OK_STATUS;
	}

	/*
	 * Copies the NLS files first and, if that succeeds, the shareable entities.
	 */
	public IStatus copyFrom(IContentRepository cer, IProgressMonitor monitor) {
		// Both steps always return OK, so the shareable-entity copy always runs after the NLS
		// copy.
		IStatus result = copyNLSFrom(cer);
		if (result.isOK()) {
			result = copyShareableEntitiesFrom(cer, monitor);
		}
		return result;
	}

	protected IStatus copyShareableEntitiesFrom(IContentRepository cer, IProgressMonitor monitor) {
		// When the source has the same type and this second jar is not yet created, the whole
		// source second jar is downloaded as one file. Otherwise, including for sub-repositories
		// whose second jar is already set, entities are added one by one.
		if (cer instanceof ContentJar2Repository && m_jar2Handler == null) {
			try {
				//download the source's shareable entity jar
				URL remote = new CicFileLocation(getSEFileName(((IRepository) cer).getLocationStr())).toURL();
				// If the URL is not valid, nothing is copied and OK is still returned.
				if (TransferUtils.validURL(remote)) {
					TransferUtils.download(new CicFileLocation(getSEFileName(((IRepository) cer).getLocationStr()))
							.toURL(), getJ2Handler().getName());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			List ses = ((IRepository)cer).getAllShareableEntities(null);
			try {
				doAddContent(ses, cer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Status.OK_STATUS;
	}

	public IStatus copyNLSFrom(IContentRepository cer) {
		//openToAddOrDeleteFiles will be called from addNLSFile
		try {
			getJHandler().openToAddOrDeleteFiles();
			// A file that fails to copy is printed and skipped, so the rest are still copied.
			String[] fileList = cer.getNLSFileList();
			for (int i = 0; i < fileList.length; i++) {
				try {
					addNLSFile(fileList[i], cer.openNLSFileStream(fileList[i]));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			getJHandler().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.core.repository.IContentRepository#getElement()
	 */
	public IContent getElement() {
		IContent result = null;
		// Reads the element from the jar entry named by m_internalElementFileName.
		result = getJHandler().getIContentElement(m_internalElementFileName);
		//always set the location as the name of the archive container
		initializeExtModel(result, new CicFileLocation(getName()));
		return result;
	}

	public void setName(String name) {
		super.setName(name);
		// super.setName must run first, because the entry path is rebuilt from getName().
		m_internalElementFileName = getCEJ2LP().getInternalDirectoryOffset().append(getName()).toString();
		getLP().reset();
	}

	/*
	 * 
	 * @see com.ibm.cic.common.core.repository.IContentRepository#getNLSFileList()
	 */
	public String[] getNLSFileList() {
		List result = new ArrayList();
		ICicLocation subPath = getLP().getRelativeTopNLSDirPath();
		for (Iterator iter = getJHandler().getFileNames().iterator(); iter.hasNext();) {
			ICicLocation loc = new CicFileLocation((String) iter.next());
			String file = loc.getNextSegment(subPath);
			// Keeps only names ending in ".properties", taken as the next segment after the NLS
			// folder.
			if (file != null && file.endsWith(".properties")) //$NON-NLS-1$
				result.add(file);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.core.repository.IContentRepository#isEmpty()
	 */
	public boolean isEmpty() {
		// Always false, so callers never treat this repository as empty.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.repository.IContentRepository#openNLSFileStream(java.lang.String)
	 */
	public InputStream openNLSFileStream(String fileName) throws IOException {
		// Reads from the main jar, using the NLS folder and file name joined as strings.
		return getInputStream(new StringBuffer().append(getLP().getRelativeTopNLSDirPath()).append(fileName)
				.toString());
	}

	public IStatus performNLSupdate(IContent element) {
		// NLS updates use the "messages" files under the NLS folder of the main jar.
		ICicLocation loc = getLP().getRelativeTopNLSDirPath().append("messages"); //$NON-NLS-1$
		ContentResourceManager resourceManager = new ContentJarResourceManager(m_jarHandler, loc);
		return resourceManager.performNLSupdate(element);
	}

	/**
	 * @return Returns the isExistingJHandler.
	 */
	public boolean isExistingJHandler() {
		return m_isExistingJHandler;
	}

	/**
	 * Update offerings are not supported here; both calls return a cancel status.
	 */
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
		return Status.CANCEL_STATUS;
	}

	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		return Status.CANCEL_STATUS;
	}

}
