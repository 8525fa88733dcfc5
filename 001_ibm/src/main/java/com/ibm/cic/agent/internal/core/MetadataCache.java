package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.utils.TwoTierMap;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.IRepositoryPropertyEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventClear;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentAddRemove;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventContentChanged;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventFileRemoved;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventOpen;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventProperty;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A cache of metadata in a repository to be searched. This cache does not
 * include bundles or other content, merely the offering metadata.
 * 
 * The cache is dirty-able, meaning that clients can explicitly set a dirty bit
 * indicating the metadata that may possibly be out of date. On access to the
 * metadata, the cache is refreshed and clean again until the dirty bit is set
 * (again).
 * 
 * The cache reacts to relevant events fired by the repositories.
 * 
 * The cache has a "policy" that specifies when the cache should be created.
 * There are currently two policies: POLICY_NONE (always create the cache on
 * access of metadata) and POLICY_CACHE_ONLY_IF_ENQUEUED.
 * 
 * Also, clients may also explicitly enqueue offerings into the cache. If the
 * policy is set to cache only if enqueued, then later on notification from a
 * repository of a change in the repository, the cache will grab that offering
 * from the repositories and cache it.
 * 
 * This is useful when the client needs fast access to metadata for a small set
 * of offerings in the repositories, and other offerings are irrelevant.
 */
public class MetadataCache implements IRepositoryGroupEventListener, IRepositoryPropertyEventListener {
	/**
	 * Shared by all instances; the class is given so log output can be traced back to this cache.
	 */
	private static final Logger log = Logger.getLogger(MetadataCache.class, AgentActivator.getDefault());

	/** A special policy that indicates the cache should be used immediately. */
	public static final int POLICY_NONE = 0;

	/**
	 * A special policy that indicates the cache should be used only when
	 * requests for cached (previously queued via one of the queueUp methods)
	 * offerings are asked for. This helps speedup the scenario when a client
	 * makes requests only to a certain set of offerings from the repositories.
	 */
	public static final int POLICY_CACHE_ONLY_IF_ENQUEUED = 0x1;

	/**
	 * The group whose repositories feed the cache; fixed for the life of the cache and also used
	 * as the source of listener registrations.
	 */
	private final IRepositoryGroup group;
	/**
	 * The three content maps are keyed by identity and then version, and are rebuilt as new maps
	 * on every refresh, so a reference held across a refresh goes stale.
	 */
	private TwoTierMap offerings = null;
	private TwoTierMap shareableEntities = null;
	private TwoTierMap fixes = null;
	/**
	 * Queues are only created when the policy includes POLICY_CACHE_ONLY_IF_ENQUEUED; under
	 * POLICY_NONE they stay null, so every queue access must first check the policy.
	 */
	private TwoTierMap queuedOfferings = null;
	private TwoTierMap queuedFixes = null;
	private int policy;
	private boolean dirty;

	// for distinguishing between multiple maps.
	private static final int OFFERING = 1;
	private static final int FIX = 2;
	private static final int SHAREABLE_ENTITY = 3;

	// wildcard keys used in the queues to match any id or any version
	private static final IIdentity MATCH_ANY_IDENTITY = new SimpleIdentity("*"); //$NON-NLS-1$
	/**
	 * Because the empty version doubles as the wildcard, a request for exactly version 0.0.0 is
	 * queued as "any version".
	 */
	private static final Version MATCH_ANY_VERSION = Version.emptyVersion;
	
	/**
	 * The policy must be assigned before clearAllQueues, since clearQueue reads it to decide
	 * whether to create the queues at all.
	 */
	public MetadataCache(IRepositoryGroup group, int policy) {
		this.group = group;
		this.policy = policy;
		log.debug("Created {0}", this); //$NON-NLS-1$

		// Starts dirty so the first lookup builds the maps; until then the content maps are null.
		dirty = true;
		clearAllQueues();
		setRepositoryListener(true);
	}

