/*
 * Every way of adding a member (addExistingRepository in its forms, createRepository and load)
 * takes a repository from the shared pool and ends in addMember. addMember stores the member's
 * reference in a RepositoryList, registers the group as its listener and publishes an add event;
 * removeRepository undoes each of these steps and releases the pool reference. Reads fan out to
 * the active members. Offerings and fixes returned by collect, getAllUpdates and find pass through
 * link, which resolves them again when their embedded assembly leaves an included entity unlinked.
 * Writes are sent to the member that owns the content. save and load keep the list of members in a
 * UTF-8 file, one line per repository.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.internal.repository.RepositoryList;
import com.ibm.cic.common.core.internal.repository.RepositoryPool;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.internal.CicResolver;
import com.ibm.cic.common.core.repository.listeners.IRepositoryEventListener;
import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.IRepositoryPropertyEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventProperty;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEvent;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.FileCacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * An ordered group of repositories read as one. Queries go to the open members whose status is
 * OK, in group order: lists are merged without duplicates and a find returns the first member's
 * hit. The group itself holds no content and cannot store any. Repositories are opened through
 * the shared {@link RepositoryPool}, so a repository in several groups is opened once.
 */
public class RepositoryGroup extends AbstractArtifactRepositoryGroup implements IRepositoryGroup, IRepositoryPropertyEventListener {

	/**
	 * Used as the plug-in id of the MultiStatus that getStatus builds.
	 */
	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * Created on the first getDefault call, under the class lock.
	 */
	private static RepositoryGroup defaultGroup = null;

	/**
	 * Holds each member's getRepositoryReference, not the object passed in, so membership checks,
	 * moveUp and moveDown also go through the reference.
	 */
	private final RepositoryList repositories = new RepositoryList();
	/**
	 * LinkedHashSet keeps registration order and ignores a second registration of the same
	 * listener; it is guarded by its own lock and copied before notifying, so a listener may
	 * unregister during a callback.
	 */
	private final LinkedHashSet listeners = new LinkedHashSet();
	private final RepositorySiteProperties siteProperties = new RepositorySiteProperties();
	private String name;
	/**
	 * Only setOpen changes this and only isOpen reads it; the group's own queries check the
	 * members' isOpen, not this flag.
	 */
	private boolean open = true;

	public RepositoryGroup(String name) {
		this.name = name;
	}

	/**
	 * The group shared by the whole application.
	 */
	public static synchronized RepositoryGroup getDefault() {
		if (defaultGroup == null)
			defaultGroup = new RepositoryGroup("Default"); //$NON-NLS-1$
		return defaultGroup;
	}

	private RepositoryPool getPool() {
		return RepositoryPool.getDefault();
	}

	/**
	 * A snapshot of the members, so listeners may change the group while it is walked.
	 */
	protected Iterator getIterator() {
		return new ArrayList(repositories.getAssignedRepositories()).iterator();
	}

