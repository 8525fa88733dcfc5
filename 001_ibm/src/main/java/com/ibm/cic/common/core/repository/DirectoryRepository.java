/*
 * A repository stored as a plain directory on the local file system, where each content element
 * becomes its own file written through a per-element sub repository obtained from
 * createSubRepository. The constructor wires in an anonymous artifact repository that calls back
 * into this object for create and delete, then sets a default layout policy and site properties
 * built on that layout. Initialization loads the site properties and checks the version before it
 * initializes the artifact repository. Adding content copies the element, and for offerings its
 * children, into the sub repository, records the file in the table of contents and publishes an
 * add event; deleting and clearing walk the directory and handle site property files separately.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.impl.AbstractPathWriteArtifactRepository;
import com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations;
import com.ibm.cic.common.core.internal.repository.TableOfContents;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Writer;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentAddRemove;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DirectoryRepository extends AbstractFileBasedRepository {

	/**
	 * canCreateRepository compares requests against getType() and getVersion(), which the default
	 * constructor sets from these two fields; they are not final, so reassigning them changes what
	 * new instances accept.
	 */
	public static String REPOSITORY_TYPE = "Dir"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$
	
	/**
	 * Site property key read by constructFileName; only the ContentElementRepository value is
	 * tested, and any other value, including a missing one, gives offerings a ".jar" file name.
	 */
	public static String DEF_OFFERING_SUB_REP = "DirDefaultOfferingStorage"; //$NON-NLS-1$
	public static String DEF_OFFERING_CON_SUB_REP_VAL = "ContentElementRepository"; //$NON-NLS-1$
	public static String DEF_OFFERING_JAR_SUB_REP_VAL = "JarElementRepository"; //$NON-NLS-1$


	/**
	 * Instantiates and initializes a repository
	 *  
	 */
	public DirectoryRepository() {
		this(REPOSITORY_TYPE, REPOSITORY_VERSION);
	}

	/**
	 * Succeeds only when the location is an existing directory that does not yet hold a file named
	 * after the repository (or the name is null); otherwise the result is CANCEL_STATUS, for
	 * example when the location is a file or the model file is already there. Each step runs only
	 * after an OK status, so the first failing status is returned unchanged.
	 */
	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		IStatus status = super.initializeRepository(repInfo);
		if (status.isOK()) {
			getSiteProperties().load();
			status = checkVersion();
			if (status.isOK()) {
				File location = repInfo.getLocation().toFile(); 
			    if (location.isDirectory() &&
					(getName() == null || !new File(location, getName()).exists() ) ) {
					// directory exists and the model file does not exist yet
					status = getWriteArtifactRepository().initializeArtifactRepository(repInfo);
				} else {
					status = RepositoryStatus.CANCEL_STATUS;
				}
			}
		}
		return status;
	}

	/**
	 * Instantiates the repository
	 *  
	 */
	protected DirectoryRepository(String type, String version) {
		super(type, version);
		// The anonymous artifact repository reports this instance as its repository and routes
		// create and delete to doCreateArtifactRepository and doDeleteArtifactRepository;
		// getWriteArtifactRepository casts it to AbstractPathWriteArtifactRepository, so a
		// replacement must keep that type.
		setArtifactRepository(new DirectoryArtifactRepository() {

			public IRepository getRepository() {
				return DirectoryRepository.this;
			}

			public void createArtifactRepository(IRepositoryInfo repInfo) {
				doCreateArtifactRepository(repInfo);
			}

			public void deleteArtifactRepository() {
				doDeleteArtifactRepository();
			}
		});
		setLayoutPolicy(new LayoutPolicyDefaultLayout(this));
		// The site properties are built from getLP(), so the layout policy has to be set on the
		// line before.
		setSiteProperties(new RepositoryFileBasedSiteProperties(getLP()));
	}
	
	
	
	/**
	 * Passes the artifact root queries through to the artifact-level locator and derives the temp
	 * and extra directories as the "tmp" and "extra" children of this repository's location, which
	 * is read on each call.
	 */
	class RevealFileLocations implements IRevealFileLocations {
		private IRevealArtifactFileLocations artifactLocations;
		
		public RevealFileLocations(IRevealArtifactFileLocations artifactLocations) {
			this.artifactLocations = artifactLocations;
		}

		public File[] revealUsedArtifactRoots() {
			return artifactLocations.revealUsedArtifactRoots();
		}
		
		public String[] revealArtifactRootNames() {
			return artifactLocations.revealArtifactRootNames();
		}
		
		public File getTempDir() {
			return getLocation().append("tmp").toFile(); //$NON-NLS-1$
		}

		public File getExtraDir() {
			return getLocation().append("extra").toFile(); //$NON-NLS-1$
		}
	}
	
	/**
	 * IRevealFileLocations is offered only when the artifact locator adapter exists, otherwise
	 * null, and a new wrapper is built on each call; every other adapter type goes to the
	 * superclass.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IRevealFileLocations.class) {
			IRevealArtifactFileLocations ral = (IRevealArtifactFileLocations) getAdapter(IRevealArtifactFileLocations.class);
			if (ral != null) {
				return new RevealFileLocations(ral);
			}
			else {
				return null;
			}

		}
		return super.getAdapter(adapter);
	}
	
	private AbstractPathWriteArtifactRepository getWriteArtifactRepository() {
		return (AbstractPathWriteArtifactRepository) getArtifactRepository();
	}

	/**
	 * A directory without a site properties file is rejected before the superclass checks run.
	 */
	public IStatus canAddExistingRepository(IRepositoryInfo repInfo) {
		if (!getSiteProperties().exists()) {
			return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
		}

		return super.canAddExistingRepository(repInfo);
	}

	public IStatus canCreateRepository(
			IRepositoryInfo repInfo) {
		String requestedType = repInfo.getType();
		if (requestedType == null || !requestedType.equals(getType())) {
			return RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE;
		}
		String requestedVer = repInfo.getVersion();
		if (requestedVer == null || !requestedVer.equals(getVersion())) {
			return RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE_VERSION;
		}
		return Status.OK_STATUS;
	}
		
	/**
	 * Default site information is written and saved before the artifact repository is created; an
	 * IOException yields null instead of this repository.
	 */
	protected IRepository createRepository(IRepositoryInfo repInfo) {
		// If there is no site info, then this is a fresh site and we
		// need to write out the version (and assume it is the default version).
		getLP().setDefaultSiteInformation();

		try {
			getSiteProperties().save();
			getWriteArtifactRepository().createArtifactRepository(repInfo);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	/**
	 * Lists only regular files directly inside the directory, without recursion, that the filter
	 * accepts; a missing directory makes listFiles return null, which gives an empty array.
	 */
	protected String[] getFileNames(ICicLocation relativeDirLocation,
			Filter filter) {
		List fileNames = new ArrayList();
		File path = getLocation().append(relativeDirLocation).toFile();
		File[] names = path.listFiles();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].isFile()) {
					String fileName = names[i].getName();
					if (filter.acceptableFileName(fileName))
						fileNames.add(fileName);
				}

			}
		}
		return (String[]) fileNames.toArray(new String[fileNames.size()]);
	}

	/**
	 * Returns map which maps from a path (the key) to the file names at that path (the
	 * values). The path is constructed by doing a getLocation().append(relativeLocation) and then
	 * finding all the files matching the filter.
	 * 
	 * @param filter
	 * @return Map
	 */
	Map getRelativeSearchLocationsAndFileNames(
			Filter filter) {
		Map locationsAndFileNames = super
				.getRelativeSearchLocationsAndFileNames(filter);
		// Adds the repository root itself under the empty location, but only when it holds
		// matching files, so no empty array is stored for it.
		ICicLocation dirLocation = LayoutPolicy.EMPTY_LOCATION;
		String[] fileNames = getFileNames(dirLocation, filter);
		if (fileNames.length > 0)
			locationsAndFileNames.put(dirLocation, fileNames);
		return locationsAndFileNames;
	}

	/**
	 * With reEvaluate, the stored status is reset from whether the site properties file exists: OK
	 * when present, a cannot-access status otherwise. Without it, the stored status is returned as
	 * it is.
	 */
	public IStatus getStatus(boolean reEvaluate) {
		if (reEvaluate) {
			if (getSiteProperties().exists()) {
				setStatus(Status.OK_STATUS);
			} else {
				setStatus(new RepositoryStatus(
						RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY,
						this));
			}
		}
		return super.getStatus(reEvaluate);
	}

	/**
	 * Offerings use the element's file name only when the site property selects
	 * ContentElementRepository, otherwise their name plus ".jar", so a name "x" gives "x.jar".
	 * Every other content type uses Writer.getFileName.
	 */
	String constructFileName(IContent content) {
		String name = null;
		if (content instanceof IOffering) {			
			name = Writer.getName(content);
				if (DEF_OFFERING_CON_SUB_REP_VAL.equals(getSiteProperties()
						.getProperty(DEF_OFFERING_SUB_REP))) {
					name = Writer.getFileName(content);
				} else {
					name = new StringBuffer(String.valueOf(Writer.getName(content))).append(".jar").toString(); //$NON-NLS-1$
				}

		}  else {
			name = Writer.getFileName(content);
		}
		return name;
	}

	/**
	 * Returns null without an error when the content is null, the repository is not open, writable
	 * or able to store metadata, the re-evaluated status is not OK, the file already exists, or no
	 * sub repository could be made.
	 */
	public IContent addContent(IContent content) throws IOException {
		if (content != null && isOpen() && isWritable() && canStoreMetadata() && getStatus(true).isOK()) {
			ICicLocation contentFolderPath = getLP().getCalculatedFQDirPath(content);
			File contentFolder = contentFolderPath.toFile();
			String fileName = constructFileName(content);
			// An existing file is never overwritten; adding the same element twice returns null
			// the second time.
			if (!new File(contentFolder, fileName).exists()) {
				if (!contentFolder.exists())
					contentFolder.mkdirs();

				IContentRepository subRepository = createSubRepository(content, null, fileName, getLP().getRelativeTopDirPath(content.getClass()));

				if (subRepository != null) {
					// Content that already lives in a repository has its stored data copied over
					// from there.
					IContentRepository cer = RepositoryUtils.getContentRepository(content);
					if (cer != null) {
						subRepository.copyFrom(cer, null);
					}
					if (content instanceof IOffering){
						IOffering offering = (IOffering) content;
						addOfferingChildrenToCer(offering, subRepository);
						if (UpdateOfferingUtils.isUpdate((IOffering) content)) {
							// An update offering is registered with the handler with a null base
							// offering.
							m_updateOfferingHandler.setUpdateOffering((IOffering) content, null);
						}
					}
					String[] newFiles = new String[] { fileName };
					// The table of contents entry is written only after the sub repository has
					// been filled.
					TableOfContents.addTocEntries(contentFolderPath, newFiles);
					// customize the repository object
					IContent newContent = subRepository.getElement();
					if (newContent != null) {
						// The returned object is the element read back from the sub repository and
						// customized with its relative path, not the argument; the add event is
						// published only when it is not null.
						newContent = customizeNewIContentObject(subRepository, newContent,getLP().getRelativeTopDirPath(newContent.getClass()).append(fileName));
						publishEvent(new RepositoryEventContentAddRemove(this, newContent, true));
					}
					return newContent;

				}
			}

		}
		return null;
	}
	
	//This adds offering children to the new offering if it is created without children
	private void addOfferingChildrenToCer(IOffering offering, IRepository subRepo){
		IAssembly assembly = offering.getAssembly();
		if (assembly != null) {
			// the assembly already lives below the offering's directory
			if (assembly.getLocation() != null) {
				String dirName = Writer.getName(offering);
				String path = assembly.getLocation().toString();
				if (path.startsWith(dirName) && CicFileLocation.isSeparator(path.charAt(dirName.length()))) {
					return;
				}
			}
			List contentList = new ArrayList();
			ContentCollection contentCollection = 
				new ContentCollection(assembly, offering.getProperties(), false, null);
			for (Iterator iter = contentCollection.iterator(); iter.hasNext();) {
				IContent content = (IContent) iter.next();						
				contentList.add(content);

			}
			try {
				subRepo.addContent(contentList);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		} 
	}
	
	//This saves the offering's children into the offering's sub repository
	private IStatus saveOfferingChildrenToCer(IOffering offering, IRepository subRepo){
		IStatus status = Status.OK_STATUS;
		IAssembly assembly = offering.getAssembly();
		if (assembly != null) {
			ContentCollection contentCollection = 
				new ContentCollection(assembly, offering.getProperties(), false, null);
			for (Iterator iter = contentCollection.iterator(); iter.hasNext();) {
				IContent content = (IContent) iter.next();						
				try {
					IStatus childStatus = subRepo.saveContent(content);
					if (status.isOK()) {
						status = childStatus;
					}
				} catch (IOException e) {
					e.printStackTrace();
					status = RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
				}
			}
		return status;
		} 
		return status;
		}
	
	
	/**
	 * The table of contents entry and the update registration are removed only when the sub
	 * repository delete succeeds; the result is the stored status, not the delete result.
	 */
	public IStatus doDeleteContent(IContent content) throws IOException {
		if (getStatus(true).isOK()) {
			IRepository rep = getContentRepository(content);
			if (rep != null) {
				if (rep.delete(true).isOK()) {
					TableOfContents.removeTocEntries(getLP().getCalculatedFQDirPath(content), new String[] {content.getLocation().getName()});
					if (UpdateOfferingUtils.isUpdate(content)) {
						m_updateOfferingHandler.unsetUpdateOffering((IOffering) content);							
					}
				}
			}
		}

		return getStatus(false);
	}

	/**
	 * The sub repository is named after the last segment of the content location, inside its
	 * parent folder. Offering children are saved only when the element itself saved OK, and a bad
	 * status or a missing sub repository gives the can't-be-saved error.
	 */
	public IStatus doSaveContent(IContent content) throws IOException {
		IStatus status = getStatus(true);
		if (status.isOK()) {
			ICicLocation contLocation = getLocation().append(content.getLocation());
			IContentRepository subRepository = createSubRepository(content, null, contLocation.getName(), content.getLocation().removeLastSegment());
			if (subRepository != null) {
				status = subRepository.saveElement(content);
				// The children of an offering need to be persisted as well.
				if(status.isOK() && content instanceof IOffering){
					IOffering offering = (IOffering) content;
					status = saveOfferingChildrenToCer(offering, subRepository);
				}
				return status;
			}
			
		}
		return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
	}

	/**
	 * Only top-level site property files are deleted by name, then the artifact repository is
	 * deleted and empty directories are pruned; other files and the folders holding them remain,
	 * and an IOException from pruning is ignored.
	 */
	public void doDelete() {
		File path = new File(getLocationStr());
		if (path.exists()) {
			File[] subFiles = new File[0];
			if (path.isDirectory()) {
				subFiles = path.listFiles();
			}
			for (int i = 0; i < subFiles.length; i++) {

				File subFile = subFiles[i];
				if (getSiteProperties().isSitePropertyFile(subFile.getName())) {
					FileUtil.delete(subFile);
				}
			}
			getWriteArtifactRepository().deleteArtifactRepository();
			try {
				Util.deleteEmptyDirs(path);
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Own elements are removed only when the stored status is OK; the superclass clear runs either
	 * way.
	 */
	public IStatus clear() {
		if (getStatus(false).isOK()) {
			clearElements(getLocationStr());
		}
		return super.clear();
	}

	/**
	 * Recursively deletes every file and folder whose name is not a site property file name,
	 * checked at each depth; emptied subfolders are deleted, but the repository root itself is
	 * kept.
	 */
	protected void clearElements(String fileName) {
		File path = new File(fileName);
		if (!path.exists()) {
			return;
		}
		File[] subFiles = new File[0];
		if (path.isDirectory()) {
			subFiles = path.listFiles();
		}
		for (int i = 0; i < subFiles.length; i++) {
			File subFile = subFiles[i];
			if (!getSiteProperties().isSitePropertyFile(subFile.getName())) {
				if (subFile.isDirectory()) {
					clearElements(subFile.getPath());
				} else {
					FileUtil.delete(subFile);
				}
			}
		}
		if (!path.toString().equals(getLocationStr())) {
			FileUtil.delete(path);
		}
	}


}
