package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Expands a shareable entity with some of its selectors selected into the shareable entities it
 * includes, each with its selected selectors, and (when asked) the installable units of the
 * shareable units among them whose expressions hold.
 * <p>
 * Subclasses that install or uninstall hook in: an included entity may be replaced by an installed
 * one (chooseInstalledOrIncluded, recordUse), an entity that requires installation contexts is
 * placed in each of them (canProcess, getRequiredInstallationContexts, pushInstallationContext,
 * popInstallationContext), and required entities are selected on request
 * (selectReqdShareableEntities).
 */
public class SelectorExpander {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	protected static final Logger log = Logger.getLogger(SelectorExpander.class);

	private static final int ERROR_CODE_UNEXPECTED = 1;
	private static final int ERROR_CODE_UNRESOLVED_ISE = 2;
	private static final int ERROR_CODE_UNDEFINED_SELECTOR = 3;
	private static final int ERROR_CODE_NOT_IN_TOLERANCE = 4;
	private static final int ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT = 5;

	/**
	 * An expanded entity with the selectors selected in it.
	 */
	public static class ShareableEntityAndSelection {
		private final IShareableEntity se;
		private final Set selection;

		public ShareableEntityAndSelection(IShareableEntity se) {
			this(se, new LinkedHashSet());
		}

		public ShareableEntityAndSelection(IShareableEntity se, Set selection) {
			this.se = se;
			this.selection = selection;
		}

		public IShareableEntity getSE() {
			return se;
		}

		public Set getSelection() {
			return selection;
		}

		public String toString() {
			return se + " " + selection; //$NON-NLS-1$
		}
	}

	/**
	 * The expanded entities, each with its selected selectors, in expansion order.
	 */
	public static class ShareableEntityMap {
		private final Map entries = new LinkedHashMap();

		/**
		 * @return the selected selectors of the entity, or null when it is not in the map
		 */
		public Set get(IShareableEntity se) {
			ShareableEntityAndSelection entry = (ShareableEntityAndSelection) entries.get(se);
			return entry == null ? null : entry.getSelection();
		}

		/**
		 * @return the selection the entity had before, or null
		 */
		public Set put(IShareableEntity se, Set selection) {
			ShareableEntityAndSelection prev = (ShareableEntityAndSelection) entries.put(se, new ShareableEntityAndSelection(se,
					selection));
			return prev == null ? null : prev.getSelection();
		}

		public boolean contains(IShareableEntity se) {
			return entries.containsKey(se);
		}

		public boolean contains(IIdentity id) {
			return getOne(id) != null;
		}

		/**
		 * @return the entries of all versions of the entity id, in expansion order
		 */
		public Collection getAll(IIdentity id) {
			List result = new ArrayList(1);
			for (Iterator it = entries.values().iterator(); it.hasNext();) {
				ShareableEntityAndSelection entry = (ShareableEntityAndSelection) it.next();
				if (entry.getSE().getIdentity().equals(id))
					result.add(entry);
			}
			return result;
		}

		/**
		 * @return the first entry of the entity id, or null
		 */
		public ShareableEntityAndSelection getOne(IIdentity id) {
			Collection all = getAll(id);
			return all.isEmpty() ? null : (ShareableEntityAndSelection) all.iterator().next();
		}

		/**
		 * @return the ShareableEntityAndSelection entries
		 */
		public Collection getValues() {
			return entries.values();
		}

		/**
		 * @return the required shareable entities of the selected selectors of all entries
		 */
		public Collection getRequiredShareableEntities() {
			Set rses = new LinkedHashSet();
			for (Iterator it = entries.values().iterator(); it.hasNext();) {
				ShareableEntityAndSelection entry = (ShareableEntityAndSelection) it.next();
				for (Iterator sit = entry.getSelection().iterator(); sit.hasNext();)
					rses.addAll(((IContentSelector) sit.next()).getRequiredShareableEntities());
			}
			return rses;
		}

		/**
		 * Removes the entities of the other map from this one.
		 * 
		 * @return the entities removed
		 */
		public List remove(ShareableEntityMap other) {
			List removed = new ArrayList();
			for (Iterator it = other.entries.keySet().iterator(); it.hasNext();) {
				Object se = it.next();
				if (entries.remove(se) != null)
					removed.add(se);
			}
			return removed;
		}

		public int size() {
			return entries.size();
		}

		public void clear() {
			entries.clear();
		}

		public String toString() {
			return entries.values().toString();
		}
	}

