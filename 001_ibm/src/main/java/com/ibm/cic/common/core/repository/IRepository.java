package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener;
import com.ibm.cic.common.core.utils.UserNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Repository interface
 *  
 */
public interface IRepository extends IReadArtifactRepo {

	// /////////////////////////////////////////////////////////////////
	// Content APIs
	// /////////////////////////////////////////////////////////////////
	/**
	 * This function returns all offerings contained in this repository
	 * 
	 * @return a <code>List</code> of <code>IOffering</code>s
	 */
	List getAllOfferings(IProgressMonitor monitor);

	/**
	 * This function returns all fixes contained in this repository
	 * 
	 * @return a <code>List</code> of <code>IFix</code>s
	 */
	List getAllFixes(IProgressMonitor monitor);

	/**
	 * This function returns all assemblies contained in this repository
	 * 
	 * @return a <code>List</code> of <code>IAssembly</code>s
	 */
	List getAllAssemblies(IProgressMonitor monitor);

	/**
	 * This function returns all shareable units contained in this repository
	 * 
	 * @return a <code>List</code> of <code>IShareableUnit</code>s
	 */
	List getAllSus(IProgressMonitor monitor);

	/**
	 * This function returns all SU fragments contained in this repository
	 * 
	 * @return a <code>List</code> of <code>ISuFragment</code>s
	 */
	List getAllSuFragments(IProgressMonitor monitor);

	/**
	 * Returns true if a p2 repository is stored in this repository.
	 */
	boolean containsP2Repository(IProgressMonitor monitor);

	/**
	 * Writes the metadata of the p2 repository stored in this repository to the content file
	 * given (content.xml).
	 */
	void exportP2Repository(java.io.File contentFile, IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException;

	/**
	 * Stores the p2 repository metadata of the content file given (content.xml) in this
	 * repository, in place of any it held.
	 */
	IStatus importP2Repository(java.io.File contentFile, IProgressMonitor monitor);

	/**
	 * This function returns all installable units contained in this repository
	 * 
	 * @return a <code>List</code> of <code>IInstallableUnit</code>s
	 */
	List getAllIus(IProgressMonitor monitor);

	/**
	 * This function returns all shareable entities contained in this repository
	 * 
	 * @return a <code>List</code> of <code>IShareableEntity</code>s
	 */
	List getAllShareableEntities(IProgressMonitor monitor);

	/**
	 * Shareable entities matching the identity, filtered by an exact version or by a version
	 * range.
	 */
	List getShareableEntities(IIdentity identity, Version version,
			VersionRange versionRange, IProgressMonitor monitor);

	/**
	 * Every content element in the repository, of any type.
	 */
	List getAllContentElements(IProgressMonitor m);

	/**
	 * This function returns an <code>IContent</code> for the proxy in the
	 * repository.
	 * 
	 * @return an <code>IContent</code> for the proxy in the repository of
	 *         null if the proxy does not exist
	 */
	IContent resolveProxy(ICicModelProxy proxy);

	/**
	 * This function searches for an offering matching the specified identity and
	 * version.
	 * 
	 * @return an <code>IOffering</code> matching the specified id and version
	 * if found, return null otherwise. null is returned if the system is
	 * not open.
	 */
	IOffering findOffering(IIdentity id, Version version, IProgressMonitor m);
	
	/**
	 * Finds an update offering that applies to the given dependent offering identity and version.
	 */
	IOffering findUpdate(IIdentity dependentId, Version dependentVersion, IProgressMonitor m);

	/**
	 * Marks updateOffering as an update of baseOffering. Callers in this package pass null for the
	 * base.
	 */
	IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering);

	/**
	 * All update offerings that apply to the given dependent identity and version.
	 */
	List getAllUpdates(IIdentity dependentId, Version dependentVersion, IProgressMonitor m);

	/**
	 * Removes the update marking from an offering.
	 */
	IStatus unsetUpdateOffering(IOffering updateOffering);
	
	
	/**
	 * This function searches for a fix matching the specified identity and
	 * version
	 * 
	 * @return an <code>IFix</code> matching the specified id and version if
	 * found, return null otherwise. null is returned if the system is not
	 * open.
	 */
	IFix findFix(IIdentity id, Version version, IProgressMonitor m);

	/**
	 * This function searches the repository for an assembly matching the
	 * specified identity and version
	 * 
	 * @return an <code>IAssembly</code> matching the specified id and version
	 * if found, return null otherwise. null is returned if the system is
	 * not open.
	 */
	IAssembly findAssembly(IIdentity id, Version version, IProgressMonitor m);

	/**
	 * This function searches the repository for a shareable unit matching the
	 * specified identity and version
	 * 
	 * @return an <code>IShareableUnit</code> matching the specified id and
	 * version if found, return null otherwise. null is returned if the
	 * system is not open.
	 */
	IShareableUnit findShareableUnit(IIdentity id, Version version, IProgressMonitor m);