	/**
	 * The members a query goes to: open, with an OK status.
	 */
	private List getActiveRepositories() {
		// A closed member, or one whose status is not OK, is skipped with no error, so a failing
		// repository simply contributes nothing.
		List result = new ArrayList();
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.isOpen() && r.getStatus(false).isOK())
				result.add(r);
		}
		return result;
	}

	public IRepository getRepository() {
		return this;
	}

	// /////////////////////////////////////////////////////////////////
	// Content APIs
	// /////////////////////////////////////////////////////////////////

	private static final int ALL_OFFERINGS = 0, ALL_FIXES = 1, ALL_ASSEMBLIES = 2, ALL_SUS = 3, ALL_IUS = 4, ALL_SES = 5, ALL_CONTENT = 6, ALL_SUFRAGMENTS = 7;

	/**
	 * Each active member gets one unit of the monitor. Results go into a LinkedHashSet, so content
	 * returned by two members appears once, at its first member's position: A giving [x, y] and B
	 * giving [y, z] yields [x, y, z]. On cancel, the members not yet asked are skipped and the
	 * partial result is still returned.
	 */
	private List collect(int kind, IProgressMonitor monitor) {
		List active = getActiveRepositories();
		if (monitor == null)
			monitor = new NullProgressMonitor();
		LinkedHashSet result = new LinkedHashSet();
		monitor.beginTask("", active.size()); //$NON-NLS-1$
		try {
			for (Iterator i = active.iterator(); i.hasNext() && !monitor.isCanceled();) {
				IRepository r = (IRepository) i.next();
				IProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				List part;
				switch (kind) {
				case ALL_OFFERINGS: part = r.getAllOfferings(sub); break;
				case ALL_FIXES: part = r.getAllFixes(sub); break;
				case ALL_ASSEMBLIES: part = r.getAllAssemblies(sub); break;
				case ALL_SUS: part = r.getAllSus(sub); break;
				case ALL_IUS: part = r.getAllIus(sub); break;
				case ALL_SES: part = r.getAllShareableEntities(sub); break;
				case ALL_SUFRAGMENTS: part = r.getAllSuFragments(sub); break;
				// Covers ALL_CONTENT and any other value of kind.
				default: part = r.getAllContentElements(sub);
				}
				if (part != null)
					result.addAll(part);
			}
		} finally {
			monitor.done();
		}
		// Linking runs after the monitor is done, on the merged set, so each element is linked
		// once even if several members returned it.
		for (Iterator i = result.iterator(); i.hasNext();)
			link(i.next());
		return new ArrayList(result);
	}

	/**
	 * An offering or fix whose assembly is written inside it is read with that assembly attached,
	 * its included entities linked only to those written with it: it is resolved again, so that the
	 * others are linked to those the repositories hold, as when its assembly is stored apart.
	 */
	private static Object link(Object content) {
		IAssembly assembly = content instanceof IOfferingOrFix ? ((IOfferingOrFix) content).getAssembly() : null;
		// A fresh visited list per call, so assemblies seen in an earlier check do not count.
		if (assembly != null && unlinked(assembly, new ArrayList()))
			RepositoryUtils.resolve((IOfferingOrFix) content, true, new NullProgressMonitor());
		return content;
	}

	/**
	 * Whether an entity the assembly includes is not linked, at any depth: the assemblies it
	 * includes are looked into in turn, each once.
	 */
	private static boolean unlinked(IAssembly assembly, List done) {
		// Stops cycles and repeats: an assembly that includes itself, directly or through others,
		// is checked once and then counts as linked.
		if (done.contains(assembly))
			return false;
		done.add(assembly);
		for (Iterator i = assembly.getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof IIncludedShareableEntity) {
				IShareableEntity se = ((IIncludedShareableEntity) child).getShareableEntity();
				// A missing entity counts as unlinked; && binds tighter than ||, so only an
				// included assembly is looked into further.
				if (se == null || se instanceof IAssembly && unlinked((IAssembly) se, done))
					return true;
			}
		}
		return false;
	}

	public List getAllOfferings(IProgressMonitor monitor) {
		return collect(ALL_OFFERINGS, monitor);
	}

	public List getAllFixes(IProgressMonitor monitor) {
		return collect(ALL_FIXES, monitor);
	}

	public List getAllAssemblies(IProgressMonitor monitor) {
		return collect(ALL_ASSEMBLIES, monitor);
	}

	public List getAllSus(IProgressMonitor monitor) {
		return collect(ALL_SUS, monitor);
	}

	public List getAllSuFragments(IProgressMonitor monitor) {
		return collect(ALL_SUFRAGMENTS, monitor);
	}

	/** Whether a member repository holds a p2 repository. */
	public boolean containsP2Repository(IProgressMonitor monitor) {
		// True at the first member that answers yes; the same monitor is passed to each member in
		// turn.
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();)
			if (((IRepository) i.next()).containsP2Repository(monitor))
				return true;
		return false;
	}

	/** Exports the p2 repository of the first member that holds one. */
	public void exportP2Repository(File contentFile, IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.containsP2Repository(monitor)) {
				r.exportP2Repository(contentFile, monitor);
				return;
			}
		}
		// Reached only when no active member holds a p2 repository, and an empty group reaches it
		// too.
		throw new org.eclipse.core.runtime.CoreException(RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY);
	}

	/** A group has no folder of its own to store a p2 repository in. */
	public IStatus importP2Repository(File contentFile, IProgressMonitor monitor) {
		return RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY;
	}

	public List getAllIus(IProgressMonitor monitor) {
		return collect(ALL_IUS, monitor);
	}

	public List getAllShareableEntities(IProgressMonitor monitor) {
		return collect(ALL_SES, monitor);
	}

	public List getAllContentElements(IProgressMonitor monitor) {
		return collect(ALL_CONTENT, monitor);
	}

	/**
	 * Merged like collect, but the monitor is handed whole to every member and the entities are
	 * not linked.
	 */
	public List getShareableEntities(IIdentity identity, Version version, VersionRange versionRange, IProgressMonitor monitor) {
		LinkedHashSet result = new LinkedHashSet();
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			List part = ((IRepository) i.next()).getShareableEntities(identity, version, versionRange, monitor);
			if (part != null)
				result.addAll(part);
		}
		return new ArrayList(result);
	}

	public List getAllUpdates(IIdentity dependentId, Version dependentVersion, IProgressMonitor m) {
		LinkedHashSet result = new LinkedHashSet();
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			List part = ((IRepository) i.next()).getAllUpdates(dependentId, dependentVersion, m);
			if (part != null)
				result.addAll(part);
		}
		for (Iterator i = result.iterator(); i.hasNext();)
			link(i.next());
		return new ArrayList(result);
	}

	/**
	 * The first member that resolves the proxy wins; the result is not linked.
	 */
	public IContent resolveProxy(ICicModelProxy proxy) {
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			IContent c = ((IRepository) i.next()).resolveProxy(proxy);
			if (c != null)
				return c;
		}
		return null;
	}

	private static final int FIND_OFFERING = 0, FIND_UPDATE = 1, FIND_FIX = 2, FIND_ASSEMBLY = 3, FIND_SU = 4, FIND_SE = 5, FIND_IU = 6;

	/**
	 * Members are asked in group order with the same monitor, so when two hold the same id and
	 * version, the one placed higher by moveUp and moveDown is returned.
	 */
	private IContent find(int kind, IIdentity id, Version version, IProgressMonitor m) {
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			IContent c;
			switch (kind) {
			case FIND_OFFERING: c = r.findOffering(id, version, m); break;
			case FIND_UPDATE: c = r.findUpdate(id, version, m); break;
			case FIND_FIX: c = r.findFix(id, version, m); break;
			case FIND_ASSEMBLY: c = r.findAssembly(id, version, m); break;
			case FIND_SU: c = r.findShareableUnit(id, version, m); break;
			case FIND_SE: c = r.findShareableEntity(id, version, m); break;
			default: c = r.findInstallableUnit(id, version, m);
			}
			if (c != null)
				return (IContent) link(c);
		}
		return null;
	}

	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor m) {
		return (IOffering) find(FIND_OFFERING, id, version, m);
	}

	public IOffering findUpdate(IIdentity dependentId, Version dependentVersion, IProgressMonitor m) {
		return (IOffering) find(FIND_UPDATE, dependentId, dependentVersion, m);
	}

	public IFix findFix(IIdentity id, Version version, IProgressMonitor m) {
		return (IFix) find(FIND_FIX, id, version, m);
	}

	public IAssembly findAssembly(IIdentity id, Version version, IProgressMonitor m) {
		return (IAssembly) find(FIND_ASSEMBLY, id, version, m);
	}

	public IShareableUnit findShareableUnit(IIdentity id, Version version, IProgressMonitor m) {
		return (IShareableUnit) find(FIND_SU, id, version, m);
	}

	public IShareableEntity findShareableEntity(IIdentity id, Version version, IProgressMonitor m) {
		return (IShareableEntity) find(FIND_SE, id, version, m);
	}

	public ISuFragment findSuFragment(IIdentity id, Version version, IProgressMonitor m) {
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			List fragments = ((IRepository) i.next()).getAllSuFragments(m);
			if (fragments == null)
				continue;
			for (Iterator f = fragments.iterator(); f.hasNext();) {
				ISuFragment fragment = (ISuFragment) f.next();
				// Matches the identity's id string and the exact version; unlike find, this asks
				// each member for all its fragments and the match is not linked.
				if (fragment.getIdentity().getId().equals(id.getId()) && fragment.getVersion().equals(version))
					return fragment;
			}
		}
		return null;
	}

	public IInstallableUnit findInstallableUnit(IIdentity id, Version version, IProgressMonitor m) {
		return (IInstallableUnit) find(FIND_IU, id, version, m);
	}

	/**
	 * Update records live in the repository that holds the update offering.
	 */
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
		// Content that came from no repository cannot carry an update record.
		if (updateOffering.getRepository() == null)
			return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY;
		return updateOffering.getRepository().setUpdateOffering(updateOffering, baseOffering);
	}

	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		if (updateOffering.getRepository() == null)
			return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY;
		return updateOffering.getRepository().unsetUpdateOffering(updateOffering);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * OK when every member is OK; otherwise the members' failing statuses.
	 */
	public IStatus getStatus(boolean lazyUpdate) {
		// Unlike queries, this checks every member, closed ones included; name becomes the
		// MultiStatus message.
		MultiStatus result = new MultiStatus(PLUGIN_ID, 0, name, null);
		for (Iterator i = getIterator(); i.hasNext();) {
			IStatus s = ((IRepository) i.next()).getStatus(lazyUpdate);
			if (!s.isOK())
				result.add(s);
		}
		// A MultiStatus with no children is OK, and the shared OK_STATUS is returned then. One
		// ERROR member makes the result an ERROR MultiStatus holding that member's status.
		return result.isOK() ? Status.OK_STATUS : result;
	}

	/**
	 * The monitor is not used.
	 */
	public IStatus getStatus(boolean lazyUpdate, IProgressMonitor monitor) {
		return getStatus(lazyUpdate);
	}

	public void setWritable(boolean b) {
		// A group never stores content itself.
	}

	public boolean isWritable() {
		return false;
	}

	// /////////////////////////////////////////////////////////////////
	// Repository information
	// /////////////////////////////////////////////////////////////////

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ICicLocation getLocation() {
		return null;
	}

	public String getLocationStr() {
		return null;
	}

	public IRepositoryInfo getRepositoryInfo() {
		// No info as this is a group of Repositories
		return null;
	}

	public String serializeRepositoryInfo() {
		return null;
	}

	public UserNames getUserNames() {
		return new UserNames(name, name);
	}

	// /////////////////////////////////////////////////////////////////
	// Listeners
	// /////////////////////////////////////////////////////////////////

	public void registerListener(IRepositoryEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(IRepositoryEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private List getListeners() {
		synchronized (listeners) {
			return new ArrayList(listeners);
		}
	}

	/**
	 * Group events go to the group listeners.
	 */
	public void publishEvent(RepositoryGroupEvent event) {
		// Only IRepositoryGroupEventListener listeners get group events, and only add and remove
		// events are passed to them.
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			Object l = i.next();
			if (l instanceof IRepositoryGroupEventListener) {
				if (event instanceof RepositoryGroupEventAdd)
					((IRepositoryGroupEventListener) l).repositoryGroupEventAddOccurred((RepositoryGroupEventAdd) event);
				else if (event instanceof RepositoryGroupEventRemove)
					((IRepositoryGroupEventListener) l).repositoryGroupEventRemoveOccurred((RepositoryGroupEventRemove) event);
			}
		}
	}

	/**
	 * Changes of a member are passed on to the group's property listeners.
	 */
	public void repositoryPropertyEventOccurred(RepositoryEventProperty event) {
		// Relays a member's property change, which reaches the group because addMember registered
		// it on each member.
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			Object l = i.next();
			if (l instanceof IRepositoryPropertyEventListener)
				((IRepositoryPropertyEventListener) l).repositoryPropertyEventOccurred(event);
		}
	}

	// /////////////////////////////////////////////////////////////////
	// Refresh and content
	// /////////////////////////////////////////////////////////////////

	public void refresh() {
		// Refreshes every member, closed and failing ones too, so one that recovers can become
		// active again.
		for (Iterator i = getIterator(); i.hasNext();)
			((IRepository) i.next()).refresh();
	}

	public IContent refreshContent(IContent content) {
		// Content owned by a member is refreshed there; content without a repository, or with the
		// group as its repository, comes back unchanged.
		if (content != null && content.getRepository() != null && content.getRepository() != this)
			return content.getRepository().refreshContent(content);
		return content;
	}

	public boolean containsMetadata() {
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			if (((IRepository) i.next()).containsMetadata())
				return true;
		}
		return false;
	}

	public boolean containsArtifacts() {
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			if (((IRepository) i.next()).containsArtifacts())
				return true;
		}
		return false;
	}

	public boolean canStoreMetadata() {
		return false;
	}

	public boolean canStoreArtifacts() {
		return false;
	}

	public InputStream getContentInputStream(IContent c) throws IOException {
		// The group stores no files, so only content owned by a member can be read.
		if (c.getRepository() == null || c.getRepository() == this)
			throw new FileNotFoundException(String.valueOf(c.getLocation()));
		return c.getRepository().getContentInputStream(c);
	}

	/**
	 * The file from the first member that has it.
	 */
	public InputStream getInputStream(String relativeFileName) throws IOException {
		// A member that returns null or throws FileNotFoundException is passed over; any other
		// IOException ends the search and reaches the caller.
		for (Iterator i = getActiveRepositories().iterator(); i.hasNext();) {
			try {
				InputStream in = ((IRepository) i.next()).getInputStream(relativeFileName);
				if (in != null)
					return in;
			} catch (FileNotFoundException e) {
				// try the next member
			}
		}
		throw new FileNotFoundException(relativeFileName);
	}

	public IContent addContent(IContent content) throws IOException {
		return null;
	}

	public IStatus addContent(List contentElements) throws IOException {
		return RepositoryStatus.ST_ERROR_REPOSITORY_IS_NOT_WRITABLE;
	}

	/**
	 * Saving and deleting go to the member that holds the content.
	 */
	public IStatus saveContent(IContent content) throws IOException {
		// Content without a repository, or attributed to the group, cannot be saved, since the
		// group stores nothing.
		if (content.getRepository() == null || content.getRepository() == this)
			return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY;
		return content.getRepository().saveContent(content);
	}

	public IContent moveContent(IContent content) throws IOException {
		return null;
	}

	public IStatus deleteContent(IContent content) throws IOException {
		if (content.getRepository() == null || content.getRepository() == this)
			return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY;
		return content.getRepository().deleteContent(content);
	}

	public IAssembly createAssembly(IIdentity id, Version ver) throws IOException {
		return null;
	}

	public IOffering createOffering(IIdentity oid, Version ver) throws IOException {
		return null;
	}

	public IFix createFix(IIdentity fid, Version fv) throws IOException {
		return null;
	}

	public IShareableUnit createSu(IIdentity sid, Version sv) throws IOException {
		return null;
	}

	public IInstallableUnit createIu(IIdentity id, Version ver) throws IOException {
		return null;
	}

	public IStatus clear() {
		return RepositoryStatus.ST_ERROR_REPOSITORY_IS_NOT_WRITABLE;
	}

	public IStatus updateRepositoryDigest(int digestVersion, IProgressMonitor monitor) {
		return RepositoryStatus.ST_ERROR_REPOSITORY_IS_NOT_WRITABLE;
	}

	/** A group has no digest of its own. */
	public void generateRepositoryDigestData(MultiStatus status, IProgressMonitor monitor) {
		// Adds to the caller's MultiStatus instead of returning a status.
		status.add(RepositoryStatus.ST_ERROR_REPOSITORY_IS_NOT_WRITABLE);
	}

	public String getType() {
		return "RepositoryGroup"; //$NON-NLS-1$
	}

	/**
	 * Empties the group; the members themselves are kept.
	 */
	public IStatus delete(boolean monitorFlag) {
		// The flag is ignored: members are released to the pool and removed, not deleted.
		removeAllRepositories();
		return Status.OK_STATUS;
	}

	public void dispose() {
		// Members stay in the list after this; only each member's dispose runs.
		for (Iterator i = getIterator(); i.hasNext();)
			((IRepository) i.next()).dispose();
	}

	public RepositorySiteProperties getSiteProperties() {
		return siteProperties;
	}

	public IRepository getRepositoryReference() {
		return this;
	}

	public void setRepositoryReference(IRepository reference) {
		// A group is always its own reference.
	}

	public IStatus isRepInfoMatchingRepositoryObject(IRepositoryInfo repInfo) {
		return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
	}

	public IContentRepository getContentRepository(IContent content) {
		if (content.getRepository() == null || content.getRepository() == this)
			return null;
		return content.getRepository().getContentRepository(content);
	}

	/**
	 * Resolves against the shareable entities of all members and those kept with the package
	 * itself (its content repository, such as the SE jar of a stored offering).
	 */
	public IStatus resolve(IOfferingOrFix offering, IProgressMonitor monitor) {
		// getAllShareableEntities also links what it returns; the package's own entities are
		// appended after, so the list may hold the same entity twice.
		List ses = new ArrayList(getAllShareableEntities(monitor));
		IContentRepository cer = getContentRepository(offering);
		if (cer instanceof IRepository)
			ses.addAll(((IRepository) cer).getAllShareableEntities(monitor));
		if (ses.size() > 0) {
			CicResolver.resolve(offering, ses);
			return Status.OK_STATUS;
		}
		// With no entities anywhere, nothing is resolved and CANCEL is returned.
		return Status.CANCEL_STATUS;
	}

	// /////////////////////////////////////////////////////////////////
	// Group
	// /////////////////////////////////////////////////////////////////

	public IRepository findRepository(IRepositoryInfo info) {
		return repositories.findRepository(info);
	}

	public void removeAllRepositories() {
		// Walks a snapshot, since each removal changes the list; every member removed publishes
		// its own remove event.
		for (Iterator i = getIterator(); i.hasNext();)
			removeRepository((IRepository) i.next());
	}

	public int size() {
		return repositories.size();
	}

	public Iterator iterator() {
		return getIterator();
	}

	public void moveUp(IRepository rep) {
		// The reference is what the list holds, so the caller's wrapper or raw repository both
		// find the member.
		repositories.moveUp(rep.getRepositoryReference());
	}

	public void moveDown(IRepository rep) {
		repositories.moveDown(rep.getRepositoryReference());
	}

	/**
	 * Writes one repository a line: the given locations, or else each member's serialized info.
	 */
	public void save(File file, String[] locations) {
		try {
			// The file is overwritten. An empty locations array writes an empty file, and a member
			// without info writes no line.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
			try {
				if (locations != null) {
					for (int i = 0; i < locations.length; i++)
						pw.println(locations[i]);
				} else {
					for (Iterator i = getIterator(); i.hasNext();) {
						IRepositoryInfo info = ((IRepository) i.next()).getRepositoryInfo();
						if (info != null)
							pw.println(info.serialize());
					}
				}
			} finally {
				// PrintWriter reports no write errors by exception, and open failures are logged,
				// so the caller is not told when saving fails.
				pw.close();
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * Adds the repositories of a file written by save; those that cannot be opened are left out.
	 */
	public void load(File file) {
		// A missing file adds nothing and is not an error.
		if (!file.exists())
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")); //$NON-NLS-1$
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0)
						continue;
					try {
						// Each line is added at the end of the group; a line whose repository
						// cannot be read is logged and reading goes on, and one that cannot be
						// opened is left out with no log.
						addExistingRepository(RepositoryInfo.deserialize(line), false);
					} catch (CoreException e) {
						log.error(e);
					} catch (IOException e) {
						log.error(e);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	// /////////////////////////////////////////////////////////////////
	// Pool
	// /////////////////////////////////////////////////////////////////

	/**
	 * Adds the member (its reference) and tells the listeners.
	 */
	private IRepository addMember(IRepository rep, boolean findPriorityBasedLocation) {
		// Members are matched by info. A repository with no info is never seen as a duplicate, and
		// each add of it makes a new member.
		IRepository existing = rep.getRepositoryInfo() != null ? findRepository(rep.getRepositoryInfo()) : null;
		if (existing != null) {
			// Already a member: the extra pool reference is given back.
			getPool().release(rep);
			return existing;
		}
		IRepository ref = rep.getRepositoryReference();
		// Priority placement is used only when the new repository and every current member have a
		// descriptor; an empty group passes that check, and in any other case the member is
		// appended.
		if (findPriorityBasedLocation && hasDescriptor(rep) && allMembersHaveDescriptors())
			repositories.addRepository(ref, true);
		else
			repositories.add(ref);
		// The hosting service is set only on a RepositoryInfo, and removeRepository clears it only
		// while it still points at this group.
		if (rep.getRepositoryInfo() != null)
			if (rep.getRepositoryInfo() instanceof RepositoryInfo)
				((RepositoryInfo) rep.getRepositoryInfo()).setHostingReposityService(this);
		ref.registerListener(this);
		// Published after the list holds the member, so listeners already see it in the group.
		publishEvent(new RepositoryGroupEventAdd(this, ref));
		return ref;
	}

	private static boolean hasDescriptor(IRepository rep) {
		return rep.getRepositoryInfo() != null && rep.getRepositoryInfo().getRepositoryDescriptor() != null;
	}

	/**
	 * Placing by priority compares with every member's type priority.
	 */
	private boolean allMembersHaveDescriptors() {
		for (Iterator i = getIterator(); i.hasNext();) {
			if (!hasDescriptor((IRepository) i.next()))
				return false;
		}
		return true;
	}

	/**
	 * Opens the existing repository the info describes and adds it; the flag places it by the
	 * priority of its type instead of at the end. Null when it cannot be opened.
	 */
	public IRepository addExistingRepository(IRepositoryInfo repositoryInfo, boolean findPriorityBasedLocation) throws CoreException, IOException {
		// Checked before the pool, so a known member takes no extra pool reference.
		IRepository existing = findRepository(repositoryInfo);
		if (existing != null)
			return existing;
		IRepository rep = getPool().addExistingRepository(repositoryInfo);
		if (rep == null)
			return null;
		return addMember(rep, findPriorityBasedLocation);
	}

	/**
	 * The location may be a path or URL; every repository type is tried.
	 */
	public IRepository addExistingRepository(String repositoryLocation, boolean findPriorityBasedLocation) {
		// The location string serves as the name and the type is left null. A CoreException's
		// status is recorded on this info, an IOException is logged, and null is returned in both
		// cases.
		IRepositoryInfo info = createRepositoryInfo(repositoryLocation, null, null, new CicFileLocation(repositoryLocation), null);
		try {
			return addExistingRepository(info, findPriorityBasedLocation);
		} catch (CoreException e) {
			info.setLastOperationStatus(e.getStatus());
		} catch (IOException e) {
			log.error(e);
		}
		return null;
	}

	public IRepository addExistingRepository(IRepository repository, boolean findPriorityBasedLocation) {
		// A repository without info skips the duplicate check here, and addMember cannot match it
		// either.
		if (repository.getRepositoryInfo() != null) {
			IRepository existing = findRepository(repository.getRepositoryInfo());
			if (existing != null)
				return existing;
		}
		return addMember(getPool().addExistingRepository(repository), findPriorityBasedLocation);
	}

	public IRepository createRepository(IRepositoryInfo repositoryInfo) throws CoreException, IOException {
		IRepository rep = getPool().createRepository(repositoryInfo);
		if (rep == null)
			return null;
		return addMember(rep, false);
	}

	public IRepository addOrCreateRepository(IRepositoryInfo repositoryInfo) throws CoreException, IOException {
		// Falls back to creating only when adding is refused or returns null; an exception from
		// adding reaches the caller and no creation is tried.
		if (canAddExistingRepository(repositoryInfo).isOK()) {
			IRepository rep = addExistingRepository(repositoryInfo, false);
			if (rep != null)
				return rep;
		}
		return createRepository(repositoryInfo);
	}

	public IStatus canCreateRepository(IRepositoryInfo repositoryInfo) {
		return getPool().canCreateRepository(repositoryInfo);
	}

	public IStatus canAddExistingRepository(IRepositoryInfo repositoryInfo) {
		return getPool().canAddExistingRepository(repositoryInfo);
	}

	public IStatus canAddExistingRepository(IRepositoryInfo repositoryInfo, IProgressMonitor monitor) {
		return canAddExistingRepository(repositoryInfo);
	}

	/** An info that names its type carries the descriptor of that type. */
	public IRepositoryInfo createRepositoryInfo(String repoName, String repoType, String repoPolicy, ICicLocation repoLocation, String generalDescription) {
		IRepositoryInfo info = new RepositoryInfo(repoName, repoType, repoPolicy, repoLocation, generalDescription);
		// The pool looks up the descriptor; a null result is stored as it is.
		info.setRepositoryDescriptor(findRepositoryDescriptor(info));
		return info;
	}

	public RepositoryDescriptor[] getRepositoryDescriptors() {
		return getPool().getRepositoryDescriptors();
	}

	public Collection getRepositories() {
		return repositories.getAssignedRepositories();
	}

	public RepositoryDescriptor findRepositoryDescriptor(IRepositoryInfo repositoryInfo) {
		return getPool().findRepositoryDescriptor(repositoryInfo);
	}

	/**
	 * Stored on a member's info as "true" or "false"; when it is absent, caching counts as on.
	 */
	static final String PROP_CACHING = "Caching"; //$NON-NLS-1$

	/**
	 * Records on the member's info whether it is to be cached; with remember the setting is kept
	 * in the info's serialized form. True when the setting changed.
	 */
	public boolean setRepositoryCaching(IRepositoryInfo ri, boolean enable, boolean remember) {
		IRepository rep = findRepository(ri);
		if (rep == null || rep.getRepositoryInfo() == null)
			return false;
		IRepositoryInfo info = rep.getRepositoryInfo();
		// Caching counts as on unless the property is exactly "false". With remember false the
		// property is removed, so it reads as on afterwards. For example, absent with enable false
		// and remember true stores "false" and returns true.
		boolean old = !Boolean.FALSE.toString().equals(info.getStringProperty(PROP_CACHING));
		if (remember)
			info.setProperty(PROP_CACHING, Boolean.toString(enable));
		else
			info.removeProperty(PROP_CACHING);
		return old != enable;
	}

	/**
	 * Sets the caching of every member; with invertCacheCleanPref the members get the opposite
	 * setting. True when any member changed.
	 */
	public boolean setManagedRepositoryGroupCaching(boolean enable, boolean invertCacheCleanPref) {
		boolean changed = false;
		boolean value = invertCacheCleanPref ? !enable : enable;
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository rep = (IRepository) i.next();
			// |= does not short-circuit, so every member is set even after one has changed.
			if (rep.getRepositoryInfo() != null)
				changed |= setRepositoryCaching(rep.getRepositoryInfo(), value, true);
		}
		return changed;
	}

	/**
	 * Removes the repository from the group; with its content asked for, it is then deleted with it.
	 */
	public IStatus deleteRepository(IRepository repository, boolean withContent) {
		// A repository that is no member is still deleted when withContent is true; without
		// content, OK is returned even if nothing was removed.
		IRepository removed = removeRepository(repository);
		if (!withContent)
			return Status.OK_STATUS;
		IRepository target = removed != null ? removed : repository;
		return target.delete(withContent);
	}

	/**
	 * Removes the member and gives its pool reference back. Null when it is no member.
	 */
	public IRepository removeRepository(IRepository repository) {
		IRepository ref = repository.getRepositoryReference();
		// Membership is checked on the reference, the same object addMember stored.
		if (!repositories.contains(ref))
			return null;
		repositories.removeRepository(ref);
		ref.unregisterListener(this);
		if (ref.getRepositoryInfo() instanceof RepositoryInfo && ref.getRepositoryInfo().getHostingRepositoryService() == this)
			((RepositoryInfo) ref.getRepositoryInfo()).setHostingReposityService(null);
		// Released after the listener is removed and before the event, so listeners are told only
		// once the group has let go of the member.
		getPool().release(ref);
		publishEvent(new RepositoryGroupEventRemove(this, ref));
		return ref;
	}

	public FileCacheManager getFileCacheManager() {
		return getPool().getFileCacheManager();
	}

	public String toString() {
		return "RepositoryGroup '" + name + "' " + repositories.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
