/*
 * Keeps one node of the expansion tree that SelectorExpander builds: the root has no identity or
 * parent, and each nested node stands for an installation context that some selected selector
 * requires. The expander records the entities placed here, their selected selectors, and the
 * installable units it takes for each shareable item. It reads the tolerance flag back across the
 * whole tree. checkRSEs runs once every node is filled, against the versions of all placed
 * entities.
 */
package com.ibm.cic.common.core.model.expander;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.utils.MapSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * The expansion result of one installation context, filled in by the SelectorExpander.
 */
class ContextState implements IContextState {

	private final IIdentity id;
	private final ContextState parent;
	private IInstallationContext ic;
	/**
	 * Package-visible, so SelectorExpander sets it directly when an included entity is outside its
	 * tolerance or the root check fails; hasToleranceError reports this node only.
	 */
	boolean toleranceError;
	/**
	 * Linked maps and sets keep insertion order, so sub-contexts, entities and units come back in
	 * the order the expansion met them.
	 */
	private final Map/*<IIdentity, ContextState>*/ subContexts = new LinkedHashMap(2);
	private final Set<IShareableEntity> ses = new LinkedHashSet<IShareableEntity>();
	private final Map/*<IShareableItem, List<IInstallableUnit>>*/ ius = new LinkedHashMap();
	private final MapSet<IShareableEntity, IContentSelector> selections = MapSet.newLinkedHash();
	private final Set<IShareableEntity> parentSEs = new LinkedHashSet<IShareableEntity>();
	private final MapSet<IIdentity, ISuFragment> fragments = MapSet.newLinkedHash();

	ContextState(IIdentity id, ContextState parent) {
		this.id = id;
		this.parent = parent;
	}

	public IIdentity getIdentity() {
		return id;
	}

	/**
	 * Root gives "<root>"; a child A of the root gives "A"; its child B gives "A/B", so the root's
	 * name never appears in a nested id.
	 */
	public String getFullId() {
		if (isRoot())
			return "<root>"; //$NON-NLS-1$
		if (parent.isRoot())
			return id.getId();
		return parent.getFullId() + '/' + id.getId();
	}

	public IInstallationContext getInstallationContext() {
		return ic;
	}

	void setInstallationContext(IInstallationContext ic) {
		this.ic = ic;
	}

	public IContextState getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * A read-only live view; contexts added later show up in it.
	 */
	public Collection<ContextState> getSubContexts() {
		return Collections.unmodifiableCollection(subContexts.values());
	}

	public void ensureSubContext(IIdentity childId) {
		getSubContext(childId);
	}

	/**
	 * Created on first request and then reused, so every selector requiring the same installation
	 * context id lands in the same nested context.
	 */
	ContextState getSubContext(IIdentity childId) {
		ContextState child = (ContextState) subContexts.get(childId);
		if (child == null) {
			child = new ContextState(childId, this);
			subContexts.put(childId, child);
		}
		return child;
	}

	public Collection<IShareableEntity> getShareableEntities() {
		return ses;
	}

	/**
	 * Flattens the per-item lists; duplicates are removed only within one item, so a unit added
	 * under two items appears twice here.
	 */
	public Collection<IInstallableUnit> getIUs() {
		List<IInstallableUnit> result = new ArrayList<IInstallableUnit>();
		for (Iterator it = ius.values().iterator(); it.hasNext();)
			result.addAll((List) it.next());
		return result;
	}

	public List<IInstallableUnit> getIUs(IShareableItem si) {
		List<IInstallableUnit> result = (List<IInstallableUnit>) ius.get(si);
		// The list returned for a known item is the stored one, so later addIU calls show in it.
		return result == null ? Collections.<IInstallableUnit> emptyList() : result;
	}

	void addIU(IShareableItem si, IInstallableUnit iu) {
		List list = (List) ius.get(si);
		if (list == null) {
			list = new ArrayList();
			ius.put(si, list);
		}
		if (!list.contains(iu))
			list.add(iu);
	}

	/**
	 * @return false when the entity was here already
	 */
	boolean addShareableEntity(IShareableEntity se) {
		// The expander uses a false result to skip re-expanding the includes of an entity it has
		// already recorded.
		return ses.add(se);
	}

	void addParentSE(IShareableEntity se) {
		parentSEs.add(se);
	}

	public Set<IShareableEntity> getParentSEs() {
		return parentSEs;
	}

	public Set<IContentSelector> getSelected(IShareableEntity se) {
		Set<IContentSelector> result = selections.get(se);
		return result == null ? Collections.<IContentSelector> emptySet() : result;
	}

	void select(IShareableEntity se, IContentSelector selector) {
		selections.add(se, selector);
	}

	public MapSet<IIdentity, ISuFragment> getSuFragments() {
		return fragments;
	}

	public boolean hasToleranceError() {
		return toleranceError;
	}

	/**
	 * Each entity that a selected selector here requires must be chosen in a version within the
	 * tolerance of the requirement.
	 */
	public void checkRSEs(Map<IIdentity, Version> selectedSEs) throws CoreException {
		// A requirement passes when its entity has no chosen version or it has no tolerance.
		// Otherwise the first violation throws, so at most one problem is reported. For example,
		// tolerance [1.0.0,2.0.0) with 2.1.0 chosen fails.
		for (Iterator<IShareableEntity> it = ses.iterator(); it.hasNext();) {
			IShareableEntity se = it.next();
			for (Iterator sit = getSelected(se).iterator(); sit.hasNext();) {
				IContentSelector selector = (IContentSelector) sit.next();
				for (Iterator rit = selector.getRequiredShareableEntities().iterator(); rit.hasNext();) {
					IRequiredShareableEntity rse = (IRequiredShareableEntity) rit.next();
					Version version = selectedSEs.get(rse.getShareableId());
					VersionRange tolerance = rse.getTolerance();
					if (version != null && tolerance != null && !tolerance.isIncluded(version)) {
						throw new CoreException(new Status(IStatus.ERROR, SelectorExpander.PLUGIN_ID, NLS.bind(
								NLS.SelectorExpander_Required_component_incompatible_with_included_component, rse, se.getIdentity()
										+ " " + version))); //$NON-NLS-1$
					}
				}
			}
		}
	}

	public String toString() {
		return getFullId() + ' ' + ses;
	}
}
