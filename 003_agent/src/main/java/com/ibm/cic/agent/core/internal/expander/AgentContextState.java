/*
 * Builds a filtered copy of an expanded context state that keeps only the shareable entities,
 * fragments and installable units matching the versions chosen by a depsolve. create walks the
 * original state's own and parent entities, then its fragments, and gathers the kept entities,
 * their units and content selections into lists handed to the new instance. Each instance also
 * keeps a tree of child states, keyed by identity in insertion order, that callers grow through
 * addSubContext or ensureSubContext. A state built here can't be the original of another create,
 * because checkRSEs, getSuFragments, getParentSEs and getIUs(IShareableItem) throw
 * UnsupportedOperationException.
 */
package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.common.core.internal.Messages;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

class AgentContextState implements IContextState {
	/**
	 * Returns a subset of the given state that is equal to the target depsolve
	 * results, that is, every SE/SU in the result has the version specified in
	 * the map.
	 */
	static AgentContextState create(IContextState original, Map<IIdentity, Version> selected) throws CoreException {
		// The original validates the selected versions first, so any error is reported before
		// filtering starts.
		original.checkRSEs(selected);
		Collection<IShareableEntity> candidateSEs = original.getShareableEntities();
		List<IShareableEntity> ses = new ArrayList<IShareableEntity>(candidateSEs.size());
		// Sized at twice the candidate count as a starting estimate; the list grows as needed.
		List<IInstallableUnit> ius = new ArrayList<IInstallableUnit>(2 * candidateSEs.size());
		MapSet<IShareableEntity, IContentSelector> selections = MapSet.newLinkedHash();
		// copy any RSEs from the parent context
		for (IShareableEntity se : Util.join(candidateSEs, original.getParentSEs())) {
			// An entity whose identity is absent from the map gets null here, so it is dropped.
			// For example, with A mapped to 1.0, A at 2.0 is left out and A at 1.0 is kept.
			if (se.getVersion().equals(selected.get(se.getIdentity()))) {
				ses.add(se);
				ius.addAll(original.getIUs(se));
				selections.addAll(se, original.getSelected(se));
			}
		}
		MapSet<IIdentity, ISuFragment> candidateFragments = original.getSuFragments();
		for (IIdentity id : candidateFragments.keySet()) {
			// Version is null when the depsolve picked no version of this fragment identity;
			// findByVersion then returns null and the strictness check runs instead.
			Version version = selected.get(id);
			Set<ISuFragment> fragments = candidateFragments.get(id);
			ISuFragment fragment = findByVersion(version, fragments);
			if (fragment != null) {
				ius.addAll(original.getIUs(fragment));
			} else {
				// No fragment of this identity matches the selection, so it is left out unless a
				// strict one would have been required by its selected target.
				checkFragmentStrictness(selected, fragments);
			}
		}
		return new AgentContextState(original.getIdentity(), original.getParent(), original.getInstallationContext(),
				original.hasToleranceError(), ses, ius, selections);
	}

	/**
	 * Returns the first fragment whose version equals the given one, or null when none does or the
	 * version is null.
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
	 * Throws status 208 when a strict fragment's target was selected below the minimum of the
	 * fragment's target tolerance. With a tolerance minimum of 2.0 and the target selected at 1.5,
	 * compareTo gives a positive value and it throws. Only the minimum is compared, and a target
	 * with no selected version is skipped.
	 */
	private static void checkFragmentStrictness(Map<IIdentity, Version> selected, Set<ISuFragment> fragments)
			throws CoreException {
		for (ISuFragment f : fragments) {
			if (!f.isStrict()) {
				continue;
			}
			Version suVersion = selected.get(f.getTargetId());
			if (suVersion != null) {
				if (f.getTargetTolerance().getMinimum().compareTo(suVersion) > 0) {
					throw new CoreException(Statuses.ERROR.get(208, Messages.ContextState_Strict_Fragment_Does_Not_Apply,
							new Object[] { f.getIdentity(), f.getVersion(), f.getTargetId(), suVersion}));
				}
			}
		}
	}

	private final IIdentity id;

	private final IContextState parent;

	private final IInstallationContext ic;

	private final boolean hasToleranceError;

	/**
	 * Keyed by identity, so adding a second child with the same identity replaces the first while
	 * keeping its place in the order.
	 */
	private final Map<IIdentity, AgentContextState> subContexts = new LinkedHashMap<IIdentity, AgentContextState>(2);

	private final List<IShareableEntity> ses;

	private final List<IInstallableUnit> ius;

	private final MapSet<IShareableEntity, IContentSelector> selections;

	/**
	 * Creates an empty child with no installation context, no entities, no units and no
	 * selections, used as a placeholder in the tree.
	 */
	private AgentContextState(IIdentity id, IContextState parent) {
		this(id, parent, null, false, Collections.<IShareableEntity>emptyList(), Collections.<IInstallableUnit>emptyList(), MapSet.<IShareableEntity, IContentSelector>empty());
	}

	private AgentContextState(IIdentity id, IContextState parent, IInstallationContext ic, boolean hasToleranceError,
			List<IShareableEntity> ses, List<IInstallableUnit> ius,
			MapSet<IShareableEntity, IContentSelector> selections) {
		this.id = id;
		this.parent = parent;
		this.ic = ic;
		this.hasToleranceError = hasToleranceError;
		this.ses = ses;
		this.ius = ius;
		this.selections = selections;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(32);
		// Produces text such as "root (3 SEs [a (1 SEs)])", where the bracketed part appears only
		// when there are children.
		sb.append(isRoot() ? "root" : id.getId()).append(" (");
		sb.append(getShareableEntities().size()).append(" SEs");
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
		return Collections.unmodifiableCollection(subContexts.values());
	}

	void addSubContext(AgentContextState subContext) {
		subContexts.put(subContext.getIdentity(), subContext);
	}

	@Override
	public void ensureSubContext(IIdentity childId) {
		if (!subContexts.containsKey(childId)) {
			// Adds an empty placeholder only when no child with this identity exists yet, so an
			// existing child and its contents are kept.
			subContexts.put(childId, new AgentContextState(childId, this));
		}
	}

	@Override
	public String getFullId() {
		// For a child "a" of the root this returns "a", and for its child "b" it returns "a/b",
		// built by walking up through parents.
		if (isRoot()) {
			return "<root>";
		}
		if (parent.isRoot()) {
			return id.getId();
		}
		return new StringBuilder(String.valueOf(parent.getFullId())).append('/').append(id.getId()).toString();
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

	@Override
	public List<IInstallableUnit> getIUs(IShareableItem si) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<IShareableEntity> getParentSEs() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<IContentSelector> getSelected(IShareableEntity se) {
		// Looks up the content selections copied for this entity in create.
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

}