	/**
	 * This function searches the repository for a shareable
	 * entity that matches the specified identity and version
	 * 
	 * @return an <code>IShareableEntity</code> that matches the specified id
	 * and version if found, returns null otherwise. null is also returned if
	 * the system is not open.
	 */
	IShareableEntity findShareableEntity(IIdentity id, Version version,
			IProgressMonitor m);

	/**
	 * This function searches the repository for an installable unit in the
	 * repository that matches the specified identity and version
	 * 
	 * @return an <code>IInstallableUnit</code> matching the specified id and
	 * version if found, returns null otherwise. null is also returned if the
	 * system is not open.
	 */
	IInstallableUnit findInstallableUnit(IIdentity id, Version version,
			IProgressMonitor m);

	/**
	 * Return whether the repository is open
	 * 
	 * @return a <code>boolean</code> value indicating whether the repository
	 * is open
	 */
	boolean isOpen();

	/**
	 * Sets whether a repository is open
	 * 
	 * @param open
	 */
	void setOpen(boolean open);

	/**
	 * Check to see if a repository has any errors
	 * 
	 * @return a status indicating whether a repository
	 * is errror free
	 */
	IStatus getStatus(boolean lazyUpdate);

	/**
	 * Like {@link #getStatus(boolean)}, reporting the progress of a re-evaluation to the monitor.
	 */
	IStatus getStatus(boolean lazyUpdate, IProgressMonitor monitor);

	/**
	 * Sets whether content may be added or changed; addContent returns null while this is false.
	 */
	void setWritable(boolean b);

	boolean isWritable();

	// /////////////////////////////////////////////////////////////////
	// Repository information
	// /////////////////////////////////////////////////////////////////

	/**
	 * Sets the name of the repository, the name can be set to null if no name
	 * is provided
	 * 
	 * @param name
	 *            display name for the repository
	 */
	void setName(String name);

	/**
	 * @return display name of the repository or null if no name is set the
	 * repository info
	 */
	String getName();

	/**
	 * Get a repository's location
	 * 
	 * @return ICicLocation of repository's location
	 */
	ICicLocation getLocation();
	
	/**
	 * Get a repository's location
	 * 
	 * @return String URL of repository's location in String format
	 */
	String getLocationStr();

	/**
	 * @return an information object for this repository.
	 */
	IRepositoryInfo getRepositoryInfo();

	/**
	 * The serialized form of this repository's info, or null when it has none.
	 */
	String serializeRepositoryInfo();

	/**
	 * @return the name collection object for this repository
	 */
	UserNames getUserNames();

	// /////////////////////////////////////////////////////////////////
	// Repository Listener
	// /////////////////////////////////////////////////////////////////
	/**
	 * This function registers a repository listener with this repository
	 * 
	 * @param listener
	 *            the listener to be registered
	 */
	void registerListener(IRepositoryEventListener listener);

	/**
	 * This function unregisters a repository listener from this repository
	 * 
	 * @param listener
	 *            the listener to be unregistered
	 */
	void unregisterListener(IRepositoryEventListener listener);

	// /////////////////////////////////////////////////////////////////
	// Repository refresh
	// /////////////////////////////////////////////////////////////////
	/**
	 * This function refresh the contents in the repository, the users
	 * shouldn't ignore the return value, since the content perceived by user
	 * may change due to the refresh was performed
	 */
	void refresh();

	/**
	 * 
	 * This function 'refreshes' a content, even if the prerequisite is that
	 * only IReadArtifactRepo be supported. If the method returns a new object
	 * of the same type of content, the old object is outdated and the new
	 * object is to be used instead.
	 * 
	 * @param content
	 * @return The new refreshed content or the old one if no refresh was
	 * needed.
	 */
	IContent refreshContent(IContent content);

	// /////////////////////////////////////////////////////////////////
	//
	// Content addition and deletion
	//
	// /////////////////////////////////////////////////////////////////

	boolean containsMetadata();
	/**
	 * Whether this repository holds artifacts.
	 */
	boolean containsArtifacts();
	/**
	 * Whether metadata may be written here; addContent returns null when it may not.
	 */
	boolean canStoreMetadata();
	/**
	 * Whether artifacts may be written here.
	 */
	boolean canStoreArtifacts();
	
	/**
	 * Opens the stored form of the given content element.
	 */
	InputStream getContentInputStream(IContent c) throws IOException;

	/**
	 * Opens a file given relative to the repository location.
	 */
	InputStream getInputStream(String relativeFileName) throws IOException;
	
	// Note: caller of this API must also do installableUnitsRoot.refresh()
	// on this repositoryObject
	IContent addContent(IContent content) throws IOException;

