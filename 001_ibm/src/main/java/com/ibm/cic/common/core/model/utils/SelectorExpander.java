package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.internal.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Expands a shareable entity with some of its selectors selected into the shareable entities it
 * includes, each with its selected selectors, and (when asked) the installable units of the
 * shareable units among them whose expressions hold.
 */
public class SelectorExpander {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * An expanded entity with the selectors selected in it.
	 */
	public static class ShareableEntityAndSelection {
		private final IShareableEntity se;
		private final Set selection = new LinkedHashSet();

		public ShareableEntityAndSelection(IShareableEntity se) {
			this.se = se;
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
	 * The expanded entities, each with its ShareableEntityAndSelection, in expansion order.
	 */
	public static class ShareableEntityMap extends LinkedHashMap {
		private static final long serialVersionUID = 1L;

		public ShareableEntityAndSelection get(IShareableEntity se) {
			return (ShareableEntityAndSelection) super.get(se);
		}
	}

	private final IShareableEntity rootEntity;
	private final Set rootSelectors;
	private boolean expandingShareableUnits = true;
	private final ShareableEntityMap entities = new ShareableEntityMap();
	private final List ius = new ArrayList();
	private MultiStatus expansionStatus;
	private SelectorContext context;
	private IProgressMonitor monitor;

	public SelectorExpander(IShareableEntity rootEntity, Set rootSelectors) {
		this.rootEntity = rootEntity;
		this.rootSelectors = rootSelectors;
	}

	/**
	 * @param expanding whether the installable units of shareable units are collected
	 */
	public void setExpandingShareableUnits(boolean expanding) {
		this.expandingShareableUnits = expanding;
	}

	/**
	 * Expands the root entity with its root selectors selected in the context.
	 * 
	 * @return OK, or the problems met (unresolved entities, undefined selectors)
	 */
	public IStatus expand(SelectorContext selectorContext, IProgressMonitor progressMonitor) {
		this.context = selectorContext;
		this.monitor = progressMonitor == null ? new NullProgressMonitor() : progressMonitor;
		this.expansionStatus = new MultiStatus(PLUGIN_ID, 0, NLS.SelectorExpander_Expanding_features, null);
		entities.clear();
		ius.clear();
		for (Iterator it = rootSelectors.iterator(); it.hasNext();)
			context.select(rootEntity, (IContentSelector) it.next());
		expand(rootEntity);
		return expansionStatus.isOK() ? Status.OK_STATUS : (IStatus) expansionStatus;
	}

	private void expand(IShareableEntity se) {
		if (monitor.isCanceled())
			return;
		ShareableEntityAndSelection entry = entities.get(se);
		boolean isNew = entry == null;
		if (isNew) {
			entry = new ShareableEntityAndSelection(se);
			entities.put(se, entry);
		}
		entry.getSelection().addAll(getSelectedSelectors(se));
		if (se instanceof IShareableUnit) {
			if (expandingShareableUnits) {
				for (Iterator it = ((IShareableUnit) se).getInstallableUnits().iterator(); it.hasNext();) {
					IInstallableUnit iu = (IInstallableUnit) it.next();
					if (!ius.contains(iu) && (iu.getExpression() == null || context.isSelected(se, iu.getExpression())))
						ius.add(iu);
				}
			}
			return;
		}
		if (!(se instanceof IAssembly))
			return;
		for (Iterator it = se.getChildren().iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof IIncludedShareableEntity)
				include(se, (IIncludedShareableEntity) child);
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
		IShareableEntity target = findShareableEntity(ise, monitor);
		if (target == null) {
			expansionStatus.add(new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(NLS.SelectorExpander_Exception_while_processing_component,
					ise.getIdentity() + " " + ise.getVersion()))); //$NON-NLS-1$
			return;
		}
		boolean changed = !entities.containsKey(target);
		for (Iterator it = selected.iterator(); it.hasNext();) {
			IncludedShareableEntitySelector incSel = (IncludedShareableEntitySelector) it.next();
			IContentSelector selector = target.getSelector(incSel.getSelectorId(), false);
			if (selector == null) {
				expansionStatus.add(new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(NLS.SelectorExpander_Undefined_selector, incSel
						.getSelectorId(), target.getIdentity())));
			} else if (!context.isSelected(target, selector)) {
				context.select(target, selector);
				changed = true;
			}
		}
		if (changed)
			expand(target);
	}

	private Set getSelectedSelectors(IShareableEntity se) {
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
	 * @return the entity the included entity stands for; by default the one it was resolved to
	 */
	protected IShareableEntity findShareableEntity(IIncludedShareableEntity ise, IProgressMonitor progressMonitor) {
		return ise.getShareableEntity();
	}

	public Collection getShareableEntitiesAndSelection() {
		return entities.values();
	}

	public ShareableEntityMap getShareableEntityMap() {
		return entities;
	}

	public IInstallableUnit[] getIUs() {
		return (IInstallableUnit[]) ius.toArray(new IInstallableUnit[ius.size()]);
	}
}
