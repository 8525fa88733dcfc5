/*
 * Puts a lazily filled cache repository in front of a target repository and forwards most other
 * calls straight to the target. Content is split into six categories: offerings, updates, fixes,
 * assemblies, shareable units and installable units. The first query for a category copies the
 * target's whole list for it into the cache, and its flag is set only when that add reports OK.
 * After that, queries for the category are answered from the cache. Writes go to the target first
 * and reach the cache only on success or when the category is loaded, and target events keep the
 * loaded categories in step. cleanCache resets every flag and empties the cache whenever the
 * target is swapped, refreshed, cleared or deleted, or its update links change.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.repository.UpdateAssembly;
import com.ibm.cic.common.core.internal.repository.UpdateIU;
import com.ibm.cic.common.core.internal.repository.UpdateOffering;
import com.ibm.cic.common.core.internal.repository.UpdateSU;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener;
import com.ibm.cic.common.core.repository.listeners.IRepositoryPropertyEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentAddRemove;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentChanged;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventProperty;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public abstract class AbstractRepositoryCacheHandler extends AbstractWriteRepository implements IRepositoryCacheHandler, IRepositoryPropertyEventListener {

	
	/**
	 * Source of truth for every category and for all open, writable, name, status and artifact
	 * state; nearly every method dereferences it, so it must be set before use.
	 */
	protected IRepository m_targetRepository;
	/**
	 * Holds copies of the target's content, one category at a time; cleanCache dereferences it, so
	 * it must be assigned before the target is set.
	 */
	protected IRepository m_cacheRepository;
	/**
	 * One flag per category, true only after the target's full list for that category was added to
	 * the cache with an OK status; cleanCache resets all six together and isCacheLoaded reads them
	 * to decide whether writes and events are mirrored.
	 */
	private boolean m_offeringsCacheIsUpdated = false;
	private boolean m_updatesCacheIsUpdated = false;
	private boolean m_fixesCacheIsUpdated = false;
	private boolean m_assembliesCacheIsUpdated = false;
	private boolean m_susCacheIsUpdated = false;
	private boolean m_iusCacheIsUpdated = false;

	/**
	 * Used only to log events whose content could not be found in the cache.
	 */
	private static final CicCommonCorePluginTrace m_trace = ComIbmCicCommonCorePlugin.getTrace();

	public AbstractRepositoryCacheHandler(String repType, String repVersion) {
		super(repType, repVersion);
	}

	public IRepository getRepository() {
		return m_targetRepository;
	}

	/**
	 * Unregisters from the old target so its events no longer touch the cache, empties the cache
	 * because it held the old target's content, then registers so new events reach
	 * repositoryPropertyEventOccurred.
	 */
	public void setReferencedRepository(IRepository repository) {
		if (m_targetRepository != null) {
			m_targetRepository.unregisterListener(this);
		}
		m_targetRepository = repository;
		cleanCache();
		m_targetRepository.registerListener(this);
	}

	/**
	 * The cache is assigned first because setReferencedRepository calls cleanCache, which clears
	 * it. The cache then shares the target's repository reference. The method returns true when
	 * the cache is writable.
	 */
	public boolean setUpRepositories(IRepository target, IRepository cache) {
		m_cacheRepository = cache;
		setReferencedRepository(target);
		m_cacheRepository.setRepositoryReference(m_targetRepository.getRepositoryReference());
		if (m_targetRepository != null && m_cacheRepository != null && m_cacheRepository.isWritable()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isTargetWritable()
	{
		return m_targetRepository.isWritable();
	}

	/**
	 * A closed target yields an empty list without touching either repository. If the fill fails,
	 * the target answers instead, so on a failing first call the target is asked twice: once by
	 * the fill and once here.
	 */
	public List getAllOfferings(IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		if (cachedAllOfferings(progressMonitor)) {
			return m_cacheRepository.getAllOfferings(progressMonitor);
		}

		return m_targetRepository.getAllOfferings(progressMonitor);
	}

	public List getAllUpdates(IIdentity offeringId, Version offeringVersion, IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		if (cachedAllUpdates(progressMonitor)) {
			return m_cacheRepository.getAllUpdates(offeringId, offeringVersion, progressMonitor);
		}
		return m_targetRepository.getAllUpdates(offeringId, offeringVersion, progressMonitor);
	}

	/**
	 * While the flag is false, each call fetches the full offering list from the target and adds
	 * it to the cache; a non-OK status or an IOException leaves the flag false, so the next call
	 * retries the whole fetch. Once true, the target is no longer consulted for offerings until
	 * cleanCache.
	 */
	private boolean cachedAllOfferings(IProgressMonitor progressMonitor) {
		if (!m_offeringsCacheIsUpdated) {
			List list = m_targetRepository.getAllOfferings(progressMonitor);
			try {
				if (m_cacheRepository.addContent(list).isOK()) {
					m_offeringsCacheIsUpdated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_offeringsCacheIsUpdated;
	}

	private boolean cachedAllUpdates(IProgressMonitor progressMonitor) {
		if (!m_updatesCacheIsUpdated) {
			// Null id and version are passed so the fill is not tied to one offering;
			// findCachedContent lists cached updates with the same nulls.
			List list = m_targetRepository.getAllUpdates(null, null, progressMonitor);
			try {
				if (m_cacheRepository.addContent(list).isOK()) {
					m_updatesCacheIsUpdated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_updatesCacheIsUpdated;
	}

	public List getAllFixes(IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		if (cachedAllFixes(progressMonitor)) {
			return m_cacheRepository.getAllFixes(progressMonitor);
		}

		return m_targetRepository.getAllFixes(progressMonitor);
	}

	private boolean cachedAllFixes(IProgressMonitor progressMonitor) {
		if (!m_fixesCacheIsUpdated) {
			List list = m_targetRepository.getAllFixes(progressMonitor);
			try {
				if (m_cacheRepository.addContent(list).isOK()) {
					m_fixesCacheIsUpdated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_fixesCacheIsUpdated;
	}

	public List getAllAssemblies(IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		if (cachedAllAssemblies(progressMonitor)) {
			return m_cacheRepository.getAllAssemblies(progressMonitor);
		}

		return m_targetRepository.getAllAssemblies(progressMonitor);
	}

	private boolean cachedAllAssemblies(IProgressMonitor progressMonitor) {
		if (!m_assembliesCacheIsUpdated) {
			List list = m_targetRepository.getAllAssemblies(progressMonitor);
			try {
				if (m_cacheRepository.addContent(list).isOK()) {
					m_assembliesCacheIsUpdated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_assembliesCacheIsUpdated;
	}

	public List getAllSus(IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		if (cachedAllSus(progressMonitor)) {
			return m_cacheRepository.getAllSus(progressMonitor);
		}

		return m_targetRepository.getAllSus(progressMonitor);
	}

	private boolean cachedAllSus(IProgressMonitor progressMonitor) {
		if (!m_susCacheIsUpdated) {
			List list = m_targetRepository.getAllSus(progressMonitor);
			try {
				if (m_cacheRepository.addContent(list).isOK()) {
					m_susCacheIsUpdated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_susCacheIsUpdated;
	}

	public List getAllShareableEntities(IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		// Both shareable units and assemblies must be cached; because && short-circuits, a failed
		// shareable unit fill skips the assembly fill on this call and the target answers.
		if (cachedAllSus(progressMonitor) && cachedAllAssemblies(progressMonitor)) {
			return m_cacheRepository.getAllShareableEntities(progressMonitor);
		}

		return m_targetRepository.getAllShareableEntities(progressMonitor);
	}

	public List getAllIus(IProgressMonitor progressMonitor) {
		if (!isOpen()) {
			return Collections.EMPTY_LIST;
		}

		if (cachedAllIus(progressMonitor)) {
			return m_cacheRepository.getAllIus(progressMonitor);
		}

		return m_targetRepository.getAllIus(progressMonitor);
	}

	private boolean cachedAllIus(IProgressMonitor progressMonitor) {
		if (!m_iusCacheIsUpdated) {
			List list = m_targetRepository.getAllIus(progressMonitor);
			try {
				if (m_cacheRepository.addContent(list).isOK()) {
					m_iusCacheIsUpdated = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_iusCacheIsUpdated;
	}

	/**
	 * Artifact table-of-contents queries are never cached and always go to the target.
	 */
	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return m_targetRepository.getArtifactTocCapabilities();
	}

	public boolean hasArtifactToc(IArtifactSession session, IProgressMonitor monitor) {
		return m_targetRepository.hasArtifactToc(session, monitor);
	}

	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		return m_targetRepository.readArtifactToc(session, monitor);
	}

	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException {
		return m_targetRepository.readCachedArtifactToc(session, tocCache, monitor);
	}

	public Object getAdapter(Class adapter) {
		return m_targetRepository.getAdapter(adapter);
	}

	/**
	 * The cache is emptied and its flags reset before the target is cleared, so the next query
	 * refills from the cleared target.
	 */
	public IStatus clear() {
		cleanCache();
		return m_targetRepository.clear();
	}

	/**
	 * Open state lives only in the target; every getAll* method checks it before using either
	 * repository.
	 */
	public void setOpen(boolean isOpen) {
		m_targetRepository.setOpen(isOpen);
	}

	public boolean isOpen() {
		return m_targetRepository.isOpen();
	}

	/**
	 * cleanCache runs after the target refresh, so the next query per category refills from the
	 * refreshed target.
	 */
	public void refresh() {
		super.refresh();
		m_targetRepository.refresh();
		cleanCache();
	}

	/**
	 * The target's refreshed content is swapped for the matching cached instance; when its
	 * category has no match in the cache, findCachedContent gives null, so null is returned even
	 * though the target returned content.
	 */
	public IContent refreshContent(IContent content) {

		IContent return_value = m_targetRepository.refreshContent(content);
		if (return_value != null) {
			return_value = findCachedContent(return_value);
		}

		return return_value;
	}

	/**
	 * Resetting all six flags together with clearing the cache keeps the invariant that a true
	 * flag means the cache holds that category in full.
	 */
	protected void cleanCache() {
		m_offeringsCacheIsUpdated = false;
		m_updatesCacheIsUpdated = false;
		m_fixesCacheIsUpdated = false;
		m_assembliesCacheIsUpdated = false;
		m_susCacheIsUpdated = false;
		m_iusCacheIsUpdated = false;
		m_cacheRepository.clear();
	}

	public IRepositoryInfo getRepositoryInfo() {
		return m_targetRepository.getRepositoryInfo();
	}

	/**
	 * The target returns the stored content, which is copied to the cache only if its category is
	 * already loaded; otherwise the next fill picks it up from the target. The cache add's status
	 * is ignored and the target's status is returned.
	 */
	protected IStatus doAddContent(IContent content) throws IOException {
		IContent return_value;

		return_value = m_targetRepository.addContent(content);
		if (return_value != null && isCacheLoaded(return_value)) {
			m_cacheRepository.addContent(return_value);
		}

		return getStatus(false);
	}

	/**
	 * The cache copy is removed only after the target delete succeeds; it is looked up with
	 * findContent before being passed to the cache.
	 */
	public IStatus deleteContent(IContent content) throws IOException {
		IStatus return_value;

		return_value = m_targetRepository.deleteContent(content);
		if (return_value.isOK()) {
			m_cacheRepository.deleteContent(findContent(content));
		}
		return return_value;
	}

	/**
	 * The cache repository is deleted only when the target delete succeeds, but cleanCache runs
	 * either way, so all flags are reset even after a failure.
	 */
	public IStatus delete(boolean mustClear) {
		IStatus return_value;

		return_value = m_targetRepository.delete(mustClear);
		if (return_value.isOK()) {
			m_cacheRepository.delete(mustClear);
		}
		cleanCache();
		return return_value;
	}

	/**
	 * cleanCache must run before the cache is disposed, because it calls clear on the cache
	 * repository.
	 */
	public void dispose() {
		m_targetRepository.dispose();
		cleanCache();
		m_cacheRepository.dispose();
	}

	/**
	 * The same content object is saved to the cache only after the target save succeeds; the
	 * cache's status is ignored.
	 */
	public IStatus saveContent(IContent content) throws IOException {
		IStatus return_value;

		return_value = m_targetRepository.saveContent(content);
		if (return_value.isOK()) {
			m_cacheRepository.saveContent(content);
		}
		return return_value;
	}

	//We simply control cache validity
	//The callers must always get the content from the cache

	public IAssembly findAssembly(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// Each find method first forces the full fill of its category, so looking up one id may
		// copy the whole category from the target.
		if (cachedAllAssemblies(progressMonitor)) {
			return m_cacheRepository.findAssembly(id, version, progressMonitor);
		}
		return m_targetRepository.findAssembly(id, version, progressMonitor);
	}

	public IInstallableUnit findInstallableUnit(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		if (cachedAllIus(progressMonitor)) {
			return m_cacheRepository.findInstallableUnit(id, version, progressMonitor);

		}
		return m_targetRepository.findInstallableUnit(id, version, progressMonitor);
	}

	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor progressMonitor) {

		if (cachedAllOfferings(progressMonitor)) {
			return m_cacheRepository.findOffering(id, version, progressMonitor);
		}
		return m_targetRepository.findOffering(id, version, progressMonitor);
	}

	public IOffering findUpdate(IIdentity id, Version version, IProgressMonitor progressMonitor) {

		if (cachedAllUpdates(progressMonitor)) {
			return m_cacheRepository.findUpdate(id, version, progressMonitor);
		}
		return m_targetRepository.findUpdate(id, version, progressMonitor);
	}

	/**
	 * Whether an offering counts as an update, which isCacheLoaded and findCachedContent depend
	 * on, can change here, so the cache is emptied before the target is changed.
	 */
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
		cleanCache();
		return m_targetRepository.setUpdateOffering(updateOffering, baseOffering);
	}

	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		cleanCache();
		return m_targetRepository.unsetUpdateOffering(updateOffering);
	}

	public IFix findFix(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		if (cachedAllFixes(progressMonitor)) {
			return m_cacheRepository.findFix(id, version, progressMonitor);
		}

		return m_targetRepository.findFix(id, version, progressMonitor);
	}

	/**
	 * Like getAllShareableEntities, this needs both shareable units and assemblies cached before
	 * the cache is asked.
	 */
	public List getShareableEntities(IIdentity id, Version version, VersionRange tolerance, IProgressMonitor progressMonitor) {

		if (cachedAllSus(progressMonitor) && cachedAllAssemblies(progressMonitor)) {
			return m_cacheRepository.getShareableEntities(id, version, tolerance, progressMonitor);
		}
		return m_targetRepository.getShareableEntities(id, version, tolerance, progressMonitor);

	}

	public IShareableUnit findShareableUnit(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		if (cachedAllSus(progressMonitor)) {
			return m_cacheRepository.findShareableUnit(id, version, progressMonitor);

		}
		return m_targetRepository.findShareableUnit(id, version, progressMonitor);

	}

	/**
	 * All six categories must be cached, so the first call may copy every category from the
	 * target; the first failing fill stops the later ones through short-circuiting and sends the
	 * call to the target.
	 */
	public List getAllContentElements(IProgressMonitor progressMonitor) {
		if (cachedAllSus(progressMonitor) && cachedAllIus(progressMonitor) && cachedAllAssemblies(progressMonitor) && cachedAllOfferings(progressMonitor) && cachedAllUpdates(progressMonitor) && cachedAllFixes(progressMonitor)) {
			return m_cacheRepository.getAllContentElements(progressMonitor);
		}

		return m_targetRepository.getAllContentElements(progressMonitor);
	}

	public String getName() {
		return m_targetRepository.getName();
	}

	public boolean isWritable() {
		return m_targetRepository.isWritable();
	}

	public void registerListener(IRepositoryEventListener listener) {
		m_targetRepository.registerListener(listener);
	}

	public IContent resolveProxy(ICicModelProxy proxyElement) {
		return m_targetRepository.resolveProxy(proxyElement);
	}

	public void setName(String name) {
		m_targetRepository.setName(name);
	}

	public void setWritable(boolean writable) {
		m_targetRepository.setWritable(writable);
	}

	public void unregisterListener(IRepositoryEventListener listener) {
		m_targetRepository.unregisterListener(listener);
	}

	/**
	 * No monitor is available here, so the fills run with a null monitor; the same six-category
	 * rule as getAllContentElements applies.
	 */
	public boolean containsMetadata() {
		IProgressMonitor progressMonitor = null;
		if (cachedAllSus(progressMonitor) && cachedAllIus(progressMonitor) && cachedAllAssemblies(progressMonitor) && cachedAllOfferings(progressMonitor) && cachedAllUpdates(progressMonitor) && cachedAllFixes(progressMonitor)) {
			return m_cacheRepository.containsMetadata();
		}

		return m_targetRepository.containsMetadata();
	}

	/**
	 * Artifact presence and raw streams are never cached and always come from the target.
	 */
	public boolean containsArtifacts() {
		return m_targetRepository.containsArtifacts();
	}

	public InputStream getContentInputStream(IContent content) throws IOException {
		return m_targetRepository.getContentInputStream(content);
	}

	public InputStream getInputStream(String relativePath) throws IOException {
		return m_targetRepository.getInputStream(relativePath);
	}

	/**
	 * Redirecting the target's reference to this handler means code that resolves the reference
	 * reaches the cache-aware handler rather than the bare target.
	 */
	public IRepository getRepositoryReference() {
		IRepository ref = m_targetRepository.getRepositoryReference();

		// Make the reference point back to this handler
		if (ref instanceof IRepositoryRef) {
			((IRepositoryRef) ref).setReferencedRepository(this);
		}

		return ref;
	}

	public void setRepositoryReference(IRepository repository) {
		m_targetRepository.setRepositoryReference(repository);
	}

	public boolean canStoreArtifacts() {
		return m_targetRepository.canStoreArtifacts();
	}

	public boolean canStoreMetadata() {
		return m_targetRepository.canStoreMetadata();
	}

	public IStatus getStatus(boolean forceReEvaluation) {
		return m_targetRepository.getStatus(forceReEvaluation);
	}

	/**
	 * Uses the superclass implementation, not the target's moveContent.
	 */
	public IContent moveContent(IContent content) throws IOException {
		return super.moveContent(content);
	}

	/**
	 * Dispatches on the pair's common type, checked in order: offering, assembly, shareable unit,
	 * then installable unit. A pair whose members do not share one of these types is left
	 * unchanged. The event handler passes the cached instance first and the event's content
	 * second.
	 */
	public static void updateContent(IContent content1, IContent content2) throws InvocationTargetException {

		if (content1 instanceof IOffering && content2 instanceof IOffering) {
			new UpdateOffering().updateIncludes(content1, content2);
		} else if (content1 instanceof IAssembly && content2 instanceof IAssembly) {
			new UpdateAssembly().updateIncludes(content1, content2);
		} else if (content1 instanceof IShareableUnit && content2 instanceof IShareableUnit) {
			new UpdateSU().updateIncludes(content1, content2);
		} else if (content1 instanceof IInstallableUnit && content2 instanceof IInstallableUnit) {
			new UpdateIU().updateIncludes(content1, content2);
		}

	}

	/**
	 * Repository info checks and creation checks are answered by the target alone.
	 */
	public IStatus canAddExistingRepository(IRepositoryInfo repInfo) {
		return m_targetRepository.canAddExistingRepository(repInfo);
	}

	public IStatus canCreateRepository(IRepositoryInfo repInfo) {
		return m_targetRepository.canCreateRepository(repInfo);
	}

	/**
	 * Null-safe, so it can describe a handler whose repositories are not set yet.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Repo CacheHandler"); //$NON-NLS-1$
		sb.append(" target = "); //$NON-NLS-1$
		sb.append(m_targetRepository != null ? m_targetRepository.toString() : "null"); //$NON-NLS-1$
		sb.append(" cache = "); //$NON-NLS-1$
		sb.append(m_cacheRepository != null ? m_cacheRepository.toString() : "null"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Only shareable units, installable units and assemblies must be cached; offerings, updates
	 * and fixes are not filled for resolution.
	 */
	public IStatus resolve(IOfferingOrFix element, IProgressMonitor progressMonitor) {

		if (cachedAllSus(progressMonitor) && cachedAllIus(progressMonitor) && cachedAllAssemblies(progressMonitor)) {
			return m_cacheRepository.resolve(element, progressMonitor);
		}

		return m_targetRepository.resolve(element, progressMonitor);
	}

	/**
	 * An add is copied into the cache only when no matching cached entry exists and its category
	 * is loaded. A remove deletes the matching cached instance only when its category is loaded. A
	 * change updates the cached instance in place through updateContent. IOException and
	 * InvocationTargetException are printed and swallowed, so a failed mirror leaves the cache as
	 * it was.
	 */
	public void repositoryPropertyEventOccurred(RepositoryEventProperty event) {

		//Only add if the cache contains the content type,
		//only delete or modify if the cache contains the content

		if (event instanceof RepositoryEventContentAddRemove) {

			RepositoryEventContentAddRemove e = (RepositoryEventContentAddRemove) event;
			// The lookup is done before branching because the add path uses it as a duplicate
			// check and the remove path needs the cached instance to delete.
			IContent content1 = findCachedContent(e.getContent());

			if (e.isAdded()) {
				try {
					if( content1 == null && isCacheLoaded(e.getContent())) {
						m_cacheRepository.addContent(e.getContent());
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				if (content1 != null) {
					try {
						if( isCacheLoaded(e.getContent())) {						
							m_cacheRepository.deleteContent(content1);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else if (m_trace.enabled) {
					m_trace.println("Did not find to delete " + e.getContent().toString() + " IN " + m_cacheRepository.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

		} else if (event instanceof RepositoryEventContentChanged) {

			RepositoryEventContentChanged e = (RepositoryEventContentChanged) event;
			IContent content1 = findCachedContent(e.getContent());
			if (content1 != null) {
				try {
					updateContent(content1, e.getContent());
				} catch (InvocationTargetException ex) {
					ex.printStackTrace();
				}
			} else if (m_trace.enabled) {
				m_trace.println("Did not find to delete " + e.getContent().toString() + " IN " + m_cacheRepository.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}

		}
	}

	/**
	 * OfferingReference is treated like an offering, and UpdateOfferingUtils.isUpdate picks
	 * between the update and offering flags. Any other type returns false, so it is never
	 * mirrored. For example, an update added while only the offering flag is true returns false
	 * and is not copied.
	 */
	boolean isCacheLoaded(IContent contentType)
	{
		//Controls that the content type of the added or removed content is loaded in the cache
		if (contentType instanceof IOffering || contentType instanceof OfferingReference) {
			if (UpdateOfferingUtils.isUpdate(contentType)) {
				return m_updatesCacheIsUpdated;
			} else {
				return m_offeringsCacheIsUpdated;
			}
		} else if (contentType instanceof IFix) {
			return m_fixesCacheIsUpdated;
		} else if (contentType instanceof IAssembly) {
			return m_assembliesCacheIsUpdated;
		} else if (contentType instanceof IShareableUnit) {
			return m_susCacheIsUpdated;
		} else if (contentType instanceof IInstallableUnit) {
			return m_iusCacheIsUpdated;
		} else {
			return false;
		}
	}
	
	/**
	 * Picks the cached list for the content's category, always with a null monitor, and returns
	 * the first entry that is equal to the source or has an equal location. For example, an edited
	 * offering that is no longer equal but keeps its location still maps to its cached copy. An
	 * unknown type or no match gives null.
	 */
	IContent findCachedContent(IContent sourceContent) {
		IContent return_value = null;
		List<IContent> cached_content = null;

		if (sourceContent instanceof IOffering || sourceContent instanceof OfferingReference) {
			if (UpdateOfferingUtils.isUpdate(sourceContent)) {
				cached_content = m_cacheRepository.getAllUpdates(null, null, null);
			} else {
				cached_content = m_cacheRepository.getAllOfferings(null);
			}

		} else if (sourceContent instanceof IFix) {
			cached_content = m_cacheRepository.getAllFixes(null);
		} else if (sourceContent instanceof IAssembly) {
			cached_content = m_cacheRepository.getAllAssemblies(null);
		} else if (sourceContent instanceof IShareableUnit) {
			cached_content = m_cacheRepository.getAllSus(null);
		} else if (sourceContent instanceof IInstallableUnit) {
			cached_content = m_cacheRepository.getAllIus(null);
		}
		if (cached_content != null) {
			// The loop stops at the first match, so when several entries share a location the
			// earliest in the cached list wins.
			for (Iterator iterator = cached_content.iterator(); iterator.hasNext() && return_value == null;) {
				IContent cont = (IContent) iterator.next();
				if (sourceContent.equals(cont)) {
					return_value = cont;
				} else if (sourceContent.getLocation().equals(cont.getLocation())){
					return_value = cont;
				}
				
			}
		}
		return return_value;
	}

	/**
	 * Content repositories, repository info matching and site properties come only from the
	 * target.
	 */
	public IContentRepository getContentRepository(IContent element) {
		return m_targetRepository.getContentRepository(element);
	}

	public IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo) {
		return m_targetRepository.isRepInfoMatchingRepositoryObject(repInfo);
	}

	public RepositorySiteProperties getSiteProperties() {
		return m_targetRepository.getSiteProperties();
	}
}
