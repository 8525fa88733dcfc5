/*
 * Wraps one IRepository and forwards nearly every repository operation to it unchanged, so code
 * holding the wrapper sees the same names, content, listeners, status and artifact tables as the
 * wrapped repository. The only state of its own is a reference count, raised and lowered through
 * protected methods by code in this package or in subclasses. That count matters only to delete,
 * which passes the request on when at most one reference is recorded and otherwise declines with a
 * cancel status. Equality and hashing follow the wrapped repository, so two wrappers around the
 * same repository compare equal whatever their counts.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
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
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.ICicModelProxy;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IRepositoryRef;
import com.ibm.cic.common.core.repository.RepositorySiteProperties;
import com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener;
import com.ibm.cic.common.core.utils.UserNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class RepositoryRef implements IRepositoryRef {
	
	/**
	 * The wrapped repository; every forwarding method dereferences it, so a wrapper built around
	 * null fails on the first such call, while toString alone checks for null.
	 */
	private IRepository referredRepository;
	/**
	 * Number of holders recorded through increaseReferenceCount and decreaseReferenceCount; it
	 * starts at zero and neither method checks bounds.
	 */
	private int referenceCount = 0;

	/**
	 * Goes through setReferencedRepository, so construction and later replacement of the wrapped
	 * repository take the same path.
	 */
	public RepositoryRef(IRepository repo) {
		setReferencedRepository(repo);
	}
	
	/**
	 * Name, writable flag, refresh and the setters below act on the wrapped repository itself, so
	 * a change made through one wrapper is visible through every other wrapper around the same
	 * repository.
	 */
	public String getName() {
		return referredRepository.getName();
	}
	
	public boolean isWritable() {
		return referredRepository.isWritable();
	}

	public void setName(String name) {
		referredRepository.setName(name);
	}

	public void refresh() {
		referredRepository.refresh();
	}

	public IContent refreshContent(IContent content) {
		return referredRepository.refreshContent(content);
	}

	public void setWritable(boolean writable) {
		referredRepository.setWritable(writable);
	}

	/**
	 * Returns repository.
	 * @return IRepository
	 */
	public IRepository getRepository() {
		// Returns the wrapped object itself, unlike getRepositoryReference, which asks the wrapped
		// repository for its own reference.
		return referredRepository;
	}

	public List getAllOfferings(IProgressMonitor progressMonitor) {
		return referredRepository.getAllOfferings(progressMonitor);
	}

	public List getAllUpdates(IIdentity offeringId, Version offeringVersion,
			IProgressMonitor progressMonitor) {
		return referredRepository.getAllUpdates(offeringId, 
				offeringVersion, progressMonitor);
	}

	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
		return referredRepository.setUpdateOffering(updateOffering, baseOffering);
	}

	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		return referredRepository.unsetUpdateOffering(updateOffering);
	}

	public List getAllFixes(IProgressMonitor progressMonitor) {
		return referredRepository.getAllFixes(progressMonitor);
	}

	public boolean isOpen() {
		return referredRepository.isOpen();
	}

	public IStatus getStatus(boolean forceReEvaluation) {
		return referredRepository.getStatus(forceReEvaluation);
	}

	public IStatus getStatus(boolean forceReEvaluation, IProgressMonitor monitor) {
		return referredRepository.getStatus(forceReEvaluation, monitor);
	}

	public List getAllAssemblies(IProgressMonitor progressMonitor) {
		return referredRepository.getAllAssemblies(progressMonitor);
	}

	public List getAllSus(IProgressMonitor progressMonitor) {
		return referredRepository.getAllSus(progressMonitor);
	}

	public List getAllSuFragments(IProgressMonitor progressMonitor) {
		return referredRepository.getAllSuFragments(progressMonitor);
	}

	public void exportP2Repository(java.io.File contentFile, IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
		referredRepository.exportP2Repository(contentFile, monitor);
	}

	/**
	 * P2 export, import and containment checks forward directly; the CoreException from export
	 * reaches the caller unchanged.
	 */
	public IStatus importP2Repository(java.io.File contentFile, IProgressMonitor monitor) {
		return referredRepository.importP2Repository(contentFile, monitor);
	}

	public boolean containsP2Repository(IProgressMonitor monitor) {
		return referredRepository.containsP2Repository(monitor);
	}

	public List getAllIus(IProgressMonitor progressMonitor) {
		return referredRepository.getAllIus(progressMonitor);
	}

	public List getAllContentElements(IProgressMonitor progressMonitor) {
		return referredRepository.getAllContentElements(progressMonitor);
	}
	
	public IContent resolveProxy(ICicModelProxy a_proxyElement) {
		return referredRepository.resolveProxy(a_proxyElement);
	}
	
	
	public IOffering findOffering(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findOffering(id, version, progressMonitor);
	}
	public IOffering findUpdate(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findUpdate(id, version, progressMonitor);
	}
	public IFix findFix(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findFix(id, version, progressMonitor);
	}
	public IShareableEntity findShareableEntity(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findShareableEntity(id, version, progressMonitor);
	}
	public List getShareableEntities(IIdentity id, Version version,
			VersionRange tolerance, IProgressMonitor progressMonitor) {
		return referredRepository.getShareableEntities(id, version, tolerance, progressMonitor);
	}
	
	public IInstallableUnit findInstallableUnit(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findInstallableUnit(id, version, progressMonitor);
	}

	public IRepositoryInfo getRepositoryInfo() {
		return referredRepository.getRepositoryInfo();
	}

	public void setOpen(boolean isOpened) {
		referredRepository.setOpen(isOpened);			
	}

	public List getAllShareableEntities(IProgressMonitor progressMonitor) {
		return referredRepository.getAllShareableEntities(progressMonitor);
	}

	public IAssembly findAssembly(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findAssembly(id, version, progressMonitor);
	}

	public IShareableUnit findShareableUnit(IIdentity id, Version version,
			IProgressMonitor progressMonitor) {
		return referredRepository.findShareableUnit(id, version, progressMonitor);
	}
	
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Identity short-circuit; otherwise two wrappers are equal when their wrapped repositories
        // are equal by the repository's own equals, with reference counts ignored.
        if(obj==this) {
            return true;
        }
        if(obj instanceof RepositoryRef) {
            // The other wrapper's repository is read through getRepository, which returns its
            // field directly; if this wrapper holds null, this line throws NullPointerException.
            return referredRepository.equals(((RepositoryRef)obj).getRepository());
        }
        // Any object that is not a RepositoryRef, including a bare IRepository equal to the
        // wrapped one, compares unequal.
        return false;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Matches equals by reusing the wrapped repository's hash, so equal wrappers hash alike;
        // replacing the wrapped repository with setReferencedRepository changes this value.
        return referredRepository.hashCode();
    }
	/**
	 * Listeners register on the wrapped repository, so events reach them no matter which wrapper
	 * they were added through.
	 */
	public void registerListener(IRepositoryEventListener listener) {
		referredRepository.registerListener(listener);
	}
	
	public void unregisterListener(IRepositoryEventListener listener) {
		referredRepository.unregisterListener(listener);
	}

	public Object getAdapter(Class adapter) {
		return referredRepository.getAdapter(adapter);
	}

	public boolean hasArtifactToc(IArtifactSession session,
			IProgressMonitor monitor) {
		return referredRepository.hasArtifactToc(session, monitor);
	}

	/**
	 * Artifact table reads let CoreException from the wrapped repository propagate without
	 * wrapping.
	 */
	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		return referredRepository.readArtifactToc(session, monitor);
	}

	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException {
		return referredRepository.readCachedArtifactToc(session, tocCache, monitor);
	}
	
	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return referredRepository.getArtifactTocCapabilities();
	}

	/**
	 * Content creation, saving, moving and deletion forward to the wrapped repository and let its
	 * IOException reach the caller.
	 */
	public IContent addContent(IContent content) throws IOException {
		return referredRepository.addContent(content);
	}

	public IStatus saveContent(IContent content) throws IOException {
		return referredRepository.saveContent(content);
	}

	public IContent moveContent(IContent content) throws IOException {
		return referredRepository.moveContent(content);
	}

	public IStatus deleteContent(IContent content) throws IOException {
		return referredRepository.deleteContent(content);
	}

	public IStatus addContent(List contentList) throws IOException  {
		return referredRepository.addContent(contentList);
	}

	public IAssembly createAssembly(IIdentity assemblyId, Version version) throws IOException {
		return referredRepository.createAssembly(assemblyId, version);
	}

	public IOffering createOffering(IIdentity offeringId, Version version) throws IOException {
		return referredRepository.createOffering(offeringId, version);
	}

	public IFix createFix(IIdentity fixId, Version version) throws IOException {
		return referredRepository.createFix(fixId, version);
	}

	public IShareableUnit createSu(IIdentity suId, Version version) throws IOException {
		return referredRepository.createSu(suId, version);
	}

	public IInstallableUnit createIu(IIdentity iuId, Version version) throws IOException {
		return referredRepository.createIu(iuId, version);
	}

	/**
	 * Clears the wrapped repository regardless of the reference count, in contrast to delete.
	 */
	public IStatus clear() {
		return referredRepository.clear();
	}

	public IStatus delete(boolean removeContents) {
		
		// Deletion goes through only while the count is at most one, meaning no other holder is
		// recorded; for example, with a count of 2 the repository is left in place and
		// CANCEL_STATUS is returned.
		if (referenceCount <= 1) {
			// The removeContents flag is passed through unchanged, and the count is not altered
			// here.
			return getRepository().delete(removeContents);
		} else {
			return Status.CANCEL_STATUS;			
		}
	}

	/**
	 * Disposes the wrapped repository directly, without consulting the reference count the way
	 * delete does.
	 */
	public void dispose() {
		referredRepository.dispose();
	}

	public boolean containsMetadata() {
		return referredRepository.containsMetadata();
	}
	
	public boolean containsArtifacts() {
		return referredRepository.containsArtifacts();
	}

	public InputStream getContentInputStream(IContent content) throws IOException {
		// getRepository returns the same field, so this behaves exactly like the other forwarding
		// methods.
		return getRepository().getContentInputStream(content);
	}

	public InputStream getInputStream(String relativePath) throws IOException {
		return referredRepository.getInputStream(relativePath);
	}

	/**
	 * Forwards to the wrapped repository's own reference accessor; the result is not necessarily
	 * the object that getRepository returns.
	 */
	public IRepository getRepositoryReference() {
		return referredRepository.getRepositoryReference();
	}

	public boolean canStoreArtifacts() {
		return referredRepository.canStoreArtifacts();
	}

	public boolean canStoreMetadata() {
		return referredRepository.canStoreMetadata();
	}

	/**
	 * Replaces the wrapped repository without touching the reference count, so the existing count
	 * then governs delete for the new repository.
	 */
	public void setReferencedRepository(IRepository repository) {
		referredRepository = repository;
	}

	/**
	 * Sets a reference inside the wrapped repository, unlike setReferencedRepository, which
	 * changes which repository this wrapper forwards to.
	 */
	public void setRepositoryReference(IRepository repository) {
		referredRepository.setRepositoryReference(repository);
	}

	/**
	 * Read-only view of the count; changes go through the two protected methods below.
	 */
	public int getReferenceCount() {
		return referenceCount;
	}

	/**
	 * Plain increment, unsynchronized and with no upper bound; the count only influences delete
	 * and toString.
	 */
	protected void increaseReferenceCount() {
		referenceCount ++;
	}
	
	protected void decreaseReferenceCount() {
		// Repeated calls can take the count below zero; delete then still forwards, because any
		// value up to one passes its test.
		referenceCount --;
	}

	/**
	 * Checks for adding, matching and creating repositories are answered by the wrapped repository
	 * for the given info, and its status is returned untouched.
	 */
	public IStatus canAddExistingRepository(IRepositoryInfo repInfo) {
		return referredRepository.canAddExistingRepository(repInfo);
	}

	public IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo) {
		return referredRepository.isRepInfoMatchingRepositoryObject(repInfo);
	}

	public IStatus canCreateRepository(IRepositoryInfo repInfo) {
		return referredRepository.canCreateRepository(repInfo);
	}
	
	public IStatus resolve(IOfferingOrFix element, IProgressMonitor progressMonitor) {
		return referredRepository.resolve(element, progressMonitor);
	}

	public IStatus updateRepositoryDigest(int digestVersion, IProgressMonitor monitor) {
		return referredRepository.updateRepositoryDigest(digestVersion, monitor);
	}

	public void generateRepositoryDigestData(MultiStatus status, IProgressMonitor monitor) {
		referredRepository.generateRepositoryDigestData(status, monitor);
	}

	public String getType() {
		return referredRepository.getType();
	}

	public IContentRepository getContentRepository(IContent element) {
		return referredRepository.getContentRepository(element);
	}

	public String toString() {
	    StringBuffer sb = new StringBuffer();
        // Count and repository text are joined with no separator before "referred", so a count of
        // 2 around a null repository prints RepRef cnt=2referred null.
        sb.append("RepRef cnt="); //$NON-NLS-1$
        sb.append(referenceCount);
        sb.append("referred "); //$NON-NLS-1$
        // Checked here so the text can still be built when no repository is wrapped.
        if (referredRepository == null) {
            sb.append("null"); //$NON-NLS-1$
        } else {
            sb.append(referredRepository.toString());
        }
        return sb.toString();
	}

	public UserNames getUserNames() {
		return referredRepository.getUserNames();
	}
	
	public RepositorySiteProperties getSiteProperties() {
		return referredRepository.getSiteProperties();
	}

	public ICicLocation getLocation() {
		return referredRepository.getLocation();
	}

	public String getLocationStr() {
		return referredRepository.getLocationStr();
	}

	/**
	 * Serialization is done by the wrapped repository, so the format is whatever that repository
	 * produces, with nothing added from this wrapper.
	 */
	public String serializeRepositoryInfo() {
		return referredRepository.serializeRepositoryInfo();
	}

}