	private IShareableEntity rootEntity;
	private final Set rootSelectors;
	private boolean installing = true;
	private boolean expandingShareableUnits = true;
	private final ShareableEntityMap entities = new ShareableEntityMap();
	private final List ius = new ArrayList();
	private TwoTierMap iusById;
	private MultiStatus expansionStatus = newExpansionStatus();
	private SelectorContext context;
	private IProgressMonitor monitor = new NullProgressMonitor();
	private IShareableEntity currentEntity;

	public SelectorExpander(IShareableEntity rootEntity, Set rootSelectors) {
		this.rootEntity = rootEntity;
		this.rootSelectors = rootSelectors;
	}

	private static MultiStatus newExpansionStatus() {
		return new MultiStatus(PLUGIN_ID, 0, NLS.SelectorExpander_Expanding_features, null);
	}

	/**
	 * @param expanding whether the installable units of shareable units are collected
	 */
	public void setExpandingShareableUnits(boolean expanding) {
		this.expandingShareableUnits = expanding;
	}

	public boolean isInstalling() {
		return installing;
	}

	protected void setInstalling(boolean installing) {
		this.installing = installing;
	}

	protected IShareableEntity getRootShareableEntity() {
		return rootEntity;
	}

	protected void setRootShareableEntity(IShareableEntity rootEntity) {
		this.rootEntity = rootEntity;
	}

	protected Set getRootSelectors() {
		return rootSelectors;
	}

	/**
	 * Expands the root entity with its root selectors selected, in a context of these alone.
	 */
	public IStatus expand(IProgressMonitor progressMonitor) {
		return expand(new SelectorContext(rootEntity, rootSelectors), progressMonitor);
	}

	/**
	 * Expands the root entity with its root selectors selected in the context.
	 * 
	 * @return OK, or the problems met (unresolved entities, undefined selectors)
	 */
	public IStatus expand(SelectorContext selectorContext, IProgressMonitor progressMonitor) {
		this.context = selectorContext;
		this.monitor = progressMonitor == null ? new NullProgressMonitor() : progressMonitor;
		this.expansionStatus = newExpansionStatus();
		entities.clear();
		ius.clear();
		iusById = new TwoTierMap(16, getPolicyForTwoTierMap());
		for (Iterator it = rootSelectors.iterator(); it.hasNext();)
			context.select(rootEntity, (IContentSelector) it.next());
		try {
			expandEntity(rootEntity);
		} catch (RuntimeException e) {
			reportUnexpected(e);
		}
		return getExpansionStatus();
	}

	/**
	 * @return the second tier capacity of the map of installable units by id and version
	 */
	protected int getPolicyForTwoTierMap() {
		return 4;
	}

	private void expandEntity(IShareableEntity se) {
		if (monitor.isCanceled()) {
			addExpansionStatus(Status.CANCEL_STATUS);
			return;
		}
		IShareableEntity containing = currentEntity;
		setCurrentEntity(se);
		try {
			doExpand(se, context, monitor);
		} finally {
			setCurrentEntity(containing);
		}
	}

	/**
	 * Expands the entity being expanded: records the required entities of its selected selectors,
	 * then places it in each installation context it requires, or in the current one when it
	 * requires none.
	 */
	protected void doExpand(IShareableEntity se, SelectorContext selectorContext, IProgressMonitor progressMonitor) {
		Set selected = getSelectedSelectors(se, selectorContext);
		for (Iterator it = selected.iterator(); it.hasNext();) {
			for (Iterator rit = ((IContentSelector) it.next()).getRequiredShareableEntities().iterator(); rit.hasNext();) {
				IRequiredShareableEntity rse = (IRequiredShareableEntity) rit.next();
				if (canProcess(rse))
					recordResolution(rse, selectReqdShareableEntity(rse));
			}
		}
		Collection contexts = getRequiredInstallationContexts(se);
		if (contexts.isEmpty()) {
			place(se, selected);
			return;
		}
		for (Iterator it = new ArrayList(contexts).iterator(); it.hasNext();) {
			IRequiredShareableEntity rse = (IRequiredShareableEntity) it.next();
			if (pushInstallationContext(rse)) {
				try {
					place(se, selected);
				} finally {
					popInstallationContext();
				}
			} else {
				reportUnresolvedInstallationContext(rse);
			}
		}
	}

	/**
	 * Selects the selectors that the selected selectors of the entity select, and records the
	 * entity with its selection in the current context, without going further.
	 */
	protected void selectDependentSelectors(IShareableEntity se, SelectorContext selectorContext, IProgressMonitor progressMonitor) {
		record(se, getSelectedSelectors(se, selectorContext));
	}