	/**
	 * Drops the content maps and stops listening, but leaves the queues alone; a lookup after this
	 * would refresh again, while no further events would mark the cache dirty.
	 */
	public void dispose() {
		offerings = null;
		fixes = null;
		shareableEntities = null;
		setRepositoryListener(false);
		log.debug("Disposed {0}", this); //$NON-NLS-1$
	}

	/**
	 * Registers or unregisters with the group and with each repository in it at the time of the
	 * call; repositories added later are picked up in repositoryGroupEventAddOccurred.
	 */
	private void setRepositoryListener(boolean register) {
		String operation = null;
		if (register) {
			operation = "Registered"; //$NON-NLS-1$
			group.registerListener(this);
		} else {
			operation = "Unregistered"; //$NON-NLS-1$
			group.unregisterListener(this);
		}
		log.debug("{0} {1} as group listener", operation, this); //$NON-NLS-1$

		// register this cache as a listener to each of the repositories.
		Iterator it = group.iterator();
		while (it.hasNext()) {
			IRepository rep = (IRepository) it.next();
			if (register) {
				rep.registerListener(this);
			} else {
				rep.unregisterListener(this);
			}
			log.debug("{0} {1} as listener for {2}", operation, this, rep.getLocationStr()); //$NON-NLS-1$
		}
	}

	public IRepositoryGroup getRepositoryGroup() {
		return group;
	}

	/**
	 * True only when every bit of givenPolicy is set, so asking for POLICY_NONE (0) is always
	 * true.
	 */
	public boolean hasPolicy(int givenPolicy) {
		if ((policy & givenPolicy) == givenPolicy) {
			return true;
		}
		return false;
	}

	// Offerings.............................................

	/**
	 * Returns all offerings in this metadata cache.
	 * 
	 * @param monitor
	 *            the progress monitor, or null
	 * 
	 * @return all offerings
	 */
	public Collection getAllOfferings(IProgressMonitor monitor) {
		return retrieveAll(OFFERING, null, monitor);
	}

