package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * A holder/accumulator for a context and reconciled IU pairs within it.
 */
public class InstallationContextTree {
	private static final Logger log =
			Logger.getLogger(InstallationContextTree.class);
	/**
	 * The local RSE that describes the context, initially resolved against when instantiated.
	 */
	private IRequiredShareableEntity rse;
	/** This is the resolved RSE that may be newer. */
	private IInstallationContext ic;
	private InstallContext installContext;
	private InstallationContextTree parent;
	private List subs;
	private SelectorExpander.ShareableEntityMap ses;
	private ContextState contextState;
	private InstallableUnitPair.List iuPairs;
	private boolean isInstalling = true;

	/**
	 * Constructs a new {@link InstallationContextTree} to represent an
	 * unresolved {@link IRequiredShareableEntity}.
	 * 
	 * @param rse the unresolved shareable entity
	 * @param isInstalling whether this tree is being used for installation
	 */
	public InstallationContextTree(IRequiredShareableEntity rse, boolean isInstalling) {
		this(rse, null, isInstalling);
	}

	/**
	 * Constructs a new {@link InstallationContextTree} to represent a resolved
	 * {@link IInstallationContext}.
	 * 
	 * @param ic the resolved IC, optionally null
	 * @param ius entities to add, optionally null
	 * @param isInstalling whether this tree is being used for installation
	 */
	@SuppressWarnings("boxing")
	public InstallationContextTree(IInstallationContext ic, IInstallableUnit[] ius,
			boolean isInstalling) {
		this(null, ic, isInstalling);
		if (ius != null) {
			// Runs after the private constructor, which creates iuPairs.
			iuPairs.addAllTo(ius);
		}
	}

	private InstallationContextTree(IRequiredShareableEntity rse, IInstallationContext ic,
			boolean isInstalling) {
		this.rse = rse;
		this.ic = ic; // may be null

		parent = null;
		subs = new LinkedList();
		ses = new SelectorExpander.ShareableEntityMap();
		iuPairs = new InstallableUnitPair.List(16);

		// Computed once while parent is still null, so the owner id is only "/" plus this
		// context's identity (e.g. "/a") and stays so after addSubContext. getIdentity needs rse
		// or ic to be non-null here.
		contextState = new ContextState(getFullyQualifiedName());

		this.isInstalling = isInstalling;
	}

	public boolean equals(@SuppressWarnings("hiding") Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof InstallationContextTree) {
			InstallationContextTree that = (InstallationContextTree) obj;

			IIdentity id1 = null;
			IIdentity id2 = null;

			// Identity comes from rse when this tree has one, else from ic. If the other tree
			// lacks the matching field, id2 stays null, so a tree with an rse never equals one
			// without, even with the same identity.
			if (rse != null) {
				id1 = rse.getShareableId();
				if (that.rse != null) {
					id2 = that.rse.getShareableId();
				}
			} else {
				id1 = ic.getIdentity();
				if (that.ic != null) {
					id2 = that.ic.getIdentity();
				}
			}

			return id1.equals(id2);
		}

