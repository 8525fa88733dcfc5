/*
 * Models a tree of installation contexts, where each node stands for either a resolved
 * installation context or a required shareable entity still waiting for one. Each node holds the
 * units to install or uninstall in that context, plus its child contexts. Nodes are linked through
 * addSubContext, which also sets the child's parent, and the whole-tree walks (getFullTree,
 * findContext, countUnits, dump) recurse through each node's children. Each node owns a
 * ContextState that gathers the reused, replaced, removed and replacement entities, the dependency
 * subtrees for each required entity, and the merged version tolerances. The isInstalling flag is
 * fixed at construction and decides whether units go on the "to" or the "from" side of each pair.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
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
 * Equality, hash code and naming all rest on the identity of rse when it is set, otherwise on that
 * of ic, so at least one of the two must be non-null before a node is compared, hashed or named.
 */
public class InstallationContextTree {

	private static final Logger log = Logger.getLogger(InstallationContextTree.class);

	private IRequiredShareableEntity rse;
	private IInstallationContext ic;
	private InstallContext installContext;

	private InstallationContextTree parent;
	/**
	 * Kept in insertion order, so every recursive walk visits children in the order addSubContext
	 * received them.
	 */
	private List /* <InstallationContextTree> */subs;
	private SelectorExpander.ShareableEntityMap ses;
	private ContextState contextState;
	/**
	 * Pairs are looked up by the unit's qualified id, as removeInstallableUnits does.
	 */
	private InstallableUnitPair.List iuPairs; // List<InstallableUnitPair>

	/**
	 * When true, units are added as the "to" side with no "from"; when false, as the "from" side,
	 * and getInstallOrderPairs reverses them.
	 */
	private boolean isInstalling = true;

	/**
	 * Per-node bookkeeping; its linked sets drop duplicates and keep the order in which entities
	 * were first recorded.
	 */
	public static class ContextState {
		/**
		 * Used only to label the debug messages for tolerances.
		 */
		private final String ownerId;
		/**
		 * Maps each required entity to the subtree chosen for it; addRseDependency keeps the first
		 * tree registered for a key.
		 */
		private Map rseDependencies;
		private Set reusedEntities;
		private Set reusedRSEs;
		private Set replacedEntities;
		private Set removedEntities;

		/*
		 * Map thru which we consolidate effective tolerances for multiple
		 * references to the same ISE.
		 */
		private Map iseId2ToleranceMap;

		/*
		 * Map thru which we consolidate effective tolerances for multiple
		 * references to the same RSE.
		 */
		private Map rseId2ToleranceMap;

		/*
		 * Map<IOffering, List<IShareableEntity>>: keeps track of all the
		 * replacement SEs per offering.
		 */
		private Map replacementSEs;

		public ContextState(String ownerId) {
			this.ownerId = ownerId;
			this.rseDependencies = new LinkedHashMap(4);
			this.reusedEntities = new LinkedHashSet(2);
			this.reusedRSEs = new LinkedHashSet(2);
			this.replacedEntities = new LinkedHashSet(2);
			this.removedEntities = new LinkedHashSet(2);
			this.iseId2ToleranceMap = new HashMap(4);
			this.rseId2ToleranceMap = new HashMap(4);
			this.replacementSEs = new HashMap(2);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(100);
			sb.append("RSE dependencies: ").append(rseDependencies); //$NON-NLS-1$
			sb.append("\nReused entities: ").append(reusedEntities); //$NON-NLS-1$
			sb.append("\nReused rses: ").append(reusedRSEs); //$NON-NLS-1$
			sb.append("\nReplaced entities: ").append(replacedEntities); //$NON-NLS-1$
			sb.append("\nRemoved entities: ").append(removedEntities); //$NON-NLS-1$
			sb.append("\nReplacement SEs: ").append(replacementSEs); //$NON-NLS-1$
			return sb.toString();
		}

		/**
		 * Once this runs, getRseDependencies, getRseDependency, removeRseDependency and
		 * addRseDependency throw NullPointerException, so call it only after all dependency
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

		/**
		 * The first call for an offering copies the given list into a new ArrayList, so later
		 * changes to the caller's list are not seen; later calls append to that copy.
		 */
		public void addReplacementSEs(IOffering offering, List replacements) {
			List list = (List) replacementSEs.get(offering);
			if (list != null)
				list.addAll(replacements);
			else
				replacementSEs.put(offering, new ArrayList(replacements));
		}

		public Map getReplacementSEs() {
			return replacementSEs;
		}

		public void addRemovedEntity(IShareableEntity se) {
			removedEntities.add(se);
		}

		public Set/* IShareableEntity */getRemovedEntities() {
			return removedEntities;
		}