	// Note: caller of this API must also do installableUnitsRoot.refresh()
	// on this repositoryObject
	IStatus addContent(List contentElements) throws IOException;

	/**
	 * Persists changes to a content element that is already stored in this repository.
	 */
	IStatus saveContent(IContent content) throws IOException;

	// Moves a content element from another repository to this one.
	IContent moveContent(IContent content) throws IOException;

	// Note: caller of this API must also do installableUnitsRoot.refresh()
	// on this repositoryObject
	IStatus deleteContent(IContent content) throws IOException;

	/**
	 * Creates an assembly model object for the given identity and version.
	 */
	IAssembly createAssembly(IIdentity id, Version ver) throws IOException;

	/**
	 * This function creates and returns an <code>IOffering</code> for the
	 * specified <code>ic</code> <code>version</code> and returns it
	 * 
	 * <b>NOTE</b> A successful call to this method <b>does not</b> persist
	 * the model object. To persist the model object, one must call
	 * saveContent() following any needed setting. When ic is null, it will
	 * generate an IOfferingRef Model Object
	 * 
	 * @param <a
	 *            ic identity> for this offering
	 * @param <a
	 *            version number> for this offering
	 * @return an IOffering for the specified ic and version
	 */
	IOffering createOffering(IIdentity oid, Version ver) throws IOException;

	/**
	 * Creates a fix model object for the given identity and version.
	 */
	IFix createFix(IIdentity fid, Version fv) throws IOException;

	/**
	 * Creates a shareable unit model object for the given identity and version.
	 */
	IShareableUnit createSu(IIdentity sid, Version sv) throws IOException;

	/**
	 * Creates an installable unit model object for the given identity and version.
	 */
	IInstallableUnit createIu(IIdentity id, Version ver) throws IOException;

	// Clears all the contents in the repository. Does NOT delete the
	// repository.
	IStatus clear();

	// removes all installable content from repository and
	// removes installable units root.
	// if force is true, create a progress monitor and run in the
	// background all operations (like undo, clear, etc.) on the repository
	// will block.
	IStatus delete(boolean monitorFlag);

	// clears caches local to the repository object
	void dispose();

	/**
	 * Site properties held as files at the repository root; other code uses their presence to
	 * decide whether the repository exists.
	 */
	RepositorySiteProperties getSiteProperties();

	// Gets the repository that this repository implementatation is using.
	IRepository getRepositoryReference();

	// Sets the repository for this repository to use.
	void setRepositoryReference(IRepository reference);

	/**
	 * This function will be used to determine whether a new repository can be
	 * constructed from the repInfo object.
	 * 
	 * Prerequisites: the repository object won't be opened
	 * 
	 * @param repInfo
	 *            a repository info object that describes a new repository
	 *            object
	 * @return a status indicating the result of the call. an status.isOK()
	 *         indicates that the repository can be constructed from the
	 *         repInfo
	 */
	IStatus canCreateRepository(IRepositoryInfo repInfo);

	/**
	 * This function will be called to determine whether an existing repository
	 * can be added in o a repository object
	 * 
	 * Pre-requisites: the repository is closed before the call
	 * 
	 * @param repInfo
	 *            a repository info object that describes a repository to be
	 *            added to a cached repository object
	 * 
	 * @return a cancel status indicating the added repository is not the same
	 *         type and version as the cached object. A warning indicates the
	 *         version matches but the underlying type of model is not the
	 *         same, and ok indicating the type and version matches
	 */
	IStatus canAddExistingRepository(IRepositoryInfo repInfo);

	/**
	 * This function will be used to determine whether this repository object
	 * represents the given repInfo object. It does not assume the repositories
	 * are open and performs some basic checks to ensure the repositories are
	 * indeed the same.
	 * 
	 * @param repInfo
	 *            another repository object's repInfo object
	 * @return a status ok, repository location, type, and version are the
	 *         same.
	 */
	IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo);
	
	// This API allows a CicModelProxy to get to the IContentRepository used for serialization.
	IContentRepository getContentRepository(IContent content);

	/**
	 * Resolves an offering or fix against this repository's content.
	 */
	IStatus resolve(IOfferingOrFix offering, IProgressMonitor monitor);

	/**
	 * Writes the repository digest after content was added: the file repository.xml at the
	 * repository root, listing each offering and fix of the repository by id and version.
	 * 
	 * @param digestVersion
	 *            the version of the digest format, written into the file
	 */
	IStatus updateRepositoryDigest(int digestVersion, IProgressMonitor monitor);

	/**
	 * Computes the repository digest of the current content and keeps it in the site properties,
	 * from where {@link RepositorySiteProperties#saveRepositoryDigest} writes it; problems are added
	 * to the status.
	 */
	void generateRepositoryDigestData(MultiStatus status, IProgressMonitor monitor);

	/** @return the repository type, such as "Composite" */
	String getType();
	
}