	/**
	 * Puts the entity with its selection in the map of the current context, or adds to the
	 * selection of a known entity.
	 * 
	 * @return false when the entity was refused or its selection did not grow
	 */
	private boolean record(IShareableEntity se, Set selected) {
		Set known = getShareableEntitySelection(se);
		if (known == null)
			return putShareableEntity(se, new LinkedHashSet(selected));
		return known.addAll(selected);
	}

	/**
	 * Records the entity, and when it is new or its selection grew, takes the units of a
	 * shareable unit or the includes of an assembly.
	 */
	private void place(IShareableEntity se, Set selected) {
		if (!record(se, selected))
			return;
		if (se instanceof IShareableUnit) {
			if (expandingShareableUnits) {
				for (Iterator it = ((IShareableUnit) se).getInstallableUnits().iterator(); it.hasNext();) {
					IInstallableUnit iu = (IInstallableUnit) it.next();
					if (iu.getExpression() == null || context.isSelected(se, iu.getExpression())) {
						try {
							putInstallableUnitThrows(iu);
						} catch (Exception e) {
							// reported where it was thrown
						}
					}
				}
			}
		} else if (se instanceof IAssembly) {
			for (Iterator it = se.getChildren().iterator(); it.hasNext();) {
				Object child = it.next();
				if (child instanceof IIncludedShareableEntity)
					include(se, (IIncludedShareableEntity) child);
			}
		}
	}

	private void include(IShareableEntity parent, IIncludedShareableEntity ise) {
		List selected = new ArrayList();
		for (Iterator it = ise.getIncludedShareableEntitySelectors().iterator(); it.hasNext();) {
			IncludedShareableEntitySelector incSel = (IncludedShareableEntitySelector) it.next();
			if (context.isSelected(parent, incSel.getExpression()))
				selected.add(incSel);
		}
		if (selected.isEmpty())
			return;
		IShareableEntity includedSE = findShareableEntity(ise, monitor);
		IShareableEntity installedSE = getInstalledShareableEntity(ise.getIdentity());
		IShareableEntity chosen = chooseInstalledOrIncluded(installedSE, includedSE, ise);
		if (ise instanceof IncludedShareableEntity) {
			if (!isValid(chosen, parent, (IncludedShareableEntity) ise))
				return;
		} else if (chosen == null) {
			reportUnresolvedInclude(ise);
		}
		if (chosen == null)
			return;
		recordUse(chosen, installedSE, includedSE);
		for (Iterator it = selected.iterator(); it.hasNext();)
			select(chosen, ((IncludedShareableEntitySelector) it.next()).getSelectorId());
		expandEntity(chosen);
	}

	private void reportUnresolvedInclude(IIncludedShareableEntity ise) {
		addError(ERROR_CODE_UNRESOLVED_ISE, NLS.SelectorExpander_Unresolved_included_component, new Object[] {
				getContainingEntityInfo(), ise.getIdentity(), ise.getTolerance() });
	}

	/**
	 * Selects the selector of the id in the entity, or reports it undefined.
	 */
	private void select(IShareableEntity se, IIdentity selectorId) {
		IContentSelector selector = se.getSelector(selectorId, false);
		if (selector == null) {
			addError(ERROR_CODE_UNDEFINED_SELECTOR, NLS.bind(NLS.SelectorExpander_Undefined_selector, selectorId, se.getIdentity()));
		} else {
			context.select(se, selector);
		}
	}

	/**
	 * @return the selectors of the entity that are selected in the context, with the selectors
	 *         they select internally (which this selects in the context too)
	 */
	public static Set getSelectedSelectors(IShareableEntity se, SelectorContext context) {
		Set selected = new LinkedHashSet();
		boolean grown = true;
		while (grown) {
			grown = false;
			for (Iterator it = se.getSelectors().iterator(); it.hasNext();) {
				IContentSelector selector = (IContentSelector) it.next();
				if (!selected.contains(selector) && context.isSelected(se, selector)) {
					selected.add(selector);
					for (Iterator iit = selector.getInternalSelections().iterator(); iit.hasNext();)
						context.select(se, (IContentSelector) iit.next());
					grown = true;
				}
			}
		}
		return selected;
	}

	/**
	 * Selects, for each required entity that can be processed now, an entity that meets it.
	 */
	protected void selectReqdShareableEntities(SelectorContext selectorContext, Set rses, IProgressMonitor progressMonitor) {
		if (selectorContext != null)
			this.context = selectorContext;
		if (progressMonitor != null)
			this.monitor = progressMonitor;
		for (Iterator it = rses.iterator(); it.hasNext();) {
			IRequiredShareableEntity rse = (IRequiredShareableEntity) it.next();
			if (canProcess(rse))
				recordResolution(rse, selectReqdShareableEntity(rse));
		}
	}