		/**
		 * Returns the only range recorded when just one of the included or required maps has this
		 * identity, and null when neither has it. When both do, it returns the result of
		 * VersionUtil.computeIntersection on the two.
		 */
		public VersionRange getEffectiveTolerance(IShareableEntity se) {
			IIdentity id = se.getIdentity();
			VersionRange tol1 = getEffectiveToleranceForIncludedSE(id);
			VersionRange tol2 = getEffectiveToleranceForRequiredSE(id);
			if (tol1 == null)
				return tol2;
			if (tol2 == null)
				return tol1;
			return VersionUtil.computeIntersection(tol1, tol2);
		}

		public VersionRange getEffectiveToleranceForIncludedSE(IIdentity id) {
			return (VersionRange) iseId2ToleranceMap.get(id);
		}

		public VersionRange getEffectiveToleranceForRequiredSE(IIdentity id) {
			return (VersionRange) rseId2ToleranceMap.get(id);
		}

		/**
		 * Merges this reference into the tolerance already recorded for the same identity; see the
		 * private helper for the rule.
		 */
		public VersionRange computeEffectiveTolerance(IIncludedShareableEntity ise) {
			IIdentity id = ise.getIdentity();
			VersionRange tolerance = ise.getTolerance();
			VersionRange result = computeEffectiveTolerance(id, tolerance, iseId2ToleranceMap);
			log.debug("In {0} for ISE {1} tolerance is {2}", ownerId, id, tolerance); //$NON-NLS-1$
			return result;
		}

		public VersionRange computeEffectiveTolerance(IRequiredShareableEntity rse) {
			IIdentity id = rse.getShareableId();
			VersionRange tolerance = rse.getTolerance();
			VersionRange result = computeEffectiveTolerance(id, tolerance, rseId2ToleranceMap);
			log.debug("In {0} for RSE {1} tolerance is {2}", ownerId, id, tolerance); //$NON-NLS-1$
			return result;
		}

		/**
		 * The first reference to an id stores its range and returns it unchanged. Each later
		 * reference briefly overwrites the entry, then stores the intersection of the old and new
		 * ranges. If that intersection is null, the old range is put back and null is returned, so
		 * the map never loses a usable range, while the caller still sees the null.
		 */
		private static VersionRange computeEffectiveTolerance(IIdentity id, VersionRange tolerance, Map map) {
			VersionRange oldTolerance = (VersionRange) map.put(id, tolerance);
			if (oldTolerance == null) {
				return tolerance;
			}
			VersionRange newTolerance = VersionUtil.computeIntersection(oldTolerance, tolerance);
			map.put(id, (newTolerance != null ? newTolerance : oldTolerance));
			return newTolerance;
		}

		public Set/* IRequiredShareableEntity */getRseDependencies() {
			return rseDependencies.keySet();
		}

		public InstallationContextTree getRseDependency(IRequiredShareableEntity rse) {
			return (InstallationContextTree) rseDependencies.get(rse);
		}

		public void removeRseDependency(IRequiredShareableEntity rse) {
			rseDependencies.remove(rse);
		}

		/**
		 * Returns false and leaves the existing tree in place when the key is already present;
		 * keys match through the entity's own equals.
		 */
		public boolean addRseDependency(IRequiredShareableEntity rse, InstallationContextTree tree) {
			if (rseDependencies.containsKey(rse)) {
				return false;
			}

			rseDependencies.put(rse, tree);
			return true;
		}
	}

	/**
	 * Builds an unresolved node; ic stays null until resolve binds a matching context.
	 */
	public InstallationContextTree(IRequiredShareableEntity rse, boolean isInstalling) {
		this(rse, null, isInstalling);
	}

	/**
	 * Builds a resolved node; the given units go in through addAllTo whatever the isInstalling
	 * flag is.
	 */
	public InstallationContextTree(IInstallationContext ic, IInstallableUnit[] ius, boolean isInstalling) {
		this(null, ic, isInstalling);
		if (ius != null)
			iuPairs.addAllTo(ius);
	}

	private InstallationContextTree(IRequiredShareableEntity rse, IInstallationContext ic, boolean isInstalling) {
		this.rse = rse;
		this.ic = ic;
		this.parent = null;
		this.subs = new LinkedList();
		this.ses = new SelectorExpander.ShareableEntityMap();
		this.iuPairs = new InstallableUnitPair.List(16);
		// The owner id is computed while parent is still null, so it is "/" plus this node's
		// identity only and does not follow later re-parenting.
		this.contextState = new ContextState(getFullyQualifiedName());
		this.isInstalling = isInstalling;
	}

