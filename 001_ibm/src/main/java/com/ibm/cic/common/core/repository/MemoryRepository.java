/*
 * Keeps repository content in memory, in six lists sorted by kind: base offerings, update
 * offerings, fixes, assemblies, shareable units and installable units. doAddContent and
 * doDeleteContent route each element with the same chain of type checks, and the list getters hand
 * back copies of these lists. clear empties every list before delegating to the superclass. The
 * artifact methods do nothing and report that no table of contents exists, and
 * setUniqueRepositoryInfo registers this repository under a "_memCache" name derived from another
 * repository.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * An in memory representation of a repository.  This repository caches metadata in memory.  
 * It is read-write.
 */
public class MemoryRepository extends AbstractWriteRepository {

	/**
	 * The type of Memory repositories.
	 */
	public static String REPOSITORY_TYPE = "Memory"; //$NON-NLS-1$
	
	/**
	 * The version of the Memory repositories
	 */
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$
	
	/**
	 * An element that matches several content types is stored only in the list of the first
	 * matching branch in doAddContent, so the order of the instanceof checks decides where it
	 * lands.
	 */
	private ArrayList m_offerings = new ArrayList();
	private ArrayList m_updates = new ArrayList();
	private ArrayList m_fixes = new ArrayList();
	private ArrayList m_assemblies = new ArrayList();
	private ArrayList m_sus = new ArrayList();
	private ArrayList m_ius = new ArrayList();
	
	public MemoryRepository() {
		super (REPOSITORY_TYPE, REPOSITORY_VERSION);
	}
	
	/** {@inheritDoc} */
	protected IStatus doAddContent(IContent content) throws IOException {
		
		// Offerings and offering references are tested first, then split into updates and base
		// offerings. Content matching none of the types is stored nowhere, yet a status is still
		// returned.
		if ((content instanceof IOffering ||  
				content instanceof OfferingReference)) {
			if (UpdateOfferingUtils.isUpdate(content)) 
				m_updates.add(content);
			else
				m_offerings.add(content);
		}else if (content instanceof IFix){
			m_fixes.add(content);
		}else if (content instanceof IAssembly){
			m_assemblies.add(content);
		}else if (content instanceof IShareableUnit){
			m_sus.add(content);
		}else if (content instanceof IInstallableUnit){
			m_ius.add(content); 
		}
		// The status is built the same way whether or not the content was stored in a list.
		return getStatus(false);
	}
	
	/** {@inheritDoc} */
	public boolean containsMetadata() {
		// Reports no metadata only when all six lists are empty.
		if (m_assemblies.isEmpty() &&
				m_fixes.isEmpty() &&
				m_ius.isEmpty() &&
				m_sus.isEmpty() &&
				m_offerings.isEmpty() &&
				m_updates.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/** {@inheritDoc} */
	public List getAllContentElements(IProgressMonitor monitor) {
		// A new list is built on each call in a fixed order: assemblies, fixes, installable units,
		// shareable units, offerings, then updates.
		List return_value = new ArrayList();
		return_value.addAll(m_assemblies);
		return_value.addAll(m_fixes);
		return_value.addAll(m_ius);
		return_value.addAll(m_sus);
		return_value.addAll(m_offerings);
		return_value.addAll(m_updates);
		return return_value;
	}
	
	/** {@inheritDoc} */
	public List getAllOfferings(IProgressMonitor progressMonitor) {
		// ArrayList.clone gives a shallow copy, so callers can change the returned list without
		// touching the repository's list, but the elements are shared.
		return (List) m_offerings.clone();
	}
	
	/** {@inheritDoc} */
	public List getAllUpdates(IIdentity id, Version ver, IProgressMonitor progressMonitor) {
		// An update is kept only if it passes every filter. For example, with ver 2.0, an update
		// at 2.1 based on 1.5 is kept, an update at 2.1 based on 2.5 is dropped, and an update at
		// 1.9 is dropped by the version test. A null id or ver disables the matching checks.
		List return_value = new ArrayList();
		for (Iterator iterator = m_updates.iterator(); iterator.hasNext();) {
			IOffering update = (IOffering) iterator.next();
			if (id != null && !update.getIdentity().equals(id))
				continue;
			if (ver != null &&
					ver.compareTo(update.getVersion()) >= 0)
				continue;
			String base_id = UpdateOfferingUtils.getBaseOfferingId(update);
			Version base_ver = new Version (UpdateOfferingUtils.getBaseOfferingVersion(update));
			if (base_id == null || base_ver == null)
				continue;
			// When id is given, the base offering id must also equal id's string form, in addition
			// to the identity check above.
			if (id == null || base_id.equals(id.toString())) {
				if (ver == null || base_ver.compareTo(ver) <= 0) {
					return_value.add(update);
				}//base offering too soon
			}//wrong base id
		}//updates loop
		return return_value;
	}
	
	/** {@inheritDoc} */
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering){
		// This repository cannot record update-to-base links, so both link operations throw.
		throw new UnsupportedOperationException();
	}
	
	/** {@inheritDoc} */
	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		throw new UnsupportedOperationException();
	}
	