	/**
	 * Finds the offering identified by the given id.
	 * 
	 * @param version
	 *            if not null, then the version MUST match.
	 */
	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor monitor) {
		return (IOffering) retrieve(OFFERING, id, version, monitor);
	}

	/**
	 * This method returns all versions of an offering with the given id,
	 * including updates.
	 */
	public Collection findOfferings(IIdentity id, IProgressMonitor monitor) {
		return retrieveAll(OFFERING, id, monitor);
	}

	/**
	 * Finds an offering with the given id from all the offerings and fixes in
	 * this metadata cache. The offering takes precedence over the fix if both
	 * with same id and version are found.
	 */
	public IOfferingOrFix findOfferingOrFix(IIdentity id, Version version, IProgressMonitor monitor) {
		// An offering wins over a fix with the same id and version because the fix is only looked
		// up when no offering is found.
		IOffering offering = findOffering(id, version, monitor);
		if (offering != null) {
			return offering;
		}
		// no such offering, so drop it from the queue
		removeFromQueue(MetadataCache.OFFERING, id, version);
		IFix fix = findFix(id, version, monitor);
		if (fix == null) {
			removeFromQueue(MetadataCache.FIX, id, version);
		}
		return fix;
	}

	// Fixes..........................................

	/**
	 * Returns all fixes in this metadata cache.
	 * 
	 * @param monitor
	 *            the progress monitor, or null
	 * 
	 * @return all fixes
	 */
	public Collection getAllFixes(IProgressMonitor monitor) {
		return retrieveAll(FIX, null, monitor);
	}

	/**
	 * Finds the fix identified by the given id.
	 * 
	 * @param version
	 *            if not null, then the version MUST match.
	 */
	public IFix findFix(IIdentity id, Version version, IProgressMonitor monitor) {
		return (IFix) retrieve(FIX, id, version, monitor);
	}

	/**
	 * This method returns all versions of a fix with the given id.
	 */
	public Collection findFixes(IIdentity id, IProgressMonitor monitor) {
		return retrieveAll(FIX, id, monitor);
	}

	// ShareableEntities.........................................

	/**
	 * Finds the shareable entity identified by the given id.
	 * 
	 * @param monitor
	 *            can be null
	 */
	public IShareableEntity findShareableEntity(IIdentity id, Version version, IProgressMonitor monitor) {
		return (IShareableEntity) retrieve(SHAREABLE_ENTITY, id, version, monitor);
	}
	
	/**
	 * Returns shareable entities (shareable units and assemblies) with the given id.
	 * @param id the id to find shareable entities with.
	 * @param monitor the progress monitor.
	 */
	public Collection findShareableEntities(IIdentity id, IProgressMonitor monitor) {
		// Each entry in the shareable entity map wraps the entity with its containers; only the
		// entity is returned here.
		Collection sesAndContainers = retrieveAll(SHAREABLE_ENTITY, id, monitor);
		List result = new ArrayList(sesAndContainers.size());
		for (Iterator it = sesAndContainers.iterator(); it.hasNext();) {
			ShareableEntityAndContainers seAndContainers = (ShareableEntityAndContainers) it.next();
			result.add(seAndContainers.se);
		}
		return result;
	}

	public Collection findShareableEntities(IIdentity id, VersionRange tolerance, IProgressMonitor monitor) {
		return findShareableEntitiesOrContainers(true, id, tolerance, monitor);
	}

	/**
	 * Finds the containers (offerings or fixes) that contain a shareable entity
	 * identified by the given id, and version. Possibly returns multiple
	 * containers, since same shareable entity might be in different offerings
	 * and fixes.
	 * 
	 * @return the containers, or an empty list if none
	 */
	public Collection findShareableEntityContainers(IIdentity seId, Version version, IProgressMonitor monitor) {
		return retrieveContainersOf(seId, version, monitor);
	}

	public Collection findShareableEntityContainers(IIdentity seId, VersionRange seTolerance, IProgressMonitor monitor) {
		return findShareableEntitiesOrContainers(false, seId, seTolerance, monitor);
	}

	/**
	 * @return Collection of shareable entities or offerings/fixes (containers)
	 */
	private Collection findShareableEntitiesOrContainers(boolean isExpectingSE, IIdentity seId, VersionRange seTolerance, IProgressMonitor monitor) {
		// A null tolerance lets every version through. When containers are requested, the same
		// offering or fix can appear more than once if it holds several matching entity versions.
		Collection sesAndContainers = retrieveAll(SHAREABLE_ENTITY, seId, monitor);
		List result = new LinkedList();
		for (Iterator it = sesAndContainers.iterator(); it.hasNext();) {
			ShareableEntityAndContainers seAndContainers = (ShareableEntityAndContainers) it.next();
			if (seTolerance != null && !seTolerance.isIncluded(seAndContainers.se.getVersion())) {
				continue;
			}
			if (isExpectingSE) {
				result.add(seAndContainers.se);
			} else {
				result.addAll(seAndContainers.containers);
			}
		}
		return result;
	}

	// Retrieval of offerings or shareable entities or fixes. ...........

	private Object remember(TwoTierMap map, IContent item) {
		return remember(map, item, null);
	}

	/**
	 * When value is null the item itself is stored. The previous mapping for the same identity and
	 * version is returned so callers can merge into it, as rememberShareableEntity does.
	 */
	private Object remember(TwoTierMap map, IContent item, Object value) {
		IIdentity id = item.getIdentity();
		Version ver = item.getVersion();
		Object toStore = (value == null) ? item : value;
		Object existing = map.put(id, ver, toStore);
		if (existing != null) {
			log.debug("Ignored duplicate unit: {0}", toStore); //$NON-NLS-1$
		}
		return existing;
	}

	/**
	 * The key is queued before the dirty check, so a key not yet enqueued marks the cache dirty
	 * and this same call refreshes to include it.
	 */
	private synchronized IContent retrieve(int kind, IIdentity id, Version ver, IProgressMonitor monitor) {
		queueUp(kind, id, ver);
		if (dirty) {
			refresh(monitor);
		}
		TwoTierMap map = getMap(kind);

		Object value = map.get(id, ver);
		// Shareable entity entries hold a ShareableEntityAndContainers wrapper, so they are
		// unwrapped before the cast to IContent.
		if (value != null && kind == SHAREABLE_ENTITY) {
			ShareableEntityAndContainers seAndContainers = (ShareableEntityAndContainers) value;
			return seAndContainers.se;
		}
		return (IContent) value;
	}

	/**
	 * Returns the containers recorded for the given shareable entity, or an
	 * empty list if it is not cached.
	 */
	private synchronized Collection retrieveContainersOf(IIdentity id, Version ver, IProgressMonitor monitor) {
		if (dirty) {
			refresh(monitor);
		}
		TwoTierMap map = getMap(SHAREABLE_ENTITY);

		ShareableEntityAndContainers seAndContainers = (ShareableEntityAndContainers) map.get(id, ver);
		return seAndContainers == null ? Collections.EMPTY_LIST : seAndContainers.containers;
	}

	/**
	 * A null id is passed through to getAll and, under the enqueue policy, is queued as the
	 * any-identity wildcard, so the refresh caches every offering or fix of that kind.
	 */
	private synchronized Collection retrieveAll(int kind, IIdentity id, IProgressMonitor monitor) {
		queueUp(kind, id);
		if (dirty) {
			refresh(monitor);
		}
		TwoTierMap map = getMap(kind);
		return map.getAll(id);
	}

	/**
	 * Only sets the flag; the rebuild itself happens lazily on the next lookup, under the same
	 * lock.
	 */
	public synchronized void markDirty() {
		if (!dirty) {
			log.debug("Dirtying {0}", this); //$NON-NLS-1$
			dirty = true;
		}
	}

	private TwoTierMap getMap(int kind) {
		switch (kind) {
		case OFFERING:
			return offerings;
		case FIX:
			return fixes;
		case SHAREABLE_ENTITY:
			return shareableEntities;
		default:
			// Any other kind yields null, and callers would then fail when they use the map.
			return null;
		}
	}

	/**
	 * Must be called only while holding the lock on this cache.
	 */
	private void refresh(IProgressMonitor monitor) {
		log.debug("Refreshing {0}", this); //$NON-NLS-1$
		// Passed unchanged to each of the three maps; the initial sizes that follow differ per
		// map.
		int twoTierMapPolicy = 11;
		
		offerings = new TwoTierMap(4, twoTierMapPolicy);
		shareableEntities = new TwoTierMap(8, twoTierMapPolicy);
		fixes = new TwoTierMap(2, twoTierMapPolicy);
		// The weights 3, 3, 1, 1 match the four next() calls below, in order: loading offerings,
		// collecting them, loading fixes, collecting them.
		SplitProgressMonitor mainMonitor = new SplitProgressMonitor(monitor, Messages.MetadataCache_InitializingMetadataCache, new int[] { 3, 3, 1, 1 });
		try {
			// On cancellation the method returns before dirty is cleared, so the partly filled
			// maps are rebuilt on the next lookup.
			if (mainMonitor.isCanceled()) {
				return;
			}
			// Offering updates are loaded together with the offerings, which is why findOfferings
			// can return update versions too.
			List allOfferings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(group, true, mainMonitor.next());
			collect(OFFERING, allOfferings, mainMonitor.next());

			if (mainMonitor.isCanceled()) {
				return;
			}
			List allFixes = group.getAllFixes(mainMonitor.next());
			collect(FIX, allFixes, mainMonitor.next());
			if (mainMonitor.isCanceled()) {
				return;
			}
		} finally {
			mainMonitor.done();
		}

		dirty = false;
		log.debug("Refreshed {0}", this); //$NON-NLS-1$
		if (AgentCoreDebugOptions.dumpMetadataCache) {
			dump(null);
		}
	}

	private void collect(int kind, List offeringsOrFixes, IProgressMonitor monitor) {
		log.debug("Enqueued {0}:\n\t{1}", getQueueType(kind), getQueue(kind)); //$NON-NLS-1$

		SplitProgressMonitor innerMonitor = new SplitProgressMonitor(monitor, offeringsOrFixes.size());
		try {
			for (Iterator iterator = offeringsOrFixes.iterator(); iterator.hasNext();) {
				if (innerMonitor.isCanceled()) {
					return;
				}
				IOfferingOrFix  offeringOrFix = (IOfferingOrFix ) iterator.next();
				IProgressMonitor itemMonitor = innerMonitor.next();

				// Under POLICY_NONE everything is cached. Otherwise only items matching the queue,
				// either exactly or by wildcard, are cached.
				if (!shouldCache(kind, offeringOrFix)) {
					log.debug("Skipping non-enqueued {0}", offeringOrFix); //$NON-NLS-1$
					continue;
				}

				// A null assembly means the item is not loaded yet; it is resolved first so the
				// walk below can see its includes. The item's monitor is split in two, half for
				// resolving and half for walking.
				if (offeringOrFix.getAssembly() == null) {
					SplitProgressMonitor resolveMonitor = new SplitProgressMonitor(itemMonitor, 2);

					// the offering or fix is not fully loaded yet, so resolve it first
					RepositoryUtils.resolve(offeringOrFix, resolveMonitor.next());
					itemMonitor = resolveMonitor.next();
				}
				// The item is stored before walking, and its shareable entities are recorded with
				// it as their container.
				remember(getMap(kind), offeringOrFix);
				walk(offeringOrFix, itemMonitor);
			}
		} finally {
			innerMonitor.done();
			innerMonitor = null;
		}
	}

	/**
	 * Tell the cache that you are interested in working with caching on this
	 * offering later. The effect is to cause the cache to refresh only for
	 * these "queued" offerings.
	 * 
	 * Does nothing unless the policy has POLICY_CACHE_ONLY_IF_ENQUEUED.
	 */
	private synchronized void queueUp(int kind, IIdentity id, Version ver) {
		// Shareable entities are never queued, and without the enqueue policy there are no queues
		// at all.
		if (kind == SHAREABLE_ENTITY || !shouldCacheOnlyIfEnqueued()) {
			return;
		}
		if (id == null) {
			id = MATCH_ANY_IDENTITY;
		}
		if (ver == null) {
			ver = MATCH_ANY_VERSION;
		}
		// When the key is new, the queues are cleared, so both queues together hold at most one
		// entry. For example, enqueuing offering A and then offering B leaves only B, and the next
		// refresh drops A.
		if (!enqueued(kind, id, ver)) {
			clearAllQueues();
			getQueue(kind).put(id, ver, Boolean.TRUE);
			log.debug("Enqueued {0} {1} {2}", getQueueType(kind), id, ver); //$NON-NLS-1$
			markDirty();
		}
	}

	private void queueUp(int kind, IIdentity id) {
		queueUp(kind, id, null);
	}

	/**
	 * The item is only queued when it resolves OK; the status is returned either way.
	 */
	public IStatus queueUp(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		IStatus status = RepositoryUtils.resolve(offeringOrFix, monitor);
		if (status.isOK()) {
			if (offeringOrFix instanceof IOffering) {
				IOffering offering = (IOffering) offeringOrFix;
				queueUp(MetadataCache.OFFERING, offering.getIdentity(), offering.getVersion());
			} else {
				IFix fix = (IFix) offeringOrFix;
				queueUp(MetadataCache.FIX, fix.getIdentity(), fix.getVersion());
			}
		}
		return status;
	}

	private void removeFromQueue(int kind, IIdentity id, Version version) {
		if (shouldCacheOnlyIfEnqueued()) {
			getQueue(kind).remove_2(id, version);
			log.debug("Removed from offerings queue: {0} {1}", getQueueType(kind), id, version); //$NON-NLS-1$
		}
	}

	/**
	 * Matches the exact key, the same id with any version, or the full wildcard. The wildcard id
	 * paired with a concrete version is not checked.
	 */
	private boolean enqueued(int kind, IIdentity id, Version ver) {
		TwoTierMap q = getQueue(kind);
		if (q.get(id, ver) != null || q.get(id, MATCH_ANY_VERSION) != null || q.get(MATCH_ANY_IDENTITY, MATCH_ANY_VERSION) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Items always pass when the enqueue policy is off; otherwise they pass only when enqueued.
	 */
	private boolean shouldCache(int kind, IOfferingOrFix offeringOrFix) {
		if (!shouldCacheOnlyIfEnqueued()) {
			return true;
		}
		return enqueued(kind, offeringOrFix.getIdentity(), offeringOrFix.getVersion());
	}

	private TwoTierMap getQueue(int kind) {
		// Any kind other than OFFERING maps to the fixes queue.
		return (kind == OFFERING) ? queuedOfferings : queuedFixes;
	}

	private String getQueueType(int kind) {
		return (kind == OFFERING) ? "offerings" : "fixes"; //$NON-NLS-1$//$NON-NLS-2$
	}

	private void clearAllQueues() {
		clearQueue(MetadataCache.OFFERING);
		clearQueue(MetadataCache.FIX);
	}

	private void clearQueue(int kind) {
		if (shouldCacheOnlyIfEnqueued()) {
			if (kind == OFFERING) {
				queuedOfferings = new TwoTierMap();
				log.debug("Initialized the offerings queue."); //$NON-NLS-1$
			} else {
				queuedFixes = new TwoTierMap();
				log.debug("Initialized the fixes queue."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The same shareable entity found in several offerings or fixes keeps one entry; the new
	 * container is appended to the existing entry's list.
	 */
	private void rememberShareableEntity(IOfferingOrFix offeringOrFix, IShareableEntity se) {
		ShareableEntityAndContainers newSeAndContainers = new ShareableEntityAndContainers(se, offeringOrFix);
		ShareableEntityAndContainers oldSeAndContainers = (ShareableEntityAndContainers) remember(shareableEntities, se, newSeAndContainers);
		if (oldSeAndContainers != null) {
			oldSeAndContainers.addContainer(newSeAndContainers.getFirstContainer());
		}
	}

	private void walk(final IOfferingOrFix  offeringOrFix, IProgressMonitor monitor) {
		Walker walker = new Walker() {

			// Returning true lets the walk go on past includes that are not resolved.
			public boolean canHaveUnresolvedIncludes() {
				return true;
			}

			public void doAssembly(IAssembly asm) {
				rememberShareableEntity(offeringOrFix, asm);
			}

			public void doShareableUnit(IShareableUnit su) {
				rememberShareableEntity(offeringOrFix, su);
			}
		};

		try {
			walker.walkIncludes(offeringOrFix, monitor);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private boolean shouldCacheOnlyIfEnqueued() {
		if ((policy & MetadataCache.POLICY_CACHE_ONLY_IF_ENQUEUED) == POLICY_CACHE_ONLY_IF_ENQUEUED) {
			return true;
		}
		return false;
	}

	public String toString() {
		return new StringBuffer("Agent's Metadata cache for ").append(group.getName()).append(" (policy = ").append(policy).append(")").toString(); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * With a null stream and a default location, the dump goes to the log. Otherwise it goes to
	 * the given stream, or is appended to the file named by the debug option.
	 */
	public synchronized void dump(PrintStream ps) {
		StringBuffer sb = new StringBuffer();
		sb.append("Group: ").append(group.getName()).append(Logger.NEWLINE); //$NON-NLS-1$
		serialize(group, sb);
		sb.append("Policy: ").append(policy).append(Logger.NEWLINE); //$NON-NLS-1$
		sb.append("Dirty: ").append(dirty).append(Logger.NEWLINE); //$NON-NLS-1$
		sb.append("Fixes: ").append(Logger.NEWLINE); //$NON-NLS-1$
		serialize(fixes, sb);
		sb.append("Offerings: ").append(Logger.NEWLINE); //$NON-NLS-1$
		serialize(offerings, sb);
		sb.append("ShareableEntities: ").append(Logger.NEWLINE); //$NON-NLS-1$
		serialize(shareableEntities, sb);

		String destn = AgentCoreDebugOptions.dumpMetadataCache2Location;
		if (ps == null && isDefaultLocation(destn)) {
			log.note(sb);
		} else {
			try {
				if (ps == null) {
					ps = new PrintStream(new FileOutputStream(destn, true));
				}
				ps.println(sb);
				ps.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	private boolean isDefaultLocation(String destn) {
		// "default", "log" and an empty setting all mean the dump is written to the log.
		if ("default".equals(destn) || "log".equals(destn) || "".equals(destn)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}

	private void serialize(IRepositoryGroup repoGrp, StringBuffer sb) {
		Collection repos = repoGrp.getRepositories();
		if (repos.isEmpty()) {
			return;
		}

		sb.append("Repositories: ").append(String.valueOf(repos.size())).append(Logger.NEWLINE); //$NON-NLS-1$
		for (Iterator it = repos.iterator();it.hasNext();) {
			sb.append('\t').append(it.next()).append(Logger.NEWLINE);
		}
	}

	/**
	 * Works on the TwoTierMap fields through the Map interface; a map that is still null, before
	 * the first refresh or after dispose, cannot be dumped.
	 */
	private void serialize(Map map, StringBuffer sb) {
		if (map.isEmpty()) {
			sb.append('\t').append("(Empty)").append(Logger.NEWLINE); //$NON-NLS-1$
		} else {
			for (Iterator it = map.entrySet().iterator();it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				sb.append('\t').append(entry.getKey()).append(" = ").append(entry.getValue()).append(Logger.NEWLINE); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Starts listening to the newly added repository so its later content events also mark the
	 * cache dirty.
	 */
	public void repositoryGroupEventAddOccurred(RepositoryGroupEventAdd event) {
		markDirty();
		event.getRepository().registerListener(this);
		log.debug("Registered {0} as listener for {1}", this, event.getRepository().getLocationStr());  //$NON-NLS-1$
	}

	public void repositoryGroupEventRemoveOccurred(RepositoryGroupEventRemove event) {
		markDirty();
		event.getRepository().unregisterListener(this);
		log.debug("Unregistered {0} as listener for {1}", this, event.getRepository().getLocationStr());  //$NON-NLS-1$
	}

	public void repositoryPropertyEventOccurred(RepositoryEventProperty event) {		
		// Only content, open, clear and file-removed events dirty the cache; other property events
		// leave it as is.
		if (event instanceof RepositoryEventContentAddRemove || event instanceof RepositoryEventOpen || event instanceof RepositoryEventContentChanged
				|| event instanceof RepositoryEventClear || event instanceof RepositoryEventFileRemoved) {
			log.debug("Received event in {0}: {1}", this, event); //$NON-NLS-1$
			markDirty();
		}
	}

	/**
	 * This class associates an offering or fix (a container) with a shareable
	 * entity. The offering might be a shareable entity itself, since shareable
	 * entities also act as top level containers.
	 */
	private static class ShareableEntityAndContainers {
		private IShareableEntity se;
		private List containers; // of IOfferingOrFix

		private ShareableEntityAndContainers(IShareableEntity se, IOfferingOrFix container) {
			this.se = se;
			this.containers = new ArrayList(1);
			this.containers.add(container);
		}

		public void addContainer(IOfferingOrFix container) {
			containers.add(container);
		}

		public IOfferingOrFix getFirstContainer() {
			return (IOfferingOrFix) containers.get(0);
		}

		public String toString() {
			return new StringBuffer("{").append(se).append(" from ").append(containers).append("}").toString(); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
