package com.ibm.cic.common.core.model.expander;

import org.eclipse.core.runtime.NullProgressMonitor;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Expands offerings (through their selected features), fixes and shareable entities into the
 * shareable entities and installable units they select. Starting from the selected selectors of
 * each assembly, an included entity is taken with the selectors its included selectors select,
 * and a shareable unit's installable units are taken when their expressions hold. Entities that
 * require an installation context go into the nested context of that installation context.
 */
public class SelectorExpander {

	static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	private final Map<IOffering, Collection<IFeature>> offerings = new LinkedHashMap<IOffering, Collection<IFeature>>();
	private final Set<IFix> fixes = new LinkedHashSet<IFix>();
	private final Map<IShareableEntity, Set<IContentSelector>> entities = new LinkedHashMap<IShareableEntity, Set<IContentSelector>>();

	private ContextState root;
	private MultiStatus status;
	private SelectorContext context;
	/** The context each entity has been expanded in. */
	private Map<IShareableEntity, ContextState> placed;

	/**
	 * @param features the selected features, or null for the features selected by default
	 */
	public void addOffering(IOffering offering, Collection<IFeature> features) {
		offerings.put(offering, features);
	}

	public void addFix(IFix fix) {
		fixes.add(fix);
	}

	/**
	 * Expands the entity with the given selectors selected.
	 */
	public void addShareableEntity(IShareableEntity se, Set<IContentSelector> selectors) {
		entities.put(se, selectors);
	}

	public Map<IOffering, Collection<IFeature>> getOfferings() {
		return offerings;
	}

	public Set<IFix> getFixes() {
		return fixes;
	}

	/**
	 * The context the selection expressions are evaluated in; subclasses give the profile's.
	 */
	protected SelectorContext createSelectorContext() {
		return new SelectorContext(new LinkedProperties(), true);
	}

	public IStatus expand(IProgressMonitor monitor) {
		root = new ContextState(null, null);
		status = new MultiStatus(PLUGIN_ID, 0, NLS.SelectorExpander_Expanding_features, null);
		context = createSelectorContext();
		placed = new HashMap<IShareableEntity, ContextState>();
		for (Iterator<Map.Entry<IOffering, Collection<IFeature>>> it = offerings.entrySet().iterator(); it.hasNext();) {
			Map.Entry<IOffering, Collection<IFeature>> entry = it.next();
			IOffering offering = entry.getKey();
			resolve(offering);
			Collection<IFeature> features = entry.getValue();
			IFeature[] selected = features == null ? OfferingUtil.getDefaultFeatures(offering) : features
					.toArray(new IFeature[features.size()]);
			expandOfferingOrFix(offering, OfferingUtil.getDirectSelectors(offering, selected));
		}
		for (Iterator<IFix> it = fixes.iterator(); it.hasNext();) {
			IFix fix = it.next();
			resolve(fix);
			expandOfferingOrFix(fix, fix.getAssembly() == null ? Collections.EMPTY_SET : fix.getAssembly().getSelectors());
		}
		for (Iterator<Map.Entry<IShareableEntity, Set<IContentSelector>>> it = entities.entrySet().iterator(); it.hasNext();) {
			Map.Entry<IShareableEntity, Set<IContentSelector>> entry = it.next();
			select(entry.getKey(), entry.getValue());
			expand(entry.getKey(), root);
		}
		checkRSEs();
		return status.isOK() ? Status.OK_STATUS : (IStatus) status;
	}

	/**
	 * A package not yet resolved is resolved against its repository, before the selectors of its
	 * features or its assembly are read.
	 */
	private static void resolve(IOfferingOrFix oof) {
		if (oof.getAssembly() == null && oof.getRepository() != null)
			RepositoryUtils.resolve(oof, new NullProgressMonitor());
	}

	private void expandOfferingOrFix(IOfferingOrFix oof, Set selectors) {
		IAssembly assembly = oof.getAssembly();
		if (assembly == null) {
			status.add(error(NLS.bind(NLS.CICParser_cannot_find_assembly_of, oof.getIdentity(), oof.getAssemblyId(), oof
					.getAssemblyVersion())));
		} else {
			select(assembly, selectors);
			expand(assembly, root);
		}
		addSelectedIUs(oof, assembly, root);
	}

	private void select(IShareableEntity se, Set selectors) {
		for (Iterator it = selectors.iterator(); it.hasNext();)
			context.select(se, (IContentSelector) it.next());
	}

