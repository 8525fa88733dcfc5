/*
 * Lists, stores and describes content kept as files in a repository folder. A layout policy gives
 * the top folder for a content class, and file names come from its table of contents or, failing
 * that, from the folder itself; each accepted name is opened as a one-file sub-repository whose
 * element is checked by type, then adjusted. Offerings come back as offering references whose
 * recommended flag is read from site properties, and the update handler decides which offerings
 * are updates. Artifact table-of-contents calls go to an optional artifact repository, and p2
 * metadata files can be read, exported, replaced or deleted. setLayoutPolicy must run before
 * getElements or checkVersion, since getLP is used without a null check.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractReadArtifactRepo;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.internal.repository.RepositoryUpdateOfferingHandler;
import com.ibm.cic.common.core.internal.repository.TableOfContents;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.logging.Logger;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public abstract class AbstractFileBasedRepository extends AbstractWriteRepository {
	/**
	 * Matches elements by class and file names by extension; any class that is IShareableEntity or
	 * one of its subtypes accepts both "assembly" and "su", while other classes accept the one
	 * extension CicConstants gives.
	 */
	protected class Filter {
		private Class m_classType;
		private String m_label;
		protected String m_allowedFileExtension1;
		protected String m_allowedFileExtension2;

		public Filter(Class a_classType, String label) {
			m_classType = a_classType;
			m_label = label;
			if (IShareableEntity.class.isAssignableFrom(a_classType)) {
				m_allowedFileExtension1 = "assembly"; //$NON-NLS-1$
				m_allowedFileExtension2 = "su"; //$NON-NLS-1$
			} else {
				// The second extension stays null here, and equals(null) is false, so only this
				// one extension can match.
				m_allowedFileExtension1 = CicConstants.getFileExt(a_classType);
			}
		}

		public boolean acceptableElement(IContent element) {
			// isInstance is false for null, so a file whose sub-repository yields no element is
			// dropped.
			return m_classType.isInstance(element);
		}

		public Class getClassType() {
			return m_classType;
		}

		public String getLabel() {
			return m_label;
		}

		public boolean acceptableFileName(String fileName) {
			// index > 0 rejects names with no dot (-1) and names starting with a dot: "a.su" gives
			// ext "su" and passes, while ".su" fails.
			int index = fileName.lastIndexOf('.');
			if (index > 0) {
				String ext = fileName.substring(index + 1);
				if (ext.equals(m_allowedFileExtension1) || ext.equals(m_allowedFileExtension2))
					return true;
			}
			return false;
		}
	}

	// Used to get offerings or updates depending on isUpdate
	protected class OfferingsAndUpdateFilter extends Filter {
		/**
		 * Picks offerings (false) or updates (true); the id and version below only narrow the
		 * update case.
		 */
		private boolean m_isUpdate;
		private IIdentity m_id; // used if m_isUpdate is true
		private Version m_version; // used if m_isUpdate is true

		public OfferingsAndUpdateFilter(boolean isUpdate)
				throws ClassNotFoundException {
			this(null, null, isUpdate);
		}

		public OfferingsAndUpdateFilter(IIdentity offeringId,
				Version offeringVersion, boolean isUpdate)
				throws ClassNotFoundException {
			super(IOffering.class, Messages.Filter_packages);
			// Moves the offering extension into the second slot so that both "jar" files and files
			// with the offering extension are accepted.
			m_allowedFileExtension2 = m_allowedFileExtension1;
			m_allowedFileExtension1 = "jar"; //$NON-NLS-1$
			m_id = offeringId;
			m_version = offeringVersion;
			m_isUpdate = isUpdate;
		}

		public boolean acceptableElement(IContent element) {
			boolean return_value = super.acceptableElement(element);
			if (return_value) {
				IOffering OfferingOrUpdate = (IOffering) element;
				// An offering passes only when its update status equals m_isUpdate; an update must
				// also match the given id and version.
				return_value = m_updateOfferingHandler
						.isUpdateOffering(OfferingOrUpdate) == m_isUpdate;
				if (return_value && m_isUpdate) {
					return_value = m_updateOfferingHandler
							.updateMatchesIdAndVersion(OfferingOrUpdate, m_id,
									m_version);
				}
			}
			return return_value;
		}

		public boolean acceptableFileName(String fileName) {
			// Names ending in "_SE.jar" are rejected before any other test.
			boolean return_value = !fileName
					.endsWith("_SE.jar"); //$NON-NLS-1$
			if (return_value) {
				return_value = super.acceptableFileName(fileName);
			}
			if (return_value) {
				// File-level update check, so update files reach only the update filter and the
				// other files reach only the offering filter.
				return_value = m_updateOfferingHandler
						.isUpdateOfferingFile(fileName) == m_isUpdate;
			}
			return return_value;
		}
	}

	private static final Logger log = Logger.getLogger(AbstractFileBasedRepository.class);

	/**
	 * System property holding comma-separated extra file names, added after the table-of-contents
	 * names when those can be read.
	 */
	private static final String TESTED_OFFERINGS = "cic.testedOfferings"; //$NON-NLS-1$

	/**
	 * Null until setLayoutPolicy is called.
	 */
	private LayoutPolicy LP;

	/**
	 * Optional; while null, the artifact methods below return null or false and getAdapter falls
	 * back to super.
	 */
	private AbstractReadArtifactRepo artifactRepository;

	/**
	 * Shared by the filters, customizeNewIContentObject, refresh and the set/unset update methods,
	 * so all of them see the same update data.
	 */
	RepositoryUpdateOfferingHandler m_updateOfferingHandler = new RepositoryUpdateOfferingHandler(
			this);

	protected AbstractFileBasedRepository(String type, String version) {
		super(type, version);
	}

	public List getAllAssemblies(IProgressMonitor progressMonitor) {
		return getElements(progressMonitor,
				new Filter(IAssembly.class, Messages.Filter_assemblies));
	}

	public List getAllFixes(IProgressMonitor progressMonitor) {
		return getElements(progressMonitor, new Filter(IFix.class,
				Messages.Filter_fixes));
	}

	public List getAllOfferings(IProgressMonitor progressMonitor) {
		try {
			return getElements(progressMonitor, new OfferingsAndUpdateFilter(
					false));
		} catch (ClassNotFoundException e) {
			// Rethrown as an unchecked error so this method's signature declares no checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Get the updates that exist for the specified offering
	 *
	 * @param offeringId
	 * @param offeringVersion
	 * @param progressMonitor
	 * @return
	 */
	public List getAllUpdates(IIdentity offeringId, Version offeringVersion,
			IProgressMonitor progressMonitor) {
		try {
			return getElements(progressMonitor,
					new OfferingsAndUpdateFilter(offeringId, offeringVersion,
							true));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public List getAllSus(IProgressMonitor progressMonitor) {
		return getElements(progressMonitor, new Filter(IShareableUnit.class,
				Messages.Filter_sus));
	}

	public List getAllShareableEntities(IProgressMonitor progressMonitor) {
		return getElements(progressMonitor, new Filter(IShareableEntity.class,
				Messages.Filter_ses));
	}

	/**
	 * Returns the number of files (entries) stored in the "locationsAndFiles"
	 * map.
	 */
	int countFiles(Map locationsAndFiles) {
		// Sums the array lengths: {dirA=[a, b], dirB=[c]} gives 3, the total work for
		// getElementObjects.
		int return_value = 0;
		for (Iterator iterator = locationsAndFiles.values().iterator(); iterator
				.hasNext();) {
			String[] array = (String[]) iterator.next();
			return_value += array.length;
		}
		return return_value;
	}

	/**
	 * Returns a list of all elements accepted by the specified filter.
	 *
	 * @param monitor
	 * @param filter
	 * @return
	 */
	protected List getElements(IProgressMonitor monitor, Filter filter) {
		List return_value = new ArrayList();
		try {
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			// 100 units: 10 for listing the file names, 90 handed to getElementObjects through a
			// SubProgressMonitor.
			monitor.beginTask("", 100); //$NON-NLS-1$

			monitor.subTask(Messages.bind(Messages.Monitor_getFileNames,
					getName()));
			Map relativeSearchLocations = getRelativeSearchLocationsAndFileNames(filter);

			monitor.worked(10);
			// A cancel during listing skips loading and returns the empty list.
			if (!monitor.isCanceled()) {
				monitor.setTaskName(Messages.bind(Messages.Monitor_getElements,
						filter.getLabel(), getName()));
				return_value = getElementObjects(new SubProgressMonitor(
						monitor, 90, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK),
						filter, relativeSearchLocations);
			}
		} finally {
			monitor.done();
		}
		return return_value;
	}

	/**
	 * Returns a list of all elements in the given locations and files which
	 * are accepted by the specified filter.
	 *
	 * @param monitor
	 * @param filter
	 * @param locationsAndFiles
	 * @return
	 */
	protected List getElementObjects(IProgressMonitor monitor, Filter filter,
			Map locationsAndFiles) {
		log.start(log.debug("Getting elements from {0}", getLocationStr())); //$NON-NLS-1$

		List return_value = new ArrayList();
		try {
			// One unit of work per file name.
			monitor.beginTask("", countFiles(locationsAndFiles)); //$NON-NLS-1$

			for (Iterator iterator = locationsAndFiles.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				ICicLocation relativeLocation = (ICicLocation) entry.getKey();
				String[] fileNames = (String[]) entry.getValue();
				for (int i = 0; i < fileNames.length; i++) {
					String fileName = fileNames[i];
					monitor.subTask(Messages
							.bind(Messages.Monitor_processing, fileName));

					// No content is passed, so the filter's class and the file name decide which
					// kind of sub-repository is built.
					IContentRepository subRepository = createSubRepository(null,
							filter.getClassType(), fileName, relativeLocation);
					// Null when the name has neither a ".jar" nor a default extension, or when
					// building failed.
					if (subRepository != null) {
						IContent element = subRepository.getElement();
						if (filter.acceptableElement(element)) {
							return_value
									.add(customizeNewIContentObject(
											subRepository, element,
											relativeLocation.append(fileName)));
						}
					}

					monitor.worked(1);
					if (monitor.isCanceled()) {
						// A cancel discards the elements found so far and returns an empty list.
						return_value.clear();
						return return_value;
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and the elements collected up to that point are returned.
			e.printStackTrace();
		} finally {
			monitor.done();
		}

		log.stop();
		return return_value;
	}

	/**
	 * Lists the file names accepted by the filter, from the table of contents
	 * or, if that fails, from the directory itself.
	 *
	 * @param relativeDirLocation
	 * @param filter
	 * @return
	 */
	protected String[] getFileNames(ICicLocation relativeDirLocation,
			Filter filter) {
		List name_list = new ArrayList();
		ICicLocation location = getLocation().append(relativeDirLocation);
		try {
			// Throws when the table of contents cannot be read, which sends control to the folder
			// listing in the catch block.
			String[] names = TableOfContents.getTocEntries(location.toURL());
			for (int i = 0; i < names.length; i++) {
				if (filter.acceptableFileName(names[i]))
					name_list.add(names[i]);
			}
			// Extra names are added only on the table-of-contents path, and each still has to pass
			// the filter.
			String extraOfferingsFiles = System.getProperty(TESTED_OFFERINGS);
			if (extraOfferingsFiles != null
					&& extraOfferingsFiles.length() > 0) {
				StringTokenizer strTok = new StringTokenizer(
						extraOfferingsFiles, ","); //$NON-NLS-1$
				while (strTok.hasMoreTokens()) {
					String tok = strTok.nextToken();
					if (filter.acceptableFileName(tok))
						name_list.add(tok);
				}
			}
		} catch (Exception e) {
			File path = location.toFile();
			if (path.isDirectory()) {
				// listFiles returns null on an I/O error, hence the check.
				File[] names = path.listFiles();
				if (names != null) {
					for (int i = 0; i < names.length; i++) {
						// Subfolders are skipped, so only plain files in this one folder are
						// listed.
						if (names[i].isFile()) {
							String fileName = names[i].getName();
							if (filter.acceptableFileName(fileName)) {
								name_list.add(fileName);
							}
						}
					}
				}
			}
		}
		return (String[]) name_list.toArray(new String[name_list.size()]);
	}

	/**
	 * Returns true if the metadata of a p2 repository, content.jar or content.xml, can be read
	 * from this repository.
	 */
	public boolean containsP2Repository(IProgressMonitor monitor) {
		String[] names = { "content.jar", "content.xml" }; //$NON-NLS-1$ //$NON-NLS-2$
		// content.jar is tried before content.xml; the first stream that opens is closed at once
		// and gives true.
		for (int i = 0; i < names.length; i++) {
			try {
				InputStream in = getInputStream(names[i]);
				if (in != null) {
					in.close();
					return true;
				}
			} catch (IOException e) {
				// not there: try the next name
			}
		}
		return false;
	}

	/**
	 * Copies content.xml, or the content.xml inside content.jar, to the file given.
	 */
	public void exportP2Repository(File contentFile, IProgressMonitor monitor) throws CoreException {
		try {
			InputStream in = null;
			try {
				in = getInputStream("content.xml"); //$NON-NLS-1$
			} catch (IOException e) {
				// no plain content.xml: look in content.jar
			}
			// content.xml was missing or failed, so content.jar is read as a zip archive.
			if (in == null) {
				java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(getInputStream("content.jar")); //$NON-NLS-1$
				// Skips entries until one is named "content.xml"; when none exists, the loop stops
				// at the end of the archive and the stream yields no bytes.
				for (java.util.zip.ZipEntry e = zin.getNextEntry(); e != null && !e.getName().equals("content.xml"); e = zin.getNextEntry()) //$NON-NLS-1$
					;
				in = zin;
			}
			try {
				// Creates the target's parent folders so the copy does not fail on a missing
				// folder.
				contentFile.getParentFile().mkdirs();
				java.nio.file.Files.copy(in, contentFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} finally {
				// Closes the zip stream as well when that is the source in use.
				in.close();
			}
		} catch (IOException e) {
			// An IOException is reported as a CoreException with error severity and this plugin's
			// id.
			throw new CoreException(new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), e.getMessage(), e));
		}
	}

	/**
	 * Stores the content file given as content.xml in the folder of this repository, removing a
	 * content.jar that would be read before it.
	 */
	public IStatus importP2Repository(File contentFile, IProgressMonitor monitor) {
		File root = getLocation().toFile();
		try {
			// REPLACE_EXISTING overwrites any content.xml already in the folder.
			java.nio.file.Files.copy(contentFile.toPath(), new File(root, "content.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); //$NON-NLS-1$
			// The delete result is not checked, so a missing content.jar is fine.
			new File(root, "content.jar").delete(); //$NON-NLS-1$
			return Status.OK_STATUS;
		} catch (IOException e) {
			return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), e.getMessage(), e);
		}
	}

	/**
	 * Deletes the files of a p2 repository (content and artifacts, jar or xml) from the folder of
	 * this repository; an error when one cannot be deleted.
	 */
	public IStatus deleteP2Repository(IProgressMonitor monitor) {
		String[] names = { "content.jar", "content.xml", "artifacts.jar", "artifacts.xml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File root = getLocation().toFile();
		// Stops at the first file that cannot be deleted and returns its path as the error
		// message; files deleted before that stay deleted, and missing files are skipped.
		for (int i = 0; i < names.length; i++) {
			File f = new File(root, names[i]);
			if (f.exists() && !f.delete())
				return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), f.getAbsolutePath());
		}
		return Status.OK_STATUS;
	}

	public void refresh() {
		super.refresh();
		// Refreshes the update handler after the base refresh.
		m_updateOfferingHandler.refresh();
	}

	Map getRelativeSearchLocationsAndFileNames(Filter filter) {
		// A LinkedHashMap keeps insertion order for the loops in getElementObjects; the map holds
		// at most one entry, for the single top folder from the layout policy.
		Map return_value = new LinkedHashMap();

		ICicLocation dirLocation = getLP().getRelativeTopDirPath(
				filter.getClassType());
		if (dirLocation != null) {
			String[] fileNames = getFileNames(dirLocation, filter);
			// A folder with no accepted names adds no entry, so the map is empty, countFiles gives
			// 0 and no elements are loaded.
			if (fileNames.length > 0) {
				return_value.put(dirLocation, fileNames);
			}
		}
		return return_value;
	}

	protected IContent customizeNewIContentObject(
			IContentRepository subRepository, IContent content,
			ICicLocation relativeLocation) {
		// A null element is returned as null.
		if (content != null) {
			// The location is cleared before initializeExtModel receives the location relative to
			// this repository.
			content.setLocation(null);
			initializeExtModel(content, relativeLocation);
			if (content instanceof IOffering) {
				subRepository.performNLSupdate(content);
				OfferingReference offeringRef = new OfferingReference(
						(IOffering) content);
				// The key is "RECOMMENDED_OFFERING_" plus the offering id: for id "x" the key is
				// "RECOMMENDED_OFFERING_x", and a value of "1.0.0" marks version 1.0.0 as
				// recommended.
				String prefOfferingVersion = getSiteProperties()
						.getProperty(
								new StringBuffer(
										"RECOMMENDED_OFFERING_") //$NON-NLS-1$
										.append(offeringRef.getIdentity()
												.getId()).toString());
				if (prefOfferingVersion
						.equals(offeringRef.getVersion().toString())) {
					offeringRef.setRecommended(true);
				}
				// An update offering also gets its base offering data from the update handler.
				if (m_updateOfferingHandler.isUpdateOffering(offeringRef)) {
					m_updateOfferingHandler.setBaseOfferingInfo(offeringRef);
				}
				// Offerings are returned as the reference, not the raw element; other content is
				// returned as it came in.
				return offeringRef;
			}
		}
		return content;
	}

	/**
	 * A saved offering reference also keeps its recommended flag in the site property that
	 * customizeNewIContentObject reads back; demoting it drops the property only while it names
	 * this version.
	 */
	public IStatus saveContent(IContent content) throws IOException {
		IStatus status = super.saveContent(content);
		// The property is touched only after the base save succeeds.
		if (status.isOK() && content instanceof IOfferingReference) {
			IOfferingReference ref = (IOfferingReference) content;
			String key = LayoutPolicy.CONFIG_PREF_OFFERING + ref.getIdentity().getId();
			String version = ref.getVersion().toString();
			// Example: saving version 2.0 as not recommended removes the key only if it holds
			// "2.0", so a recommendation for 1.0 stays.
			if (ref.isRecommended())
				getSiteProperties().setProperty(key, version);
			else if (version.equals(getSiteProperties().getProperty(key)))
				getSiteProperties().remove(key);
			getSiteProperties().save();
		}
		return status;
	}

	protected IContentRepository createSubRepository(IContent content,
			Class contentClass, String simpleFileName,
			ICicLocation relativeLocation) {
		// Absolute location of the folder holding the file.
		ICicLocation fqLocation = getLocation().append(relativeLocation);
		IRepository return_value = null;
		// With both content and class null nothing is built and null is returned.
		if (content != null || contentClass != null) {
			IRepositoryInfo subRepositoryInfo = null;
			AbstractReadRepository rep = null;
			try {
				if (content != null) {
					// The content's runtime class takes the place of the class argument.
					contentClass = content.getClass();
				}
				if (simpleFileName.endsWith(".jar")) { //$NON-NLS-1$
					// For a jar the location points at the jar itself, and the info name swaps the
					// extension: "foo_1.0.jar" gives "foo_1.0.offering".
					fqLocation = fqLocation.append(simpleFileName);
					subRepositoryInfo = RepositoryGroup
							.getDefault()
							.createRepositoryInfo(
									new StringBuffer(
											simpleFileName
													.substring(
															0,
															simpleFileName
																	.lastIndexOf('.')))
											.append(".offering") //$NON-NLS-1$
											.toString(),
									ContentJar2Repository.REPOSITORY_TYPE,
									ContentJar2Repository.REPOSITORY_VERSION,
									fqLocation, null);
					subRepositoryInfo.setProperty(
							ContentElementRepository.REPOSITORY_ELEMENT,
							content);

					rep = ContentJar2Repository
							.createRepositoryObject(subRepositoryInfo);
				} else if (CicConstants.fileMatchesDEFAULT_EXTENSIONS(simpleFileName)) {
					subRepositoryInfo = RepositoryGroup
							.getDefault()
							.createRepositoryInfo(
									simpleFileName,
									ContentElementRepository.REPOSITORY_TYPE,
									ContentElementRepository.REPOSITORY_VERSION,
									fqLocation, null);
					subRepositoryInfo.setProperty(
							ContentElementRepository.REPOSITORY_ELEMENT,
							content);
					rep = ContentElementRepository
							.createRepositoryObject(subRepositoryInfo);
				}

				if (rep != null) {
					// The second argument is true only when content was supplied.
					return_value = rep.setRepositoryInfo(subRepositoryInfo,
							content != null);
					if (return_value != null) {
						// Sub-repositories share this repository's reference.
						return_value.setRepositoryReference(getRepositoryReference());
					}
				}
			} catch (Throwable e) {
				// Any Throwable is printed, and return_value is returned as it was assigned up to
				// that point.
				e.printStackTrace();
			}
		}
		return (IContentRepository) return_value;
	}

	public IContentRepository getContentRepository(IContent content) {
		// The location is split into its last segment, the file name, and its parent folder;
		// content without a location gives null.
		if (content.getLocation() != null) {
			IContentRepository subRepository = createSubRepository(null,
					content.getClass(),
					content.getLocation().getName(),
					content.getLocation().removeLastSegment());
			return subRepository;
		}
		return null;
	}

	protected void setLayoutPolicy(LayoutPolicy a_lp) {
		LP = a_lp;
	}

	protected LayoutPolicy getLP() {
		return LP;
	}

	protected void setArtifactRepository(AbstractReadArtifactRepo artifactRepository) {
		this.artifactRepository = artifactRepository;
	}

	protected AbstractReadArtifactRepo getArtifactRepository() {
		return this.artifactRepository;
	}

	public Object getAdapter(Class adapter) {
		// The artifact repository's adapter comes first, and super is used only when it has none.
		Object return_value = artifactRepository != null ? artifactRepository
				.getAdapter(adapter) : null;
		return return_value != null ? return_value : super.getAdapter(adapter);
	}

	public boolean hasArtifactToc(IArtifactSession session,
			IProgressMonitor monitor) {
		return artifactRepository != null ? artifactRepository.hasArtifactToc(
				session, monitor) : false;
	}

	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session,
			IProgressMonitor monitor) throws CoreException {
		return artifactRepository != null ? artifactRepository
				.readArtifactToc(session, null) : null;
	}

	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session,
			IPath tocCache, IProgressMonitor monitor) throws CoreException {
		return artifactRepository != null ? artifactRepository
				.readCachedArtifactToc(session, tocCache, monitor) : null;
	}

	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return artifactRepository != null ? artifactRepository
				.getArtifactTocCapabilities() : null;
	}

	protected IStatus checkVersion() {
		// An empty LayoutPolicy property skips all checks and returns OK.
		String policy = getSiteProperties().getProperty(
				"LayoutPolicy"); //$NON-NLS-1$
		if (policy.length() > 0) {
			// A different policy id fails at once, whatever the version.
			if (!policy.equals(getLP().getId())) {
				return RepositoryStatus.ST_ERROR_UNSUPPORTED_LAYOUT_POLICY;
			} else {
				String version = getSiteProperties().getProperty(
						"LayoutPolicyVersion"); //$NON-NLS-1$
				if (version.length() > 0) {
					Version siteVersion = new Version(version);
					Version repVersion = new Version(getLP().getVersion());
					// A site version newer than the policy's fails: site "2.0" against policy
					// "1.1" compares above 0 and gives an error, while site "1.0" passes. Version
					// throws IllegalArgumentException on a malformed string.
					int compare = siteVersion.compareTo(repVersion);
					if (compare > 0) {
						return RepositoryStatus.ST_ERROR_UNSUPPORTED_LAYOUT_POLICY_VERSION;
					}
				}
			}
		}
		return Status.OK_STATUS;
	}

	protected void addInfoToRepositoryMetadataMaps(IContent content) {
		// The adapter is found through getAdapter, so the artifact repository's adapter is used
		// when it has one; without an adapter nothing is recorded.
		IMetadataMapAdapter adapter = (IMetadataMapAdapter) getAdapter(IMetadataMapAdapter.class);
		if (adapter != null) {
			adapter.addInformation(content);
			adapter.save();
		}
	}

	protected void addInfoToRepositoryMetadataMaps(List contentList) {
		IMetadataMapAdapter adapter = (IMetadataMapAdapter) getAdapter(IMetadataMapAdapter.class);
		if (adapter != null) {
			// Only IShareableEntity elements are added, but save runs once after the loop even
			// when none were added.
			for (Iterator iterator = contentList.iterator(); iterator.hasNext();) {
				IContent element = (IContent) iterator.next();
				if (element instanceof IShareableEntity) {
					adapter.addInformation(element);
				}
			}
			adapter.save();
		}
	}

	protected void removeInfoFromRepositoryMetadataMaps(IContent content) {
		IMetadataMapAdapter adapter = (IMetadataMapAdapter) getAdapter(IMetadataMapAdapter.class);
		if (adapter != null) {
			adapter.removeInformation(content);
			adapter.save();
		}
	}

	protected void removeInfoFromRepositoryMetadataMaps(List contentList) {
		IMetadataMapAdapter adapter = (IMetadataMapAdapter) getAdapter(IMetadataMapAdapter.class);
		if (adapter != null) {
			// Same as the add loop: only IShareableEntity elements are removed, followed by one
			// save.
			for (Iterator iterator = contentList.iterator(); iterator.hasNext();) {
				IContent element = (IContent) iterator.next();
				if (element instanceof IShareableEntity) {
					adapter.removeInformation(element);
				}
			}
			adapter.save();
		}
	}

	public IStatus setUpdateOffering(IOffering updateOffering,
			IOffering baseOffering) {
		// Update links live in the shared handler, so filters and customizeNewIContentObject see
		// this change.
		return m_updateOfferingHandler.setUpdateOffering(updateOffering,
				baseOffering);
	}

	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		return m_updateOfferingHandler.unsetUpdateOffering(updateOffering);
	}
}