		return false;
	}

	public IIdentity getIdentity() {
		return rse != null ? rse.getShareableId() : ic.getIdentity();
	}

	public List getFullTree(boolean preOrder) {
		List result = new ArrayList();
		addFullTree(result, preOrder);
		return result;
	}

	/**
	 * Pre-order puts a parent before its children and post-order puts it after them. For root R
	 * with children A then B: pre-order gives R, A, B and post-order gives A, B, R.
	 */
	private void addFullTree(List result, boolean preOrder) {
		if (preOrder) {
			result.add(this);
		}
		for (Iterator i = subs.iterator(); i.hasNext();) {
			InstallationContextTree sub = (InstallationContextTree) i.next();
			sub.addFullTree(result, preOrder);
		}
		if (!preOrder) {
			result.add(this);
		}
	}

	@SuppressWarnings("hiding")
	public InstallationContextTree findContext(String id) {
		// Depth-first search that matches on the id string only. The first match in insertion
		// order wins, and null means no match in this subtree.
		if (this.getIdentity().getId().equals(id)) {
			return this;
		}

		for (Iterator i = subs.iterator(); i.hasNext();) {
			InstallationContextTree sub = (InstallationContextTree) i.next();
			InstallationContextTree result = sub.findContext(id);
			if (result != null)
				return result;
		}

		return null;
	}

	public int hashCode() {
		return getIdentity().hashCode();
	}

	public InstallationContextTree getParent() {
		return this.parent;
	}

	public boolean isInstalling() {
		return isInstalling;
	}

	/**
	 * @return Returns the contextState.
	 */
	public ContextState getContextState() {
		return contextState;
	}

	/**
	 * Resolves this context to the entity if applicable.
	 * 
	 * @param se an {@link IShareableEntity}, never null
	 */
	public void resolve(IShareableEntity se) {
		// Only trees built from an rse are resolved. ic is replaced only when both identity and
		// tolerance match, so a mismatch leaves any earlier ic (or null) in place.
		if (rse == null) {
			return;
		} else if (se instanceof IInstallationContext) {
			if (rse.getShareableId().equals(se.getIdentity())
					&& rse.getTolerance().isIncluded(se.getVersion())) {
				ic = (IInstallationContext) se;
			}
		}
	}

	public InstallContext getInstallContext() {
		return installContext;
	}

	public void setInstallContext(InstallContext installContext) {
		this.installContext = installContext;
	}

	/**
	 * Gets the RSE for this context.
	 * 
	 * @return the RSE for this context, but could be null if the context is
	 *         resolved
	 */
	public IRequiredShareableEntity getRSE() {
		return this.rse;
	}

	public IInstallationContext getContext() {
		return this.ic;
	}

	/**
	 * @return Returns the subs.
	 */
	public InstallationContextTree[] getSubContexts() {
		InstallationContextTree[] result = new InstallationContextTree[subs.size()];
		subs.toArray(result);
		return result;
	}

	public SelectorExpander.ShareableEntityMap getShareableEntityMap() {
		return ses;
	}

	public IInstallableUnit[] getInstallableUnits() {
		IInstallableUnit[] ius = new IInstallableUnit[this.iuPairs.size()];
		int j = 0;

		for (Iterator i = this.iuPairs.iterator(); i.hasNext();) {
			InstallableUnitPair pair = (InstallableUnitPair) i.next();

			// Installing trees hold only the to side and other trees only the from side. The array
			// has one slot per pair.
			if (isInstalling()) {
				assert (pair.getFrom() == null);

				ius[j++] = pair.getTo();
			} else {
				assert (pair.getTo() == null);

				ius[j++] = pair.getFrom();
			}
		}

		return ius;
	}

	public InstallableUnitPair.List getInstallableUnitPairs() {
		return iuPairs;
	}

	/**
	 * @return pairs in correct ordering for current purpose
	 */
	public InstallableUnitPair.List getInstallOrderPairs() {
		// Non-install use walks the same pairs in reverse order.
		return isInstalling() ? iuPairs : iuPairs.reverseList();
	}

	/**
	 * Replaces the live list; getInstallableUnitPairs and getInstallOrderPairs return it without
	 * copying.
	 */
	public void setInstallableUnitPairs(InstallableUnitPair.List pairs) {
		this.iuPairs = pairs;
	}

	/**
	 * @param sub
	 *            The sub context to add.
	 */
	public void addSubContext(InstallationContextTree sub) {
		// Duplicates are not checked, and the sub's contextState keeps the owner id it got at
		// construction.
		subs.add(sub);
		sub.parent = this;
	}

	/**
	 * Adds an IU to this tree if it isn't already in it.
	 * 
	 * @param iu
	 *            iu
	 * @return null if iu is newly added, otherwise returns the IU that is
	 *         currently stored here (which is either the old IU or the new IU
	 *         incoming if it is newer)
	 */
	@SuppressWarnings("nls")
	public IInstallableUnit addInstallableUnit(IInstallableUnit iu) {
		// Which side the unit goes to follows isInstalling, matching getInstallableUnits.
		return isInstalling() ? iuPairs.addTo(iu) : iuPairs.addFrom(iu);
	}

	public List removeInstallableUnits(IInstallableUnit[] toRemove) {
		IInstallableUnit iu;
		InstallableUnitPair pair;
		List removed = new ArrayList();

		for (int i = 0; i < toRemove.length; i++) {
			iu = toRemove[i];

			// Pairs are found by qualified id, and each found input unit is returned in input
			// order. Each found pair must have a from unit.
			pair = iuPairs.get(iu.getQualifiedId());
			if (pair != null) { // if iu is in this context
				removed.add(iu);
				// When pair.getFrom().compareVersion(iu) is zero or less the pair is dropped;
				// otherwise iu becomes the pair's to side and the pair stays.
				if (pair.getFrom().compareVersion(iu) <= 0) // maybe iu is newer
					iuPairs.removeFrom(iu);
				else
					pair.setTo(iu);
			}
		}

		return removed;
	}

	public InstallationContextTree getSubContext(IRequiredShareableEntity theRSE) {
		for (Iterator it = subs.iterator(); it.hasNext();) {
			InstallationContextTree sub = (InstallationContextTree) it.next();
			// Looks at direct children only, matches on shareable id without tolerance, and needs
			// every child to have an rse.
			if (sub.rse.getShareableId().equals(theRSE.getShareableId()))
				return sub;
		}
		return null;
	}

	@SuppressWarnings("hiding")
	public InstallationContextTree findSubContext(String contextId) {
		if (this.getIdentity().getId().equals(contextId)) {
			return this;
		}

		for (Iterator i = subs.iterator(); i.hasNext();) {
			InstallationContextTree sub = (InstallationContextTree) i.next();
			InstallationContextTree result = sub.findSubContext(contextId);
			if (result != null)
				return result;
		}

		return null;
	}

	/**
	 * Counts pairs, not units. Root with 2 pairs and one child with 3 gives 2 unrecursed, 5
	 * recursed.
	 */
	public int countUnits(boolean recur) {
		int count = iuPairs.size();

		if (recur) {
			for (Iterator it = subs.iterator(); it.hasNext();) {
				count += ((InstallationContextTree) it.next()).countUnits(recur);
			}
		}

		return count;
	}

	public boolean hasSubContexts() {
		if (subs.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Counts descendants only, never this tree.
	 */
	public int countSubContexts(boolean recur) {
		int scCount = subs.size();

		if (recur) {
			for (Iterator it = subs.iterator(); it.hasNext();) {
				scCount += ((InstallationContextTree) it.next()).countSubContexts(recur);
			}
		}

		return scCount;
	}

	public boolean isResolved() {
		if (ic != null) {
			return true;
		}

		return false;
	}

	public boolean isRoot() {
		if (parent == null) {
			return true;
		}

		return false;
	}

	@SuppressWarnings("nls")
	public String getFullyQualifiedName() {
		// Built from identity strings, e.g. parent "a" and child "b" give "/a/b". The result
		// depends on where the tree sits when called.
		String parentFQN = parent == null ? "" : parent.getFullyQualifiedName();
		return new StringBuffer(parentFQN).append('/')//
				.append(getIdentity()).toString();
	}

	public void dump(Logger toLog) {
		if (toLog == null) {
			toLog = Logger.getGlobalLogger();
		}

		StringBuffer sb = new StringBuffer();
		dump(sb, ""); //$NON-NLS-1$
		toLog.debug(sb);
	}

	@SuppressWarnings("nls")
	private void dump(StringBuffer sb, String indent) {
		String TWO_SPACES = " ";

		sb.append(indent).append(this).append(Logger.NEWLINE);
		sb.append(indent).append("InstallableUnits: ").append(Logger.NEWLINE);
		if (!iuPairs.isEmpty()) {
			for (Iterator it = iuPairs.iterator(); it.hasNext();) {
				InstallableUnitPair pair = (InstallableUnitPair) it.next();
				sb.append(indent).append(TWO_SPACES).append(pair).append(Logger.NEWLINE);
			}
		} else {
			sb.append(indent).append(TWO_SPACES).append("(NONE)").append(Logger.NEWLINE);
		}
		sb.append(indent).append("SubContexts: ").append(Logger.NEWLINE);
		if (subs.isEmpty()) {
			sb.append(indent).append(TWO_SPACES).append("(NONE)"); //$NON-NLS-1$
		}
		for (Iterator it = subs.iterator(); it.hasNext();) {
			InstallationContextTree ict = (InstallationContextTree) it.next();
			// Each nesting level adds two TWO_SPACES to the indent.
			ict.dump(sb,//
					new StringBuffer(indent)//
							.append(TWO_SPACES)//
							.append(TWO_SPACES)//
							.toString());
		}
	}

	/*
	 * Returns a human-readable fully-qualifed name of this context.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@SuppressWarnings("nls")
	public String toString() {
		return new StringBuffer(getFullyQualifiedName())
				.append(this.ic == null ? " (UNRESOLVED)" : " (RESOLVED)") //$NON-NLS-1$
				.toString();
	}

	/**
	 * Internal class that is used by {@link InstallationContextTree} to
	 * maintain the state of the generalized problem solution.
	 */
	@SuppressWarnings("nls")
	public static class ContextState {
		private final String ownerId;
		// contains dependencies between RSEs/Contexts
		// <RSE, InstallationContextTree>
		private Map rseDependencies;
		private Set reusedEntities;
		private Set reusedRSEs;
		private Set replacedEntities;
		private Set removedEntities;

		private Map iseId2ToleranceMap;
		private Map rseId2ToleranceMap;

		public ContextState(String ownerId) {
			this.ownerId = ownerId;
			// Insertion order is kept so getRseDependencies iterates in the order dependencies
			// were added.
			this.rseDependencies = new LinkedHashMap(4);

			this.reusedEntities = new LinkedHashSet(2);
			this.reusedRSEs = new LinkedHashSet(2);
			this.replacedEntities = new LinkedHashSet(2);
			this.removedEntities = new LinkedHashSet(2);

			this.iseId2ToleranceMap = new HashMap(4);
			this.rseId2ToleranceMap = new HashMap(4);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer(100);
			sb.append("RSE dependencies: ").append(rseDependencies);
			sb.append("\nReused entities: ").append(reusedEntities);
			sb.append("\nReused rses: ").append(reusedRSEs);
			sb.append("\nReplaced entities: ").append(replacedEntities);
			sb.append("\nRemoved entities: ").append(removedEntities);
			return sb.toString();
		}

		/**
		 * Every rse-dependency method dereferences this map, so call this only after dependency
		 * lookups are finished.
		 */
		public void freeUpMemoryNotInUse() {
			this.rseDependencies = null;
		}

		public void addReusedEntity(IShareableEntity installedSE) {
			reusedEntities.add(installedSE);
		}

		public Set getReusedEntities() {
			return reusedEntities;
		}

		public void addReusedRSE(IShareableEntity resolvedSE) {
			reusedRSEs.add(resolvedSE);
		}

		public Set getReusedRSEs() {
			return reusedRSEs;
		}

		public void addReplacedEntity(IShareableEntity replacementSE) {
			replacedEntities.add(replacementSE);
		}

		public Set getReplacedEntities() {
			return replacedEntities;
		}

		public void addRemovedEntity(IShareableEntity se) {
			removedEntities.add(se);
		}

		public Set getRemovedEntities() {
			return removedEntities;
		}

		/**
		 * Returns the tolerance for a SE with a given ID that is accumulated in
		 * the effective tolerance maps.  Returns <code>null</code> if there were no
		 * tolerance requirements for the given ID.
		 */
		public VersionRange getEffectiveTolerance(IShareableEntity se) {
			// Returns the included and required tolerances combined by intersection, whichever one
			// exists if only one does, or null if neither was recorded.
			IIdentity id = se.getIdentity();
			VersionRange tol1 = getEffectiveToleranceForIncludedSE(id);
			VersionRange tol2 = getEffectiveToleranceForRequiredSE(id);
			if (tol1 == null) {
				return tol2;
			}
			if (tol2 == null) {
				return tol1;
			} else {
				return VersionUtil.computeIntersection(tol1, tol2);
			}
		}

		public VersionRange getEffectiveToleranceForIncludedSE(IIdentity id) {
			return (VersionRange) iseId2ToleranceMap.get(id);
		}

		public VersionRange getEffectiveToleranceForRequiredSE(IIdentity id) {
			return (VersionRange) rseId2ToleranceMap.get(id);
		}

		/**
		 * Computes the aggregated effective tolerance for an ID of this ISE.
		 * 
		 * @param ise
		 *            {@link IIncludedShareableEntity} to extract data from
		 * @return computed tolerance if defined, or <code>null</code> if the
		 *         aggregation fails
		 */
		public VersionRange computeEffectiveTolerance(IIncludedShareableEntity ise) {
			IIdentity id = ise.getIdentity();
			VersionRange tolerance = ise.getTolerance();

			VersionRange result = computeEffectiveTolerance(id, tolerance, iseId2ToleranceMap);

			log.debug("In {0} for ISE {1} tolerance is {2}", ownerId, id, tolerance);

			return result;
		}

		/**
		 * Computes the aggregated effective tolerance for an ID of this RSE.
		 * 
		 * @param rse
		 *            {@link IRequiredShareableEntity} to extract data from
		 * @return computed tolerance if defined, or <code>null</code> if the
		 *         aggregation fails
		 */
		public VersionRange computeEffectiveTolerance(IRequiredShareableEntity rse) {
			IIdentity id = rse.getShareableId();
			VersionRange tolerance = rse.getTolerance();

			VersionRange result = computeEffectiveTolerance(id, tolerance, rseId2ToleranceMap);

			log.debug("In {0} for RSE {1} tolerance is {2}", ownerId, id, tolerance);

			return result;
		}

		private static VersionRange computeEffectiveTolerance(IIdentity id, VersionRange tolerance,
				Map map) {
			// The first call for an id stores and returns the tolerance unchanged. Later calls
			// store the intersection with the stored range, e.g. [1.0,2.0) then [1.5,3.0) keeps
			// [1.5,2.0).
			VersionRange oldTolerance = (VersionRange) map.put(id, tolerance);
			if (oldTolerance == null) {
				return tolerance;
			}

			VersionRange newTolerance = VersionUtil.computeIntersection(oldTolerance, tolerance);
			// When the intersection is null the older range is kept and null is returned, so one
			// conflicting request does not widen or erase earlier limits.
			map.put(id, newTolerance != null ? newTolerance : oldTolerance);
			return newTolerance;
		}

		/**
		 * @return Returns the rseDependencies.
		 */
		public Set getRseDependencies() {
			// Live key view in insertion order; removeRseDependency shows through it.
			return rseDependencies.keySet();
		}

		/**
		 * @param rse
		 * @return Returns a dependent context tree for a given RSE if one
		 *         exists, otherwise returns null.
		 */
		public InstallationContextTree getRseDependency(IRequiredShareableEntity rse) {
			return (InstallationContextTree) rseDependencies.get(rse);
		}

		public void removeRseDependency(IRequiredShareableEntity rse) {
			rseDependencies.remove(rse);
		}

		/**
		 * Adds a new pair of dependency context tree and its RSE iff it's not
		 * already dependent on the same tree.
		 * 
		 * @param rse
		 * @param tree
		 * @return true if added, false otherwise
		 */
		public boolean addRseDependency(IRequiredShareableEntity rse, InstallationContextTree tree) {
			// Keyed by rse, so the first tree registered for an rse wins and later ones are
			// refused.
			if (rseDependencies.containsKey(rse)) {
				return false;
			}

			rseDependencies.put(rse, tree);
			return true;
		}
	}
}