	/** {@inheritDoc} */
	public List getAllFixes(IProgressMonitor progressMonitor) {
		return (List) m_fixes.clone();	
	}
	
	/** {@inheritDoc} */
	public List getAllAssemblies(IProgressMonitor progressMonitor) {
		return (List) m_assemblies.clone();
	}
	
	/** {@inheritDoc} */
	public List getAllSus(IProgressMonitor progressMonitor) {
		return (List) m_sus.clone();
	}
	
	/** {@inheritDoc} */
	public List getAllIus(IProgressMonitor progressMonitor) {
		return (List) m_ius.clone();
	}
	
	/** {@inheritDoc} */
	public IStatus clear() {
		// The in-memory lists are emptied before the superclass clear runs, whatever status that
		// call returns.
		m_offerings.clear();
		m_updates.clear();
		m_fixes.clear();
		m_assemblies.clear();
		m_sus.clear();
		m_ius.clear();
		return super.clear();
	}
	
	/** {@inheritDoc} */
	public void getArtifactFiles(IArtifactSession session, IMultiArtifactOperationArguments artifactArgs, IProgressMonitor monitor) { }
	/** {@inheritDoc} */
	public boolean hasArtifactToc(IArtifactSession session,	IProgressMonitor monitor) { return false;	}
	/** {@inheritDoc} */
	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException { return null; }
	/** {@inheritDoc} */
	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException { return null; }
	/** {@inheritDoc} */
	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {return null; }

	/** {@inheritDoc} */
	protected IRepository setUniqueRepositoryInfo(IRepository repo) throws IOException, CoreException {
		IRepository newRepo = null;
		
		if (repo != null) {
			// The new name is the given repository's name plus "_memCache", paired with the memory
			// type, the memory version and an empty location.
			String name = repo.getName() + "_memCache";  //$NON-NLS-1$
			String type = REPOSITORY_TYPE;
			String version = REPOSITORY_VERSION;

			IRepositoryInfo ricret = new RepositoryInfo(name, type, version, CicConstants.EMPTY_LOCATION, null);
			
			IStatus initRet = initializeRepository(ricret);
			
			// The info is applied only when initialization succeeds. Otherwise, or when repo is
			// null, null is returned.
			if (initRet.isOK()) {
				newRepo = this.setRepositoryInfo(ricret, true);
			}
		}
		return newRepo;
	}
	
	/** {@inheritDoc} */
	public IStatus doDeleteContent(IContent content) throws IOException {

		if ((content instanceof IOffering ||  
				content instanceof OfferingReference)) {
			// Deletion mirrors the routing in doAddContent, so an element is removed from the list
			// it was added to. ArrayList.remove drops only the first equal element, ignores absent
			// content, and this method always returns OK.
			if (UpdateOfferingUtils.isUpdate((IOffering) content)) 
				m_updates.remove(content);
			else
				m_offerings.remove(content);
		}else if (content instanceof IFix){
			m_fixes.remove(content);
		}else if (content instanceof IAssembly) {
			m_assemblies.remove(content);
		}else if (content instanceof IShareableUnit) {
			m_sus.remove(content);
		}else if (content instanceof IInstallableUnit) {
			m_ius.remove(content);
		}
		return Status.OK_STATUS;
	}


	/** {@inheritDoc} */
	public IStatus saveContent(IContent content) throws IOException {
		//this call does nothing.
		return Status.OK_STATUS;
	}

}
