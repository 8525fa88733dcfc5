package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.repository.RepositoryRef;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.core.internal.utils.CicParserUtils;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.internal.CicResolver;
import com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener;
import com.ibm.cic.common.core.repository.listeners.IRepositoryPropertyEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventClear;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentAddRemove;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentChanged;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventName;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventOpen;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventProperty;
import com.ibm.cic.common.core.utils.UserNames;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Abstract read only repository class that can contain metadata (IU, SU, etc)
 */
public abstract class AbstractReadRepository implements IRepository {

	/** File name of the repository digest (see updateRepositoryDigest). */
	public static final String REPOSITORY_DIGEST_FILE = "repository.xml"; //$NON-NLS-1$
	
	private IRepositoryInfo m_repositoryInfo;
	private final HashSet m_listeners = new HashSet();
	
	/** Reference to the repository to be used in the content elements */
	IRepository				m_repositoryRef = null;
	
	/** Repository type name */
	private String m_repositoryType;

	/** Repository type version */
	private String m_repositoryVersion;
	
	/** Current status for this repository */
	private IStatus m_repositoryStatus = Status.OK_STATUS;
	
	/** Event trace */
	private static final CicCommonCoreTrace m_sendEventTrace = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.REPOSITORY_EVENT_SEND);
	private static final CicCommonCoreTrace m_recvEventTrace = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.REPOSITORY_EVENT_RECEIVE);

	/** Repository site properties*/
	private RepositorySiteProperties m_siteProperties = new RepositorySiteProperties();
	private IRepositoryHandler handler = null;
	
	/**
	 * Default constructor.
	 * 
	 * @param repType	Repository type name
	 * @param repVersion	Repository type version
	 */
	public AbstractReadRepository(String repType, String repVersion)
	{
		m_repositoryType = repType;
		m_repositoryVersion = repVersion;
	}
	
	/**
	 * This method does four things:
	 * 	1. Checks the given repository info to make sure it can be associated with this instance 
	 * 	2. If it can => sets the repository info to be used for this instance
	 *  3. If the repository info can not be used => ERROR is returned 
	 *  4. Cannot be used when info's type or version or location does not match this repo info attributes
	 * @param repInfo	Repository info to initialize this repository 
	 * @return IStatus	Status of initialization
	 */
	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		final IStatus return_value;

		String requestedType = repInfo.getType();
		// A null type or version in the info is accepted as a match, while the location is
		// required. On any error the stored info is left as it was.
		if (requestedType != null && !requestedType.equals(m_repositoryType)) {
			return_value = RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE;
		} else {
			String requestedVer = repInfo.getVersion();
			if (requestedVer != null && !requestedVer.equals(m_repositoryVersion)) {
				return_value = RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE_VERSION;
			} else if (repInfo.getLocation() == null) {
				return_value = RepositoryStatus.ST_ERROR_REPOSITORY_LOCATION_IS_NOT_PROVIDED;
			}  else {
				m_repositoryInfo = repInfo;
				return_value = Status.OK_STATUS;
			}
		}
		return return_value;
	}
	
	/**
	 * It returns the repository info associated to this repository
	 * @return Repository info for this repository 
	 */
	public IRepositoryInfo getRepositoryInfo() {
		return m_repositoryInfo;
	}

	public String serializeRepositoryInfo() {
		return getRepositoryInfo() != null ? getRepositoryInfo().serialize() : null;
	}

	/**
	 * Returns the location of this repository as a string, or null if there is none.
	 */
	public String getLocationStr() {
		ICicLocation cicloc = getLocation();
		// Null when there is no info yet, so getUserNames also works before initialization.
		String loc = (cicloc != null) ? cicloc.toString() : null;
		return loc;
	}
	
	/**
	 * {@inheritDoc IRepository#getLocation()}
	 */
	public ICicLocation getLocation() {

		if (getRepositoryInfo() != null) {
			return getRepositoryInfo().getLocation();
		} 
		
		return null;
	}
	
	/**
	 * {@inheritDoc IRepository#getUserNames()}
	 */
	public UserNames getUserNames() {
		return new UserNames(getName(), getLocationStr());
	}
	
	/**
	 * Fills in the missing type and version of the repository info and marks it read only.
	 * @param repInfo
	 */
	protected void setRepositoryInfo(IRepositoryInfo repInfo) throws CoreException, IOException
	{
		// Works on the info already stored by initializeRepository, not on the parameter.
		// initializeRepository must have succeeded first, or m_repositoryInfo is null here. Only
		// missing type and version are filled in; values that are already set are kept.
		if (m_repositoryInfo.getType() == null) { 
			m_repositoryInfo.setType(m_repositoryType);
		}
		if (m_repositoryInfo.getVersion() == null) { 
			m_repositoryInfo.setVersion(m_repositoryVersion);
		}
		
		// Marks the stored info as not writable, whatever it was before.
		m_repositoryInfo.setWritable(false);
	}

	/**
	 * {@inheritDoc java.lang.Object#equals(java.lang.Object)}
	 */
	public boolean equals(Object obj)
	{
		boolean return_value = false;
		// Repositories without info are equal only to themselves.
		if (obj == this) {
			return_value = true;
		}
		else if (obj instanceof IRepository &&
				 getRepositoryInfo() != null)
		{
			return_value = getRepositoryInfo().equals(((IRepository)obj).getRepositoryInfo());
		}
		return return_value;
	}
	
	/**
	 * {@inheritDoc java.lang.Object#hashCode()}
	 */
	public int hashCode()
	{
		// Relies on the repository info, the same value equals compares. Without info, identity is used.
		return getRepositoryInfo() != null ? getRepositoryInfo().hashCode() : System.identityHashCode(this);
	}
	
	/**
	 * It sets the repository info passed as a parameter to this repository  
	 * @param repInfo	Repository info to be used for this repository
	 * @param create	True if repository can be created, false otherwise
	 * @return IRepository	The repository using the info, or null
	 * @throws CoreException 
	 * @throws IOException 
	 */
	protected IRepository setRepositoryInfo(IRepositoryInfo repInfo, boolean create) throws IOException, CoreException
	{
		IRepository return_value = null;
	
		// Check if the repository can be used
		if (canAddExistingRepository(repInfo).isOK()) {
			setRepositoryInfo(repInfo);
			return_value = this;
			
		// Check if it can be created
		} else if (create && canCreateRepository(repInfo).isOK()) {
			
			// Do specific creating repository
			return_value = createRepository(repInfo);
			if (return_value != null) {
				setRepositoryInfo(repInfo);
				
			}
		}
		return return_value;
	}

	/**
	 * Returns null by default.
	 * @return IRepository	
	 * @throws CoreException 
	 * @throws IOException 
	 */
	protected IRepository setUniqueRepositoryInfo(IRepository masterRepository) throws IOException, CoreException
	{
		IRepository return_value = null; 
		return return_value;
	}

	/**
	 * It checks if this repository is compatible with the repository info given
	 * 
	 * @param repInfo
	 * @return repository status
	 */
	public IStatus canAddExistingRepository(IRepositoryInfo repInfo)
	{
		IStatus retStatus = Status.OK_STATUS;
		return retStatus;
	}

	/**
	 * It checks if this repository object is compatible with the repository info given
	 * 
	 * @param repInfo
	 * @return repository status
	 */
	public IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo) {
		IStatus retStatus;
		
		// Unlike initializeRepository, the location here must also equal this repository's current
		// location. If no info is stored yet, getLocation is null and this always fails.
		if ((repInfo.getType() != null && !repInfo.getType().equals(m_repositoryType)) ||
			(repInfo.getVersion() != null && !repInfo.getVersion().equals(m_repositoryVersion)) ||							
			(repInfo.getLocation() == null || !repInfo.getLocation().equals(getLocation())))
		{
			retStatus = RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
		} else {
			retStatus = Status.OK_STATUS;
		}
		return retStatus;
	}
	
	/**
	 * It creates a repository in the location and of the type described in repository info param
	 * @param repInfo
	 * @return the created repository, null by default
	 * @throws CoreException 
	 * @throws IOException 
	 */
	protected IRepository createRepository(IRepositoryInfo repInfo) throws IOException, CoreException {
		return null;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#isOpen()}
	 */
	public boolean isOpen() {
		return getRepositoryInfo().isOpen();
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getStatus(boolean)}
	 */
	public IStatus getStatus(boolean reEvaluate) {
        
		// The flag is ignored here. The stored status is returned as set by setStatus.
		return m_repositoryStatus;
	}
	
	public IStatus getStatus(boolean reEvaluate, IProgressMonitor monitor) {
		return getStatus(reEvaluate);
	}

	protected void setStatus(IStatus status) {
		
		m_repositoryStatus = status;
	}
	
	/**
	 * {@inheritDoc IRepository#getAllContentElements(IProgressMonitor)}
	 */
	public List getAllContentElements(IProgressMonitor monitor) {
		List return_value = new ArrayList();
		
		if (isOpen()) {
			List repElements;
			// Notify monitor that task has begun
			if (monitor == null)
				monitor = new NullProgressMonitor();
			// The total is 5 units: offerings 1, fixes 1, shareable entities 2, IUs 1. The
			// sub-monitors below must add up to this total.
			monitor.beginTask("", 5);
			
			// The finally block always calls done, even when a getter throws, so the monitor never
			// stays in progress.
			try { // Finally
				
				// Get Offerings
				repElements = getRepositoryReference().getAllOfferings(new SubProgressMonitor(monitor,1));
				if (repElements != null) return_value.addAll(repElements);
				
				// Get Fixes
				repElements = getRepositoryReference().getAllFixes(new SubProgressMonitor(monitor,1));
				if (repElements != null) return_value.addAll(repElements);
				
				// Get Shareable Entities
				repElements = getRepositoryReference().getAllShareableEntities(new SubProgressMonitor(monitor,2));
				if (repElements != null) return_value.addAll(repElements);
				
				// Get IUs
				repElements = getRepositoryReference().getAllIus(new SubProgressMonitor(monitor,1));
				if (repElements != null) return_value.addAll(repElements);
				
			} finally {
				// Notify monitor that task is done
				monitor.done();
			}
		}
		
		return return_value;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#setOpen(boolean)}
	 */
	public void setOpen(boolean isOpen)
	{
		if(isOpen) {
            open();
        } else {
            close();
        }
        // The open event is published whichever way the handler call turns out, once it returns
        // without throwing.
        publishEvent(new RepositoryEventOpen(this, isOpen));
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#resolveProxy(com.ibm.cic.common.core.repository.ICicModelProxy)}
	 */
	public IContent resolveProxy(ICicModelProxy proxyElement) {
		if (proxyElement instanceof IShareableEntity) {
			return findShareableEntity(((IShareableEntity)proxyElement).getIdentity(), ((IShareableEntity)proxyElement).getVersion(), null);
		} else if (proxyElement instanceof IOffering) {
			return findOffering(((IOffering)proxyElement).getIdentity(), ((IOffering)proxyElement).getVersion(), null);
		} else if (proxyElement instanceof IInstallableUnit) {
			return findInstallableUnit(((IInstallableUnit)proxyElement).getIdentity(), ((IInstallableUnit)proxyElement).getVersion(), null);
		}
		return null;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findInstallableUnit(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IInstallableUnit findInstallableUnit(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		List ius = getAllIus(progressMonitor);
		for (Iterator iterator = ius.iterator(); iterator.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) iterator.next();
			if (iu.getIdentity().equals(id) && iu.getVersion().equals(version)) {
				return iu;
			}
		}
		return null;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findOffering(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		List offerings = getAllOfferings(progressMonitor);
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			if (offering.getIdentity().equals(id) && offering.getVersion().equals(version)) {
				return offering;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findUpdate(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IOffering findUpdate(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// Updates are listed with no id or version filter and then matched here by exact identity
		// and version.
		List updates = getAllUpdates(null, null, progressMonitor);
		for (Iterator iterator = updates.iterator(); iterator.hasNext();) {
			IOffering update = (IOffering) iterator.next();
			if (update.getIdentity().equals(id) && update.getVersion().equals(version)) {
				return update;
			}
		}
		return null;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findFix(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IFix findFix(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		List fixes = getAllFixes(progressMonitor);
		for (Iterator iterator = fixes.iterator(); iterator.hasNext();) {
			IFix fix = (IFix) iterator.next();
			if (fix.getIdentity().equals(id) && fix.getVersion().equals(version)) {
				return fix;
			}
		}
		return null;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findShareableEntity(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IShareableEntity findShareableEntity(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// Returns the first match in assemblies-then-SUs order. If an assembly and an SU share an
		// id and version, the assembly wins.
		List sEntities = getShareableEntities(id, version, null, progressMonitor);
		if (!sEntities.isEmpty()) {
			return (IShareableEntity) sEntities.get(0);
		}
 		return null; 
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getShareableEntities(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, org.eclipse.osgi.service.resolver.VersionRange, null)}
	 */
	public List getShareableEntities(IIdentity id, Version version,	VersionRange tolerance, IProgressMonitor progressMonitor) {
		ArrayList return_value = new ArrayList();
		List sEntities = getAllShareableEntities(progressMonitor);
		for (Iterator iterator = sEntities.iterator(); iterator.hasNext();) {
			IShareableEntity se = (IShareableEntity) iterator.next();
			// A null id, version or tolerance means no filter on that field. All three null
			// returns every shareable entity.
			if ((id == null || se.getIdentity().equals(id)) &&
				(version == null || se.getVersion().equals(version)) &&
				(tolerance == null || tolerance.isIncluded(se.getVersion()))) 
			{
				return_value.add(se);
			}
		}
		return return_value;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findAssembly(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IAssembly findAssembly(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		List sEntities = getAllAssemblies(progressMonitor);
		IAssembly return_value = null; 
		// The loop stops at the first match, and the first one in list order is returned.
		for (Iterator iterator = sEntities.iterator(); iterator.hasNext() && return_value == null;) {
			IAssembly aux = (IAssembly) iterator.next();
			if (aux.getIdentity().equals(id) &&	aux.getVersion().equals(version)) {
				return_value = aux;
			}
		}
		return return_value;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#findShareableUnit(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version, null)}
	 */
	public IShareableUnit findShareableUnit(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		List sEntities = getAllSus(progressMonitor);
		IShareableUnit return_value = null; 
		for (Iterator iterator = sEntities.iterator(); iterator.hasNext() && return_value == null;) {
			IShareableUnit aux = (IShareableUnit) iterator.next();
			if (aux.getIdentity().equals(id) &&	aux.getVersion().equals(version)) {
				return_value = aux;
			}
		}
		return return_value;
	}
	
	public List getAllShareableEntities(IProgressMonitor progressMonitor) {
		// Copy so the list returned by getAllAssemblies() is not modified
		List sEntities = new ArrayList(getAllAssemblies(progressMonitor));
		sEntities.addAll(getAllSus(progressMonitor));
		return sEntities;
	}
	
	/**
	 * It complete the missing information on content elements added to repositories
	 * @param contElement
	 * @param relativeLocation
	 */
	protected void initializeExtModel(IContent contElement, ICicLocation relativeLocation) {
		// 1. Set elements location and source
		if (contElement != null) {
			// Only values that are missing are filled in. An element that already has a location
			// or repository keeps them.
			if (contElement.getLocation() == null) {
				contElement.setLocation(relativeLocation);
			}
			
			if (contElement.getRepository() == null) {
				setRepository(contElement);
			}
		}
	}
	
	protected void setRepository(IContent elem) {
		
		if (elem != null) {
			/** Walker for inc repository */
			
			Walker walker = new Walker() {
				public void doUnit(IContent element) throws Exception {
					// Every included element reachable from the root, unresolved includes too,
					// gets this repository's reference, not this object itself.
					element.setRepository(AbstractReadRepository.this.getRepositoryReference());
				}
				
				protected boolean canHaveUnresolvedIncludes() {
					return true;
				}
			};
			try {
				walker.walkIncludes(elem);
			} catch (InvocationTargetException e) {
				// Walker failures are printed and swallowed, so elements after the failure may be
				// left without a repository.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getName()}
	 */
	public String getName() {
		return getRepositoryInfo().getName();
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#isWritable()}
	 */
	public boolean isWritable() {
		return false;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#setName(java.lang.String)}
	 */
	public void setName(String name) {
		// The event is sent only when the name really changes, so setting the same name twice
		// sends one event.
		if (!name.equals(getName())) {
			getRepositoryInfo().setName(name);
			publishEvent(new RepositoryEventName(this, name));
		}
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#setWritable(boolean)}
	 */
	public void setWritable(boolean writable) {
        //Do nothing
	}
	
	protected void publishEvent(RepositoryEventProperty event) {
		if (m_sendEventTrace.enabled)
			m_sendEventTrace.println("SENT:" + event.toString());
			
		// Listeners are held in a HashSet, so delivery order is not fixed and a listener
		// registered twice is called only once. A listener that throws stops delivery to the ones
		// after it. A listener that registers or unregisters while an event is being delivered
		// would change the set during this iteration.
		for (Iterator i = m_listeners.iterator(); i.hasNext(); ) {
			// Deliver event to this receiver
			IRepositoryPropertyEventListener receiver = (IRepositoryPropertyEventListener)i.next();
			if (m_recvEventTrace.enabled) {
				// Runs for each listener only when receive tracing is on, and prints the event
				// together with the listener class that is about to get it.
				m_sendEventTrace.println("DELIVERING " + event.toString() + " TO:'" + receiver.getClass().getName() + "#repositoryPropertyEventOccurred()'");
			}
			// Send event to receiver
			receiver.repositoryPropertyEventOccurred(event);
		}
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#refresh()}
	 */
	public void refresh() {
		getStatus(true);
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#refreshContent(com.ibm.cic.common.core.model.IContent)}
	 */
	public IContent refreshContent(IContent content) {
		IContent return_value = content;
		
		// A null, closed or failing repository returns the argument unchanged and publishes
		// nothing.
		if (content != null && isOpen() && getStatus(false).isOK()) {
			return_value = findContent(content);
			// A null result means the content is gone, and is reported as a removal event.
			if (return_value == null) {
				// Content doesn't exist anymore
				publishEvent(new RepositoryEventContentAddRemove(this, content, false));
			} else {
				// Content changed
				publishEvent(new RepositoryEventContentChanged(this, return_value));
			}
		}
		return return_value;
		
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#registerListener(com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener)}
	 */
	public void registerListener(IRepositoryEventListener listener) {
		m_listeners.add(listener);
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#unregisterListener(com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener)}
	 */
	public void unregisterListener(IRepositoryEventListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#addContent(com.ibm.cic.common.core.model.IContent)}
	 */
	public IContent addContent(IContent content) throws IOException {
		IContent return_value = null;
		// content exists
		if (content != null && isOpen() && isWritable() && canStoreMetadata() && //content repository exists, is open and is writable
			findContent(content) == null && doAddContent(content).isOK()) {  
			// Re-reads the element after adding, so the caller and the event get the repository's
			// own instance, not the argument.
			return_value = findContent(content);
			if (return_value != null) {
				// Publish event if content has been added correctly
				publishEvent(new RepositoryEventContentAddRemove(this, return_value, true));
			}
		}
		return return_value;
	}
	
	protected IStatus doAddContent(IContent content) throws IOException {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Finds the element of this repository with the same kind, identity and version as the given content.
	 */
	protected IContent findContent(IContent content) {
		// OfferingReference is matched as an offering. Updates are looked up among updates so they
		// are not confused with plain offerings of the same id and version.
		if (content instanceof IOffering || content instanceof OfferingReference) {
			if(UpdateOfferingUtils.isUpdate(content)) {
				return findUpdate(content.getIdentity(), content.getVersion(), null);
			} else {
				return findOffering(content.getIdentity(), content.getVersion(), null);
			}
		}
		else if (content instanceof IFix) {
			return findFix(content.getIdentity(), content.getVersion(), null);
		}
		else if (content instanceof IAssembly) {
			return findAssembly(content.getIdentity(), content.getVersion(), null);
		}
		else if (content instanceof IShareableUnit) {
			return findShareableUnit(content.getIdentity(), content.getVersion(), null);
		} else if (content instanceof IInstallableUnit) {
			return findInstallableUnit(content.getIdentity(), content.getVersion(), null);
		}
		return null;
	}
	
	/**
	 * It returns true if the element is from our repository
	 * @param content
	 * @return True if the content element belong to this repository
	 */
	protected boolean belongsToThis(IContent content)	{
		if(content != null &&
		   content.getRepository() != null && content.getRepository().getRepositoryReference() == getRepositoryReference())
		{  
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#saveContent(com.ibm.cic.common.core.model.IContent)}
	 */
	public IStatus saveContent(IContent content) throws IOException {
		IStatus return_value = RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;		
		
		if (content != null && isOpen() && isWritable() && canStoreMetadata() && belongsToThis(content)) {
			return_value = doSaveContent(content);
		}
		
		return return_value;
	}
	
	protected IStatus doSaveContent(IContent content) throws IOException {
		return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#addContent(java.util.List)}
	 */
	public IStatus addContent(List contentList) throws IOException {
		for (Iterator iterator = contentList.iterator(); iterator.hasNext();) {
			IContent element = (IContent) iterator.next();
			// Stops at the first element that cannot be added. Elements added before it stay
			// added. An empty list returns OK.
			if (addContent(element) == null) {
				return Status.CANCEL_STATUS;
			}
		}
	    		
		return Status.OK_STATUS;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#moveContent(com.ibm.cic.common.core.model.IContent)}
	 */
	public IContent moveContent(IContent content) throws IOException {
		IContent return_value = null;
		if (content != null && content.getRepository() != null) {
			// The element is deleted from its source only after the add here succeeded. If the
			// delete fails, the content exists in both repositories.
			return_value = addContent(content);
			if (return_value != null) {
				content.getRepository().deleteContent(content);
			}
		}
		return return_value;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#deleteContent(com.ibm.cic.common.core.model.IContent)}
	 */
	public IStatus deleteContent(IContent content) throws IOException {
		IStatus return_value = RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY;
		if (content != null && isOpen() && isWritable() && canStoreMetadata() && belongsToThis(content)) {
			return_value = doDeleteContent(content);
			if (return_value.isOK()){
				// Send delete event
				publishEvent(new RepositoryEventContentAddRemove(this, content, false));
			}
		}
		return return_value;
	}
	
	protected IStatus doDeleteContent(IContent content) throws IOException {
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#createAssembly(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version)}
	 */
	public IAssembly createAssembly(IIdentity id, Version version) throws IOException {
		IAssembly assembly = CicFactory.getInstance().createAssembly(id, version);
		return (IAssembly) addContent(assembly);
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#createFix(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version)}
	 */
	public IFix createFix(IIdentity id, Version version) throws IOException {
		// Default offering and assembly references derived from the fix id
		IFix fix = CicFactory.getInstance().createFix(id, version);
		// With an id of "a.b", the fix refers to offering "a.b_offering" and assembly
		// "a.b_assembly". Both use the fix's version.
		fix.setOfferingId(new SimpleIdentity(id.getId()+"_offering"));
		fix.setOfferingVersion(version);
		fix.setAssemblyId(new SimpleIdentity(id.getId()+"_assembly"));
		fix.setAssemblyVersion(version);
		return (IFix) addContent(fix);
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#createOffering(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version)}
	 */
	public IOffering createOffering(IIdentity id, Version version) throws IOException {
		// Default assembly reference derived from the offering id
		IOffering offering = CicFactory.getInstance().createOffering(id, version);
		// With an id of "a.b", the offering refers to assembly "a.b_assembly" at the same version.
		offering.setAssemblyId(new SimpleIdentity(id.getId()+"_assembly"));
		offering.setAssemblyVersion(version);
		return (IOffering) addContent(offering);
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#createSu(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version)}
	 */
	public IShareableUnit createSu(IIdentity id, Version version) throws IOException {
		IShareableUnit su = CicFactory.getInstance().createShareableUnit(id, version);
		return (IShareableUnit) addContent(su);
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#createIu(com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version)}
	 */
	public IInstallableUnit createIu(IIdentity id, Version version) throws IOException {
		IInstallableUnit iu = CicFactory.getInstance().createInstallableUnit(id, version);
		return (IInstallableUnit) addContent(iu);
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#clear()}
	 */
	public IStatus clear() {
        
        // This is a readOnly repo so just return the status
        IStatus return_value = getStatus(false);
        // Nothing is removed here. Listeners are told of a clear with the current status.
        publishEvent(new RepositoryEventClear(this, return_value));
		
		return return_value;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#delete(boolean)}
	 */
	public IStatus delete(boolean mustClear) {
		
		// Clear repository if needed
		if (mustClear) {
			// When clearing is requested, deletion goes ahead only if the status is still OK
			// afterwards. The status is read again after doDelete, so dispose runs only if that
			// also left it OK.
			clear();
		}
		
		// Only if was able to be cleared delete repository info and directory
		if (getStatus(false).isOK()) {
			
			// Do specific repository deletion
			doDelete();
		}
		
		// Only if the deletion went well
		if (getStatus(false).isOK()) {
			
			// Release the repository
			dispose();
		}
		
		return getStatus(false);
	}
	
	/**
	* {@inheritDoc com.ibm.cic.common.core.repository.IRepository#dispose()}
	 */
	public void dispose() {
	}

	/**
	 * Repository specific deletion, does nothing by default.
	 */
	protected void doDelete() {
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#containsMetadata()}
	 */
	public boolean containsMetadata() {
		// Loads all content just to test for emptiness. A closed repository reports that it has no
		// metadata.
		return !getAllContentElements(null).isEmpty();
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#containsArtifacts()}
	 */
	public boolean containsArtifacts() {
		// By default all repos contain artifacts. 
		return true;
	}

	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getContentInputStream(com.ibm.cic.common.core.model.IContent)}
	 */
	public InputStream getContentInputStream(IContent content) throws IOException{

		// The content's location is taken as a path relative to the repository location and
		// appended to it.
		return getInputStream(content.getLocation().toString());
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getInputStream(String)}
	 */
	public InputStream getInputStream(String relativePath) throws IOException {
		URL contentURL = this.getLocation().append(relativePath).toURL();
		return CicParserUtils.getStreamForURL(contentURL);
	}

	/**
	 * The digest is the file repository.xml at the repository root:
	 * <pre>
	 * &lt;repositoryDigest version="1"&gt;
	 *   &lt;offering id="..." version="..."/&gt; ...
	 *   &lt;fix id="..." version="..."/&gt; ...
	 * &lt;/repositoryDigest&gt;
	 * </pre>
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#updateRepositoryDigest(int, IProgressMonitor)}
	 */
	public IStatus updateRepositoryDigest(int digestVersion, IProgressMonitor monitor) {
		generateRepositoryDigestData(digestVersion, monitor);
		return getSiteProperties().saveRepositoryDigest(getLocation().append(REPOSITORY_DIGEST_FILE));
	}

	public void generateRepositoryDigestData(MultiStatus status, IProgressMonitor monitor) {
		generateRepositoryDigestData(1, monitor);
	}

	private void generateRepositoryDigestData(int digestVersion, IProgressMonitor monitor) {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			getSiteProperties().setRepositoryDigestData(digestVersion, getAllOfferings(monitor), getAllFixes(monitor));
		} finally {
			monitor.done();
		}
	}

	/**
	* {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getRepositoryReference()}
	 */
	public IRepository getRepositoryReference() {
		IRepository repository;
		if (m_repositoryRef == null) {
			// The reference is created lazily on first use and cached. Later calls return the same
			// object, so identity comparisons such as the one in belongsToThis stay valid, unless
			// setRepositoryReference replaces it.
			m_repositoryRef = repository = new RepositoryRef(this);
		}
		else
			repository = m_repositoryRef;
		return repository;
	}
	
	/**
	* {@inheritDoc com.ibm.cic.common.core.repository.IRepository#setRepositoryReference(IRepository repository)}
	 */
	public void setRepositoryReference(IRepository repository) {
		//Set the repository!
		m_repositoryRef = repository;
	}
	
	/**
	* {@inheritDoc com.ibm.cic.common.core.repository.IRepository#canStoreArtifacts()}
	 */
	public boolean canStoreArtifacts() {
		// By default a repository can store artifacts. 
		return true;
	}
	
	/**
	* {@inheritDoc com.ibm.cic.common.core.repository.IRepository#canStoreMetadata()}
	 */
	public boolean canStoreMetadata() {
		return true;
	}
	
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getAllAssemblies()}
	 */
	public List getAllAssemblies(IProgressMonitor progressMonitor) {
		// Empty list means no Assemblies in this repo
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getAllFixes()}
	 */
	public List getAllFixes(IProgressMonitor progressMonitor) {
		// Empty list means no Fixes in this repo
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getAllIus()}
	 */
	public List getAllIus(IProgressMonitor progressMonitor) {
		// Empty list means no IU's in this repo
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getAllOfferings()}
	 */
	public List getAllOfferings(IProgressMonitor progressMonitor) {
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getAllSus()}
	 */
	public List getAllSus(IProgressMonitor progressMonitor) {
		// Empty list means no SU's in this repo
		return Collections.EMPTY_LIST;
	}

	public List getAllSuFragments(IProgressMonitor progressMonitor) {
		// Empty list means no SU fragments in this repo
		return Collections.EMPTY_LIST;
	}

	/**
	 * By default a repository holds no p2 repository.
	 */
	public boolean containsP2Repository(IProgressMonitor monitor) {
		return false;
	}

	/**
	 * By default a repository holds no p2 repository to export.
	 */
	public void exportP2Repository(java.io.File contentFile, IProgressMonitor monitor) throws CoreException {
		throw new CoreException(RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY);
	}

	/**
	 * By default a repository cannot store a p2 repository.
	 */
	public IStatus importP2Repository(java.io.File contentFile, IProgressMonitor monitor) {
		return RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY;
	}

	/**
	 * By default a repository cannot be created.
	 */
	public IStatus canCreateRepository(IRepositoryInfo repInfo) {
		return RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY;
	}

	/**
	 * {@inheritDoc java.lang.Object#toString()}
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(m_repositoryType);
		if (m_repositoryInfo != null) {
			sb.append(' ');
			sb.append(m_repositoryInfo.toShortString());
		} else {
			sb.append(" Repo info=null ");
		}
		return sb.toString();
	}

	public void open() {
		getHandler().open(this);
	}

	public void close() {
		getHandler().close(this);
	}
	private IRepositoryHandler getHandler() {
		// The handler is looked up once and cached. If the factory returns null, open and close
		// fail on every call.
		if (handler == null) {
			RepositoryHandlerFactory factory = RepositoryHandlerFactory.getInstance();
			handler = factory.findHandler(this);
		}
		return handler;
	}
	/**
	 * {@inheritDoc com.ibm.cic.common.core.repository.IRepository#getContentRepository(IContent)}
	 */
	public IContentRepository getContentRepository(IContent element) {
		// there is no content repository by default
		return null;
	}

	public IStatus resolve(IOfferingOrFix element, IProgressMonitor progressMonitor) {
			List ses = getAllShareableEntities(progressMonitor);
			// Only resolve if there are shareable entities
			if (ses.size() > 0) {
				CicResolver.resolve(element, ses);
				return Status.OK_STATUS;
			}
			
		return Status.CANCEL_STATUS;
		
	}

	protected void setSiteProperties(RepositorySiteProperties siteProperties) {
		this.m_siteProperties = siteProperties;
	}

	public RepositorySiteProperties getSiteProperties() {
		return this.m_siteProperties;
	}

	public String getType() {
		return m_repositoryType;
	}

	public String getVersion() {
		return m_repositoryVersion;
	}

	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}	
}
