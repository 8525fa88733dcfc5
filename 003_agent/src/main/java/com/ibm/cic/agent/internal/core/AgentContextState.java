/*
 * Builds a context state narrowed to one chosen version per identity. The static create method
 * keeps only those shareable entities from the original, candidates plus parent SEs, whose version
 * equals the selected one. It collects their installable units and content selections, and adds
 * the units of SU fragments whose version is selected. Fragments with no matching version are
 * checked for strictness and may cause a throw. States form a tree: the root has a null parent,
 * and sub contexts are keyed by identity and can be created on demand.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.expander.IContextState;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.MapSet;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

class AgentContextState implements IContextState {

	static AgentContextState create(IContextState original, Map<IIdentity, Version> selected)
			throws CoreException {
		// The selection is validated on the original first, so if that throws, nothing is built.
		original.checkRSEs(selected);

		Collection<IShareableEntity> candidateSEs = original.getShareableEntities();
		List<IShareableEntity> ses = new ArrayList<IShareableEntity>(candidateSEs.size());
		// The capacities are sizing hints only; the IU list assumes about two units per candidate
		// SE.
		List<IInstallableUnit> ius = new ArrayList<IInstallableUnit>(2 * candidateSEs.size());
		MapSet<IShareableEntity, IContentSelector> selections = MapSet.newLinkedHash();
		// Parent SEs are scanned together with the candidates, so an SE selected from the parent
		// context is kept here as well.
		for (IShareableEntity se : Util.join(candidateSEs, original.getParentSEs())) {
			// An SE with no entry in selected compares its version to null, which is false, so the
			// SE is dropped.
			if (se.getVersion().equals(selected.get(se.getIdentity()))) {
				ses.add(se);
				ius.addAll(original.getIUs(se));
				selections.addAll(se, original.getSelected(se));
			}
		}

		MapSet<IIdentity, ISuFragment> candidateFragments = original.getSuFragments();
		// For each fragment identity, the selected version picks one fragment; when none matches,
		// including when the identity has no selection, the strict fragments of that set are
		// validated instead.
		for (IIdentity id : candidateFragments.keySet()) {
			Version version = selected.get(id);
			Set<ISuFragment> fragments = candidateFragments.get(id);
			ISuFragment fragment = findByVersion(version, fragments);
			if (fragment != null) {
				ius.addAll(original.getIUs(fragment));
			} else {
				checkFragmentStrictness(selected, fragments);
			}
		}

		return new AgentContextState(original.getIdentity(), original.getParent(), original.getInstallationContext(),
				original.hasToleranceError(), ses, ius, selections);
	}

	/**
	 * Returns the first fragment whose version equals version; a null version matches none, giving
	 * null.
	 */
	private static ISuFragment findByVersion(Version version, Set<ISuFragment> fragments) {
		for (ISuFragment fragment : fragments) {
			if (fragment.getVersion().equals(version)) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * Throws error 208 when a strict fragment's target SU is selected below the minimum of the
	 * fragment's target tolerance. Non-strict fragments, and fragments whose target has no
	 * selected version, are skipped.
	 */
	private static void checkFragmentStrictness(Map<IIdentity, Version> selected, Set<ISuFragment> fragments)
			throws CoreException {
		for (ISuFragment f : fragments) {
			if (!f.isStrict()) {
				continue;
			}

			Version suVersion = selected.get(f.getTargetId());
			if (suVersion == null) {
				continue;
			}
			// For example, a tolerance minimum of 2.0 against a selected 1.5 gives compareTo > 0,
			// so the fragment can't apply and creation fails.
			if (f.getTargetTolerance().getMinimum().compareTo(suVersion) > 0) {
				throw new CoreException(Statuses.ERROR.get(208,
						com.ibm.cic.common.core.internal.Messages.ContextState_Strict_Fragment_Does_Not_Apply,
						new Object[] { f.getIdentity(), f.getVersion(), f.getTargetId(), suVersion }));
			}
		}
	}

	/**
	 * Children are keyed by identity in insertion order; the initial capacity of 2 is only a hint.
	 */
	private final Map<IIdentity, AgentContextState> subContexts = new LinkedHashMap<IIdentity, AgentContextState>(2);
	private final IIdentity id;
	private final IContextState parent;
	private final IInstallationContext ic;
	private final boolean hasToleranceError;
	private final List<IShareableEntity> ses;
	private final List<IInstallableUnit> ius;
	private final MapSet<IShareableEntity, IContentSelector> selections;

	/**
	 * Describes this context with its id, number of SEs and sub contexts.
	 */
	@Override
	public String toString() {
		// For example, a root with 3 SEs and no children prints "root (3 SEs)"; when children
		// exist, their own descriptions are appended as a list.
		StringBuffer sb = new StringBuffer(32);
		sb.append(isRoot() ? "root" : id.getId()).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(getShareableEntities().size()).append(" SEs"); //$NON-NLS-1$
		if (!getSubContexts().isEmpty()) {
			sb.append(' ').append(getSubContexts());
		}
		sb.append(')');

		return sb.toString();
	}

	@Override
	public Collection<IShareableEntity> getShareableEntities() {
		return ses;
	}

	@Override
	public Collection<IInstallableUnit> getIUs() {
		return ius;
	}

	@Override
	public Collection<AgentContextState> getSubContexts() {
		// Callers get a read-only view; children are added only through addSubContext or
		// ensureSubContext.
		return Collections.unmodifiableCollection(subContexts.values());
	}

	void addSubContext(AgentContextState subContext) {
		// Replaces any existing child with the same identity.
		subContexts.put(subContext.getIdentity(), subContext);
	}

	@Override
	public void ensureSubContext(IIdentity childId) {
		// An existing child is kept; otherwise an empty child with this state as parent is added.
		if (!subContexts.containsKey(childId)) {
			subContexts.put(childId, new AgentContextState(childId, this));
		}
	}

	/**
	 * Returns the context name comprised of all ids from this context to its root.
	 */
	@Override
	public String getFullId() {
		// For a child b of a child a of the root, the result is "a/b"; direct children of the root
		// leave out the root marker.
		if (isRoot()) {
			return "<root>"; //$NON-NLS-1$
		}
		if (parent.isRoot()) {
			return id.getId();
		}
		return parent.getFullId() + '/' + id.getId();
	}

	@Override
	public IIdentity getIdentity() {
		return id;
	}

	@Override
	public IInstallationContext getInstallationContext() {
		return ic;
	}

	@Override
	public IContextState getParent() {
		return parent;
	}

	/**
	 * Checks if this is the root of the contexts tree.
	 */
	@Override
	public boolean isRoot() {
		if (parent == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasToleranceError() {
		return hasToleranceError;
	}

	/**
	 * Used for on-demand sub contexts: they have no installation context, no tolerance error, and
	 * empty SE, IU and selection collections.
	 */
	private AgentContextState(IIdentity id, IContextState parent) {
		this(id, parent, null, false, Collections.<IShareableEntity> emptyList(),
				Collections.<IInstallableUnit> emptyList(), MapSet.<IShareableEntity, IContentSelector> empty());
	}

	/**
	 * Stores the lists and selection map as given, without copying, so getShareableEntities and
	 * getIUs return these same objects.
	 */
	private AgentContextState(IIdentity id, IContextState parent, IInstallationContext ic, boolean hasToleranceError,
			List<IShareableEntity> ses, List<IInstallableUnit> ius, MapSet<IShareableEntity, IContentSelector> selections) {
		this.id = id;
		this.parent = parent;
		this.ic = ic;
		this.hasToleranceError = hasToleranceError;
		this.ses = ses;
		this.ius = ius;
		this.selections = selections;
	}

	// BEGIN UNSUPPORTED OPERATIONS

	@Override
	public List<IInstallableUnit> getIUs(IShareableItem si) {
		// Queries in this section throw UnsupportedOperationException here; create reads that data
		// from the original state instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<IShareableEntity> getParentSEs() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<IContentSelector> getSelected(IShareableEntity se) {
		// The one working query in this section; it reads the selections gathered by create.
		return selections.get(se);
	}

	public Map<IIdentity, VersionRange> getTolerances(IShareableEntity se) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkRSEs(Map<IIdentity, Version> selectedSEs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MapSet<IIdentity, ISuFragment> getSuFragments() {
		throw new UnsupportedOperationException();
	}

	public List<IInstallableUnit> getSelectedIUs(IShareableUnit su, ISuFragment fragment) {
		throw new UnsupportedOperationException();
	}

	public MapList<ISuFragment, IShareableUnit> getFragmentMap() {
		throw new UnsupportedOperationException();
	}

	// END UNSUPPORTED OPERATIONS
}