	/**
	 * Meets the requirement with an expanded entity in tolerance, else an installed one, else
	 * (when installing) one found by findShareableEntity; the required selectors are selected and
	 * expanded in it unless it is installed with all of them.
	 * 
	 * @return the entity that meets the requirement, or null
	 */
	private IShareableEntity selectReqdShareableEntity(IRequiredShareableEntity rse) {
		IIdentity id = rse.getShareableId();
		VersionRange tolerance = rse.getTolerance();
		for (Iterator it = getAllShareableEntities(id).iterator(); it.hasNext();) {
			IShareableEntity se = ((ShareableEntityAndSelection) it.next()).getSE();
			if (isInTolerance(se, tolerance)) {
				selectRequired(se, rse);
				return se;
			}
		}
		IShareableEntity installed = getInstalledShareableEntity(id);
		if (installed != null && isInTolerance(installed, tolerance)) {
			for (Iterator it = rse.getSelectorIds().iterator(); it.hasNext();) {
				if (!isInstalled(installed, (IIdentity) it.next())) {
					selectRequired(installed, rse);
					break;
				}
			}
			return installed;
		}
		if (!isInstalling())
			return null;
		IShareableEntity se = findShareableEntity(id, tolerance, monitor);
		if (se != null)
			selectRequired(se, rse);
		return se;
	}

	private void selectRequired(IShareableEntity se, IRequiredShareableEntity rse) {
		for (Iterator it = rse.getSelectorIds().iterator(); it.hasNext();)
			select(se, (IIdentity) it.next());
		expandEntity(se);
	}

	private static boolean isInTolerance(IShareableEntity se, VersionRange tolerance) {
		return tolerance == null || tolerance.isIncluded(se.getVersion());
	}

	/**
	 * @return whether the required entity is met now; by default required entities are left to
	 *         the caller
	 */
	protected boolean canProcess(IRequiredShareableEntity rse) {
		return false;
	}

	/**
	 * Called with the entity that met the required entity, or null.
	 */
	protected void recordResolution(IRequiredShareableEntity rse, IShareableEntity resolvedSE) {
		// override to record
	}

	/**
	 * @return the required entities whose installation contexts the entity is placed in; by
	 *         default none, so it is placed in the current context
	 */
	protected Collection getRequiredInstallationContexts(IShareableEntity se) {
		return Collections.EMPTY_SET;
	}

	/**
	 * Makes the installation context of the required entity the current one.
	 * 
	 * @return false when it cannot be had
	 */
	protected boolean pushInstallationContext(IRequiredShareableEntity rse) {
		return false;
	}

	/**
	 * Goes back to the context that was current before the last push.
	 */
	protected void popInstallationContext() {
		// no contexts by default
	}

	protected void reportUnresolvedInstallationContext(IRequiredShareableEntity rse) {
		addError(ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT, NLS.SelectorExpander_Unresolved_install_context, new Object[] {
				getContainingEntityInfo(), rse.getShareableId(), rse.getTolerance() });
	}

	/**
	 * @return the entity to expand for an include: by default the included one, else the installed
	 *         one
	 */
	protected IShareableEntity chooseInstalledOrIncluded(IShareableEntity installedSE, IShareableEntity includedSE,
			IIncludedShareableEntity ise) {
		return includedSE != null ? includedSE : installedSE;
	}

	/**
	 * Called with the entity chosen for an include, and the installed and included ones it was
	 * chosen from.
	 */
	protected void recordUse(IShareableEntity chosenSE, IShareableEntity installedSE, IShareableEntity includedSE) {
		// override to record
	}

	/**
	 * @return whether the child may be expanded for the include; by default when it was found and
	 *         its version is in the tolerance of the include, else an error is reported
	 */
	protected boolean isValid(IShareableEntity child, IShareableEntity parent, IncludedShareableEntity ise) {
		if (child == null) {
			reportUnresolvedInclude(ise);
			return false;
		}
		if (isInTolerance(child, ise.getTolerance()))
			return true;
		addError(ERROR_CODE_NOT_IN_TOLERANCE, NLS.SelectorExpander_Not_in_tolerance, new Object[] { getContainingEntityInfo(),
				child.getIdentity(), child.getVersion(), ise.getTolerance() });
		return false;
	}