	/**
	 * Records the entity with its selected selectors, then its units or included entities.
	 */
	private void expand(IShareableEntity se, ContextState state) {
		Set selected = com.ibm.cic.common.core.model.utils.SelectorExpander.getSelectedSelectors(se, context);
		state = placeFor(se, selected, state);
		boolean isNew = state.addShareableEntity(se);
		for (Iterator it = selected.iterator(); it.hasNext();)
			state.select(se, (IContentSelector) it.next());
		if (se instanceof IShareableUnit) {
			addSelectedIUs((IShareableUnit) se, se, state);
		}
		if (!(se instanceof IAssembly))
			return;
		for (Iterator it = se.getChildren().iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof IIncludedShareableEntity)
				include(se, (IIncludedShareableEntity) child, state, isNew);
		}
	}

	private void include(IShareableEntity parent, IIncludedShareableEntity ise, ContextState state, boolean isNew) {
		Set targetSelectors = new LinkedHashSet();
		for (Iterator it = ise.getIncludedShareableEntitySelectors().iterator(); it.hasNext();) {
			IncludedShareableEntitySelector incSel = (IncludedShareableEntitySelector) it.next();
			if (context.isSelected(parent, incSel.getExpression()))
				targetSelectors.add(incSel);
		}
		if (targetSelectors.isEmpty())
			return;
		IShareableEntity target = ise.getShareableEntity();
		if (target == null) {
			status.add(error(NLS.bind(NLS.SelectorExpander_Exception_while_processing_component, ise.getIdentity() + " " //$NON-NLS-1$
					+ ise.getVersion())));
			return;
		}
		if (ise.getTolerance() != null && !ise.getTolerance().isIncluded(target.getVersion())) {
			state.toleranceError = true;
			status.add(error(NLS.bind(NLS.SelectorExpander_Required_component_incompatible_with_included_component, ise.getIdentity()
					+ " " + ise.getTolerance(), target.getIdentity() + " " + target.getVersion()))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean changed = false;
		for (Iterator it = targetSelectors.iterator(); it.hasNext();) {
			IncludedShareableEntitySelector incSel = (IncludedShareableEntitySelector) it.next();
			IContentSelector selector = target.getSelector(incSel.getSelectorId(), false);
			if (selector == null) {
				status.add(error(NLS.bind(NLS.SelectorExpander_Undefined_selector, incSel.getSelectorId(), target.getIdentity())));
			} else if (!context.isSelected(target, selector) || !placed.containsKey(target)) {
				context.select(target, selector);
				changed = true;
			}
		}
		if (changed || isNew && !placed.containsKey(target))
			expand(target, state);
	}

	/**
	 * An entity whose selected selectors require an installation context is expanded in the
	 * nested context of that installation context.
	 */
	private ContextState placeFor(IShareableEntity se, Set selected, ContextState state) {
		ContextState known = placed.get(se);
		if (known != null)
			return known;
		for (Iterator it = selected.iterator(); it.hasNext();) {
			IContentSelector selector = (IContentSelector) it.next();
			for (Iterator rit = selector.getRequiredShareableEntities().iterator(); rit.hasNext();) {
				IRequiredShareableEntity rse = (IRequiredShareableEntity) rit.next();
				if (!rse.requiresInstallationContext())
					continue;
				ContextState child = state.getSubContext(rse.getShareableId());
				IShareableEntity ic = findPlaced(rse);
				if (ic instanceof IInstallationContext) {
					child.setInstallationContext((IInstallationContext) ic);
					child.addParentSE(ic);
				} else if (ic != null) {
					status.add(error(NLS.bind(NLS.SelectorExpander_RSE_to_Install_context_resolved_to_wrong_SE, rse.getShareableId(), ic
							.getIdentity())));
				}
				state = child;
			}
		}
		placed.put(se, state);
		return state;
	}

	private IShareableEntity findPlaced(IRequiredShareableEntity rse) {
		for (Iterator<IShareableEntity> it = placed.keySet().iterator(); it.hasNext();) {
			IShareableEntity se = it.next();
			if (se.getIdentity().equals(rse.getShareableId()) && (rse.getTolerance() == null || rse.getTolerance().isIncluded(se.getVersion())))
				return se;
		}
		return null;
	}

	/**
	 * Takes the container's units whose expressions hold for the entity's selection; a unit
	 * without an expression is always taken.
	 */
	private void addSelectedIUs(IInstallableUnitContainer container, IShareableEntity se, ContextState state) {
		if (!container.hasInstallableUnits())
			return;
		for (Iterator it = container.getInstallableUnits().iterator(); it.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) it.next();
			if (iu.getExpression() == null || se != null && context.isSelected(se, iu.getExpression()))
				state.addIU(container instanceof IShareableEntity ? (IShareableEntity) container : se, iu);
		}
	}

	/**
	 * Checks that each entity a selected selector requires is in the expansion within the
	 * tolerance of the requirement.
	 */
	protected void checkRSEs() {
		Map<com.ibm.cic.common.core.model.IIdentity, org.osgi.framework.Version> versions = new HashMap();
		for (Iterator<IShareableEntity> it = placed.keySet().iterator(); it.hasNext();) {
			IShareableEntity se = it.next();
			versions.put(se.getIdentity(), se.getVersion());
		}
		try {
			checkRSEs(root, versions);
		} catch (org.eclipse.core.runtime.CoreException e) {
			root.toleranceError = true;
			status.add(e.getStatus());
		}
	}

	private static void checkRSEs(ContextState state, Map versions) throws org.eclipse.core.runtime.CoreException {
		state.checkRSEs(versions);
		for (Iterator<ContextState> it = state.getSubContexts().iterator(); it.hasNext();)
			checkRSEs(it.next(), versions);
	}

	/**
	 * @return the root context of the last expansion, or null before one
	 */
	public IContextState getRootContext() {
		return root;
	}

	/**
	 * @return whether an included or required entity was found outside its tolerance
	 */
	public boolean hasToleranceError() {
		return root != null && hasToleranceError(root);
	}

	private static boolean hasToleranceError(ContextState state) {
		if (state.hasToleranceError())
			return true;
		for (Iterator<ContextState> it = state.getSubContexts().iterator(); it.hasNext();) {
			if (hasToleranceError(it.next()))
				return true;
		}
		return false;
	}

	/**
	 * @return the problems of the last expansion, OK when there were none
	 */
	public IStatus collectStatus() {
		return status == null || status.isOK() ? Status.OK_STATUS : (IStatus) status;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