	/**
	 * Compares rse identities when this node has an rse, and ic identities otherwise. If the other
	 * node lacks the matching kind, id2 stays null and the result is false.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof InstallationContextTree) {
			InstallationContextTree that = (InstallationContextTree) obj;
			IIdentity id1 = null;
			IIdentity id2 = null;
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
		return (rse != null ? rse.getShareableId() : ic.getIdentity());
	}

	/**
	 * With preOrder true a parent comes before its children; with false it comes after them. For
	 * example, root R with child C that has child G gives [R, C, G] or [G, C, R].
	 */
	public List getFullTree(boolean preOrder) {
		List result = new ArrayList();
		addFullTree(result, preOrder);
		return result;
	}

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

	/**
	 * Depth-first and pre-order, so the first node whose identity id string matches wins; versions
	 * are not compared.
	 */
	public InstallationContextTree findContext(String id) {
		if (getIdentity().getId().equals(id))
			return this;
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
		return parent;
	}

	public boolean isInstalling() {
		return isInstalling;
	}

	public ContextState getContextState() {
		return contextState;
	}

	/**
	 * Binds ic only for a node made from a required entity, and only when se is an installation
	 * context with the same identity and a version inside the required tolerance; otherwise ic is
	 * left as it was.
	 */
	public void resolve(IShareableEntity se) {
		if ((rse != null) && (se instanceof IInstallationContext))
			if (rse.getShareableId().equals(se.getIdentity())) {
				if (rse.getTolerance().isIncluded(se.getVersion()))
					ic = (IInstallationContext) se;
			}
	}

	/**
	 * @return Returns the InstallContext
	 */
	public InstallContext getInstallContext() {
		return installContext;
	}

	/**
	 * @param installContext
	 *            The InstallContext to set.
	 */
	public void setInstallContext(InstallContext installContext) {
		this.installContext = installContext;
	}

	public IRequiredShareableEntity getRSE() {
		return rse;
	}

	public IInstallationContext getContext() {
		return ic;
	}

	public InstallationContextTree[] getSubContexts() {
		InstallationContextTree[] result = new InstallationContextTree[subs.size()];
		subs.toArray(result);
		return result;
	}

	public SelectorExpander.ShareableEntityMap getShareableEntityMap() {
		return ses;
	}

	/**
	 * The array is sized to the pair count and takes the "to" unit of each pair when installing,
	 * or the "from" unit when uninstalling.
	 */
	public IInstallableUnit[] getInstallableUnits() {
		IInstallableUnit[] ius = new IInstallableUnit[iuPairs.size()];
		int j = 0;
		for (Iterator i = iuPairs.iterator(); i.hasNext();) {
			InstallableUnitPair pair = (InstallableUnitPair) i.next();
			if (isInstalling()) {
				assert pair.getFrom() == null;
				ius[j++] = pair.getTo();
			} else {
				assert pair.getTo() == null;
				ius[j++] = pair.getFrom();
			}
		}
		return ius;
	}

	public InstallableUnitPair.List getInstallableUnitPairs() {
		return iuPairs;
	}

	/**
	 * Uninstalling uses the reverse of the recorded order.
	 */
	public InstallableUnitPair.List getInstallOrderPairs() {
		return (isInstalling() ? iuPairs : iuPairs.reverseList());
	}

	/**
	 * Replaces the whole list; the list returned by getInstallableUnitPairs is the live one, not a
	 * copy.
	 */
	public void setInstallableUnitPairs(InstallableUnitPair.List pairs) {
		this.iuPairs = pairs;
	}

	/**
	 * Setting parent changes getFullyQualifiedName for the child and all its descendants; the
	 * child is not taken out of any earlier parent's list.
	 */
	public void addSubContext(InstallationContextTree sub) {
		subs.add(sub);
		sub.parent = this;
	}

	public IInstallableUnit addInstallableUnit(IInstallableUnit iu) {
		return (isInstalling() ? iuPairs.addTo(iu) : iuPairs.addFrom(iu));
	}

	/**
	 * Units whose qualified id has no pair are skipped and left out of the returned list.
	 */
	public List/* IInstallableUnit */removeInstallableUnits(IInstallableUnit[] toRemove) {
		List removed = new ArrayList();
		for (int i = 0; i < toRemove.length; ++i) {
			IInstallableUnit iu = toRemove[i];
			InstallableUnitPair pair = iuPairs.get(iu.getQualifiedId());
			if (pair != null) {
				removed.add(iu);
				// If the already recorded "from" unit is no newer than the one asked for, the pair
				// maps onto itself. Otherwise the highest requested version is kept as "to".
				// This assumes the pair has a non-null "from", as in an uninstalling tree.
				if (pair.getFrom().compareVersion(iu) <= 0) {
					if (pair.getFrom().compareVersion(iu) < 0) {
						log.debug("Need {0}, have {1}", iu, pair.getFrom()); //$NON-NLS-1$
					}
					pair.setTo(pair.getFrom());
				} else {
					// Example: with "from" at 2.0, asking for 1.0 and then 1.5 first sets "to" to
					// 1.0, then replaces it with 1.5 because 1.0 is older.
					IInstallableUnit to = pair.getTo();
					if (to == null || to.compareVersion(iu) < 0) {
						pair.setTo(iu);
					}
				}
			}
		}
		return removed;
	}