	/**
	 * @return the installed entity of the id; none by default
	 */
	protected IShareableEntity getInstalledShareableEntity(IIdentity id) {
		return null;
	}

	/**
	 * @return whether the entity is installed with the selector; false by default
	 */
	protected boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
		return false;
	}

	/**
	 * @return the entity the included entity stands for; by default the one it was resolved to
	 */
	protected IShareableEntity findShareableEntity(IIncludedShareableEntity ise, IProgressMonitor progressMonitor) {
		return ise.getShareableEntity();
	}

	/**
	 * @return an entity of the id in tolerance to meet a requirement; none by default
	 */
	protected IShareableEntity findShareableEntity(IIdentity id, VersionRange tolerance, IProgressMonitor progressMonitor) {
		return null;
	}

	/**
	 * Puts a new entity with its selection in the map of the current context.
	 * 
	 * @return false when the entity is refused
	 */
	protected boolean putShareableEntity(IShareableEntity se, Set selection) {
		getShareableEntityMap().put(se, selection);
		return true;
	}

	/**
	 * Adds the unit unless one of its qualified id and version is there.
	 * 
	 * @return whether it was added
	 */
	protected boolean putInstallableUnitThrows(IInstallableUnit iu) throws Exception {
		if (iusById.get(iu.getQualifiedId(), iu.getVersion()) != null)
			return false;
		iusById.put(iu.getQualifiedId(), iu.getVersion(), iu);
		ius.add(iu);
		return true;
	}

	/**
	 * @return the units of the qualified id, all versions
	 */
	protected Collection getInstallableUnits(IIdentity iuId) {
		return iusById == null ? Collections.EMPTY_LIST : iusById.getAll(iuId);
	}

	/**
	 * @return the ShareableEntityAndSelection entries of all versions of the entity id
	 */
	protected Collection getAllShareableEntities(IIdentity seId) {
		return getShareableEntityMap().getAll(seId);
	}

	/**
	 * @return the first expanded entity of the id, or null
	 */
	protected IShareableEntity getShareableEntity(IIdentity id) {
		ShareableEntityAndSelection entry = getShareableEntityMap().getOne(id);
		return entry == null ? null : entry.getSE();
	}

	protected boolean hasShareableEntity(IShareableEntity se) {
		return getShareableEntityMap().contains(se);
	}

	/**
	 * @return the selectors selected in the expanded entity, or null when it is not expanded
	 */
	protected Set getShareableEntitySelection(IShareableEntity se) {
		return getShareableEntityMap().get(se);
	}

	/**
	 * Makes the entity the one the reported problems are about.
	 */
	protected void setCurrentEntity(IShareableEntity se) {
		this.currentEntity = se;
	}

	/**
	 * @return the entity being expanded, as reported in problems; empty when none
	 */
	protected String getContainingEntityInfo() {
		return currentEntity == null ? "" : getEntityInfo(currentEntity); //$NON-NLS-1$
	}

	protected String getEntityInfo(IShareableEntity se) {
		return se.getIdentity() + " " + se.getVersion(); //$NON-NLS-1$
	}

	/**
	 * Adds an error of the code, its message bound to the arguments, to the expansion status.
	 */
	protected IStatus addError(int code, String message, Object[] args) {
		return addError(code, org.eclipse.osgi.util.NLS.bind(message, args));
	}

	protected IStatus addError(int code, String message) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, code, message, null);
		addExpansionStatus(status);
		return status;
	}

	/**
	 * Logs the throwable and adds an error about the entity being expanded.
	 */
	protected void reportUnexpected(Throwable e) {
		log.error(e);
		addExpansionStatus(new Status(IStatus.ERROR, PLUGIN_ID, ERROR_CODE_UNEXPECTED, NLS.bind(
				NLS.SelectorExpander_Exception_while_processing_component, getContainingEntityInfo()), e));
	}

	protected void addExpansionStatus(IStatus status) {
		if (!status.isOK())
			expansionStatus.add(status);
	}

	/**
	 * @return OK, or the problems met so far
	 */
	public IStatus getExpansionStatus() {
		return expansionStatus.isOK() ? Status.OK_STATUS : (IStatus) expansionStatus;
	}

	public Collection getShareableEntitiesAndSelection() {
		return getShareableEntityMap().getValues();
	}

	public ShareableEntityMap getShareableEntityMap() {
		return entities;
	}

	public int getIUCount() {
		return ius.size();
	}

	public IInstallableUnit[] getIUs() {
		return (IInstallableUnit[]) ius.toArray(new IInstallableUnit[ius.size()]);
	}
}