	/**
	 * Checks direct children only, matched by shareable id, so every child here must have been
	 * built from a required entity.
	 */
	public InstallationContextTree getSubContext(IRequiredShareableEntity theRSE) {
		for (Iterator it = subs.iterator(); it.hasNext();) {
			InstallationContextTree sub = (InstallationContextTree) it.next();
			if (sub.rse.getShareableId().equals(theRSE.getShareableId())) {
				return sub;
			}
		}
		return null;
	}

	public InstallationContextTree findSubContext(String contextId) {
		if (getIdentity().getId().equals(contextId))
			return this;
		for (Iterator i = subs.iterator(); i.hasNext();) {
			InstallationContextTree sub = (InstallationContextTree) i.next();
			InstallationContextTree result = sub.findSubContext(contextId);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * With recur true, sums the pair counts over the whole subtree; with false, counts only this
	 * node's pairs.
	 */
	public int countUnits(boolean recur) {
		int count = iuPairs.size();
		if (recur) {
			for (Iterator it = subs.iterator(); it.hasNext();) {
				InstallationContextTree sub = (InstallationContextTree) it.next();
				count += sub.countUnits(recur);
			}
			return count;
		} else {
			return count;
		}
	}

	public boolean hasSubContexts() {
		if (subs.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With recur true, counts all descendants. For example, a root with two children, one of which
	 * has a child, gives 2 without recursion and 3 with it.
	 */
	public int countSubContexts(boolean recur) {
		int scCount = subs.size();
		if (recur) {
			for (Iterator it = subs.iterator(); it.hasNext();) {
				InstallationContextTree sub = (InstallationContextTree) it.next();
				scCount += sub.countSubContexts(recur);
			}
			return scCount;
		} else {
			return scCount;
		}
	}

	/**
	 * True once ic is set, either by the resolved-node constructor or by a matching resolve call.
	 */
	public boolean isResolved() {
		if (ic != null) {
			return true;
		}
		return false;
	}

	public boolean isRoot() {
		if (this.parent == null) {
			return true;
		}
		return false;
	}

	/**
	 * Built from the root down. For example, root A with child B gives "/A/B", using each
	 * identity's string form.
	 */
	public String getFullyQualifiedName() {
		String parentFQN = (parent == null ? "" : parent.getFullyQualifiedName()); //$NON-NLS-1$
		return new StringBuffer(parentFQN).append('/').append(getIdentity()).toString();
	}

	/**
	 * A null logger falls back to the global one; the whole subtree is written into one buffer and
	 * logged as a single message.
	 */
	public void dump(Logger toLog) {
		if (toLog == null)
			toLog = Logger.getGlobalLogger();
		StringBuffer sb = new StringBuffer();
		dump(sb, ""); //$NON-NLS-1$
		toLog.debug(sb);
	}

	/**
	 * Each level of children is indented two more spaces than its parent, and the pair lines one
	 * more than their own header.
	 */
	private void dump(StringBuffer sb, String indent) {
		sb.append(indent).append(this).append(Logger.NEWLINE);

		sb.append(indent).append("InstallableUnits: ").append(Logger.NEWLINE); //$NON-NLS-1$
		if (!iuPairs.isEmpty()) {
			Iterator it = iuPairs.iterator();
			while (it.hasNext()) {
				InstallableUnitPair pair = (InstallableUnitPair) it.next();
				sb.append(indent).append(" ").append(pair).append(Logger.NEWLINE); //$NON-NLS-1$
			}
		} else {
			sb.append(indent).append(" ").append("(NONE)").append(Logger.NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append(indent).append("SubContexts: ").append(Logger.NEWLINE); //$NON-NLS-1$
		if (subs.isEmpty()) {
			sb.append(indent).append(" ").append("(NONE)"); //$NON-NLS-1$//$NON-NLS-2$
		}
		for (Iterator it = subs.iterator(); it.hasNext();) {
			InstallationContextTree ict = (InstallationContextTree) it.next();
			ict.dump(sb, new StringBuffer(indent).append(" ").append(" ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The suffix shows whether ic has been bound yet.
		return getFullyQualifiedName() + ((ic == null) ? " (UNRESOLVED)" : " (RESOLVED)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
