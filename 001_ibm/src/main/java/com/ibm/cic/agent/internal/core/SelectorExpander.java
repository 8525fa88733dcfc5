package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.ExtensionCategory;
import com.ibm.cic.agent.core.InstallationContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.InstallationContext;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.SelectorExpanderCheckDuplicates;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class SelectorExpander extends SelectorExpanderCheckDuplicates {
	private static final Logger rlog = Logger
			.getLoggerUsingDebug("com.ibm.cic.agent.core/debug/SelectorExpander/removeSharedUnits"); //$NON-NLS-1$

	/**
	 * State constants have ordinal values
	 */
	public static final byte STATE_NONE = (byte) 0;
	public static final byte STATE_EXPANDING = STATE_NONE + 1;
	public static final byte STATE_RESOLVING = STATE_NONE + 2;
	public static final byte STATE_ERROR = STATE_NONE + 3;
	public static final byte STATE_DONE = STATE_NONE + 4;

	/**
	 * Error codes of this class are numbered sequentially from 101.
	 */
	public static final int ERROR_CODE_SAME_ID_DIFF_VER = 101;

	public static final int ERROR_CODE_UNRESOLVED_RSE = ERROR_CODE_SAME_ID_DIFF_VER
			+ 1; // 102

	public static final int ERROR_CODE_REQD_SE_NOT_INSTALLED = ERROR_CODE_SAME_ID_DIFF_VER
			+ 2; // 103

	public static final int ERROR_CODE_INCOMPATIBLE_RSES = ERROR_CODE_SAME_ID_DIFF_VER
			+ 3; // 104

	public static final int ERROR_CODE_INCOMPATIBLE_ISES = ERROR_CODE_SAME_ID_DIFF_VER
			+ 4; // 105

	public static final int ERROR_CODE_INVALID_ISE = ERROR_CODE_SAME_ID_DIFF_VER
			+ 5; // 106

	public static final int ERROR_CODE_INSTALLED_INCOMPATIBLE_WITH_INCLUDED = ERROR_CODE_SAME_ID_DIFF_VER
			+ 6; // 107

	public static final int ERROR_CODE_COMPONENT_REQUIRES_ANOTHER_FEATURE = ERROR_CODE_SAME_ID_DIFF_VER
			+ 7; // 108

	public static final int ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT = ERROR_CODE_SAME_ID_DIFF_VER
			+ 8; // 109

	public static final int ERROR_CODE_CANNOT_UNINSTALL_WITH_EXTN_INSTALLED = ERROR_CODE_SAME_ID_DIFF_VER + 9; // 110


	public static Logger getLogger() {
		return log;
	}
	
	/** Profile being operated on */
	private Profile profile;	
	
	/** Installed profile (see InstallRegistry.ProfileInstallRegistry in agent internal core)*/
	private InstallRegistry.ProfileInstallRegistry installRegistry;
	
	/** The offering or fix being installed or uninstalled */
	private IOfferingOrFix offeringOrFix;

	/** For an offering, these are the selected features. Empty for a fix */
	private IFeature[] features;
	
	/** 
	 * Selector context used during expansion; set in SelectorExpander#setContext()
	 */
	private SelectorContext context; 

	/** Current state of the expander (one of the STATE_ constants) */
	private int state;

	private InstallationContextTree.ContextState contextState;

	private InstallationContextTree rootInstallationContext;

	private InstallationContextTree currInstallationContext;

	private InstallationContextTree prevInstallationContext;

	// A map of Shareable entities to the required shareable entities that need
	// to resolve in that context
	private Map se2rse4ics; 
	
	

	/**
	 * Constructor for a SelectorExpander that expands all features of an
	 * offering
	 * 
	 * @param profile
	 * @param offering
	 * @param isInstalling
	 */
	public SelectorExpander(Profile profile, IOffering offering,
			boolean isInstalling) {
		// Expanding an offering with no features given uses all of its features.
		this(profile, offering, OfferingUtil.getAllFeatures(offering),
				isInstalling);
	}

	/**
	 * Constructor for a SelectorExpander that expands the given features of an
	 * offering or fix
	 * 
	 * @param profile
	 * @param offeringOrFix
	 * @param features
	 * @param isInstalling
	 */
	public SelectorExpander(Profile profile, IOfferingOrFix offeringOrFix,
			IFeature[] features, boolean isInstalling) {
		this(profile, offeringOrFix, features, isInstalling, null);
		setContext();
	}

	protected void setContext() {
		context = new SelectorContext(profile, offeringOrFix,
				 getRootSelectors());		
	}

	protected void setContext(Map predefinedSelectors) {
		context = new SelectorContext(profile, offeringOrFix,
				 getRootSelectors(), predefinedSelectors);
		
	}
	
	/**
	 * Constructor for a SelectorExpander that expands a fix
	 * 
	 * @param profile
	 * @param fix
	 * @param isInstalling
	 */
	public SelectorExpander(Profile profile, IFix fix, boolean isInstalling) {
		this(profile, fix, new IFeature[0], isInstalling);
	}
	
	protected SelectorExpander(Profile profile, IOfferingOrFix offeringOrFix,
			IFeature[] features, boolean isInstalling,
			SelectorContext context) {
		// Fixes have no features, so their direct selector set is empty. Any other type fails the
		// assertion and yields null.
		super(offeringOrFix.getAssembly(), getDirectSelectors(offeringOrFix,
				features));
		setInstalling(isInstalling);
		this.profile = profile;
		this.installRegistry = profile.getInstallRegistry();
		this.offeringOrFix = offeringOrFix;
		this.features = features;
		
		this.removingSharedUnits = false;
		this.contextState = new InstallationContextTree.ContextState(profile
				.getProfileId());
		this.se2rse4ics = new HashMap(2);		
		this.state = STATE_NONE;
		
		this.context = context;
		
		// The root context is the profile's own context at the empty version with profile scope.
		// All subcontexts created during expansion hang below it.
		IInstallationContext ic = new InstallationContext(new SimpleIdentity(
				profile.getRootContext().getId()), Version.emptyVersion);
		ic.setScope(InstallationContextScope.PROFILE_SCOPE);
		this.rootInstallationContext = new InstallationContextTree(ic, null,
				isInstalling);
		this.currInstallationContext = rootInstallationContext;		
	}			

	/**
	 * Return the set of direct selectors of the given features of an offering,
	 * or an empty set for a fix
	 * 
	 * @param offeringOrFix
	 * @param features
	 * @return
	 */
	private static Set getDirectSelectors(IOfferingOrFix offeringOrFix,
			IFeature[] features) {
		if (offeringOrFix instanceof IOffering) {
			return OfferingUtil.getDirectSelectors((IOffering) offeringOrFix,
					features);
		} else if (offeringOrFix instanceof IFix) {
			assert features.length == 0 : "Fixes do not have features"; //$NON-NLS-1$
			return Collections.EMPTY_SET;
		} else {
			assert false : new StringBuffer("Bad type: ").append(offeringOrFix).toString(); //$NON-NLS-1$
		}
		return null;
	}

	public String toString() {
		if (this.profile == null) {
			// Not yet initialized
			return super.toString();
		}
		
		return NLS.bind("Expander is {0}\nprofile:       {1}\nofferingOrFix: {2} {3}: {4}\n{5}", new Object[]{getClass().getName(),profile.getProfileId(),getOfferingOrFix().getIdentity(),getOfferingOrFix().getVersion(),Util.toFeatureIdString(features),super.toString()});
	}
	
	

	public Profile getProfile() {
		return profile;
	}


	public IOfferingOrFix getOfferingOrFix() {
		return offeringOrFix;
	}

	public IFeature[] getFeatures() {
		return features;
	}

	public Map getPredefinedSelectors() {
		return context.getPredefinedSelectors();
	}

	public InstallationContextTree.ContextState getContextState() {
		return currInstallationContext.getContextState();
	}

	private InstallRegistry.ContextInstallRegistry getContextInstallRegistry() {
		return installRegistry.getContextInstallRegistry(currInstallationContext);
	}	

	private Set getReplacedEntities() {
		return getContextState().getReplacedEntities();
	}

	private Set getReusedEntities() {
		return getContextState().getReusedEntities();
	}

	/**
	 * Choose between installed and included shareable entity
	 */
	protected IShareableEntity chooseInstalledOrIncluded(
			IShareableEntity installedSE, IShareableEntity includedSE,
			IIncludedShareableEntity ise) {
		if (isInstalling()) {
			if (installedSE == null) {
				if (includedSE != null) {
					checkSatisfiesUsages(includedSE);
				}
				return includedSE;
			}

			// An entity already marked reused or replaced in this context keeps that decision, so
			// the same installed SE is treated alike each time it is met.
			if (shouldReuseInstalledSE(installedSE, includedSE)) {
				log.debug(
						"Installed SE {0} used instead of included {1}", installedSE, includedSE); //$NON-NLS-1$
				return installedSE;
			}

			log.debug("Included SE {0} used instead of installed {1}", includedSE, installedSE); //$NON-NLS-1$
			return includedSE;
		} // else uninstalling or repairing

		IShareableEntity chosenSE = getInstalledOrToleratedSE(installedSE,
				includedSE, ise);

		if (chosenSE != null && !chosenSE.equals(includedSE)) {
			log.debug(
					"Installed SE {0} used instead of included {1}", chosenSE, includedSE); //$NON-NLS-1$
		}

		return chosenSE;
	}

	/**
	 * Marks the installed shareable entity as 'reused' or 'replaced' in the
	 * current installation context when installing, or the chosen entity as
	 * 'reused' otherwise.
	 */
	protected void recordUse(IShareableEntity chosenSE,
			IShareableEntity installedSE, IShareableEntity includedSE) {
		if (isInstalling()) {
			if (installedSE != null) {
				if (chosenSE.equals(installedSE)) {
					getContextState().addReusedEntity(installedSE);
				} else {
					getContextState().addReplacedEntity(installedSE);
				}
			}
		} else {
			if (chosenSE != null && !chosenSE.equals(includedSE)) {
				getContextState().addReusedEntity(chosenSE);
			}
		}
	}

	/**
	 * Record the SE that the given RSE resolved to as a reused RSE in the
	 * current context
	 * @param rse
	 * @param resolvedSE
	 */
	protected void recordResolution(IRequiredShareableEntity rse,
			IShareableEntity resolvedSE) {
		if (resolvedSE != null) {
			getContextState().addReusedRSE(resolvedSE);
		}
	}

	private IShareableEntity getInstalledOrToleratedSE(
			IShareableEntity installedSE, IShareableEntity includedSE,
			IIncludedShareableEntity ise) {
		// Choose the installed SE if the included doesn't fall in tolerance
		// range
		IShareableEntity[] installed = getContextInstallRegistry()
				.getInstalledShareableEntities(ise.getIdentity());

		IShareableEntity toleratingSE = null;
		IShareableEntity chosenSE;

		boolean includedIsInstalled = false;
		// The loop stops as soon as the included SE is found installed. Otherwise it keeps the
		// first installed version inside the ISE's tolerance.
		for (int i = 0; i < installed.length && !includedIsInstalled; i++) {
			if (installed[i].equals(includedSE)) {
				includedIsInstalled = true;
			} else if (toleratingSE == null
					&& ise.getTolerance().isIncluded(
							installed[i].getVersion())) {
				toleratingSE = installed[i];
			} // else continue looking...
		}

		if (includedIsInstalled) {
			// Keep the included one
			chosenSE = includedSE;
		} else if (toleratingSE != null) {
			chosenSE = toleratingSE;
		} else {
			// No tolerating version
			chosenSE = installedSE != null ? installedSE : includedSE;
		}
		return chosenSE;
	}

	private boolean shouldReuseInstalledSE(IShareableEntity installedSE,
			IShareableEntity includedSE) {
		// First check if installedSE has already been marked as reused
		// or replaced
		if (getReusedEntities().contains(installedSE)) {
			return true;
		}

		if (getReplacedEntities().contains(installedSE)) {
			return false;
		}

		// Otherwise reuse it if it is at the same or a higher level, or if
		// the included one does not satisfy the usage requirements
		if (installedSE.compareVersion(includedSE) >= 0) {
			return true;
		}

		return !satisfiesUsages(installedSE, includedSE);
	}
	
	private void checkSatisfiesUsages(IShareableEntity includedSE) {
		IShareableEntity installedSE = getInstalledShareableEntity(includedSE.getIdentity());
		if (installedSE != null
				&& !satisfiesUsages(installedSE, includedSE)) {	
			String errMsg = NLS
					.bind(
							Messages.SelectorExpander_Installed_component_incompatible_with_included_one,
							new Object[] {
									getContainingEntityInfo(), installedSE.getIdentity(),
									installedSE.getVersion(),
									includedSE.getVersion() });
				addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_INSTALLED_INCOMPATIBLE_WITH_INCLUDED, errMsg, null));
		}	
	}

	protected boolean satisfiesUsages(IShareableEntity existing,
			IShareableEntity newcomer) {
		assert existing.getIdentity().equals(newcomer.getIdentity());
		return getContextInstallRegistry().satisfiesUsages(
				newcomer, offeringOrFix.getIdentity());
	}

	public VersionRange getEffectiveTolerance(IShareableEntity se) {
		// The offering's own assembly gets an exact range, for example [1.0.0, 1.0.0], so only its
		// own version is accepted.
		if (se == offeringOrFix.getAssembly()) {
			return new VersionRange(se.getVersion(), true, se.getVersion(), true);
		} else {
			return getContextState().getEffectiveTolerance(se);
		}
	}

	/**
	 * Expand and Resolve the root selector set. Resolution is done for
	 * offerings only. When uninstalling, the units shared with other installed
	 * offerings are removed afterwards.
	 * 
	 * @param monitor
	 */
	public IStatus expand(IProgressMonitor monitor) {
		try {
			setState(STATE_EXPANDING);
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			// A plain uninstall gets a fourth step that subtracts units still needed by other
			// installed offerings. The nested expanders made for that step set
			// removingSharedUnits, so they take this branch and do not recurse.
			if (isInstalling() || removingSharedUnits) {
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 3);

				// expand installable units
				expand(context, pm.next());

				// resolve selectors
				if (offeringOrFix instanceof IOffering) {
					resolve(pm.next());
				}

				monitor = pm.next();

			} else {
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 4);

				expand(context, pm.next());

				resolve(pm.next());
				removeSharedUnits(pm.next());

				monitor = pm.next();

			}

			log.debug(this);
			dumpInstallContexts();

			setState(STATE_DONE);
		} catch (Throwable e) {
			reportUnexpected(e);
			setState(STATE_ERROR);
		}
		// This runs on success and on failure. After it, se2rse4ics is null, so
		// getRequiredInstallationContexts and canProcess must not be called on this expander
		// again.
		freeUpMemoryNotInUse();
		return getExpansionStatus();
	}

	/**
	 * Releases data that is only needed during expansion.
	 */
	private void freeUpMemoryNotInUse() {
		this.se2rse4ics = null;
	}

	public IInstallableUnit[] getIUs() {
		throw new UnsupportedOperationException();
	}
	
	public InstallableUnitPair.List getAllIUPairs() {
		InstallableUnitPair.List pairs = new InstallableUnitPair.List(64);

		Iterator i = getAllInstallationContexts(true).iterator();
		while (i.hasNext()) {
			InstallationContextTree tree = (InstallationContextTree) i.next();
			pairs.addAll(tree.getInstallableUnitPairs());
		}

		return pairs;
	}

	protected int getPolicyForTwoTierMap() {
		int policy = 17;
		return policy;
	}

	protected IInstallableUnit getInstallableUnit(IIdentity id) {
		Collection allWithSameId = super.getInstallableUnits(id);

		return allWithSameId.isEmpty() ? null
				: (IInstallableUnit) allWithSameId.iterator().next();
	}

	protected boolean putInstallableUnitThrows(IInstallableUnit iu)
			throws Exception {
		// Adding returns the unit already held under the same id in this context. The same version
		// counts as a duplicate and returns false, while a different version is reported and
		// aborts with an exception.
		IInstallableUnit prev = currInstallationContext.addInstallableUnit(iu);
		if (prev != null && iu.compareVersion(prev) != 0) {
			// A unit with the same id but a different version is an error
			reportUnitWithSameIdDiffVersion(iu, prev, false);
			throw new Exception();
		} else if (prev == null) {
			return true;
		}
		return false;
	}

	/**
	 * Method not supported
	 */
	public Collection getShareableEntitiesAndSelection() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Get a map of shareable entity to its selections under the current
	 * installation context
	 */
	public SelectorExpander.ShareableEntityMap getShareableEntityMap() {
		return currInstallationContext.getShareableEntityMap();
	}

	protected Collection getAllShareableEntities(IIdentity id) {
		HashSet allSEs = new HashSet();
		allSEs.addAll(super.getAllShareableEntities(id));
		addAllSEs(id, getRootInstallationContext(), allSEs);
		return allSEs;
	}

	private void addAllSEs(IIdentity id, InstallationContextTree source,
			Collection target) {
		target.addAll(source.getShareableEntityMap().getAll(id));
		InstallationContextTree[] subcontexts = source.getSubContexts();
		for (int i = 0; i < subcontexts.length; i++) {			
			addAllSEs(id, subcontexts[i], target);
		}
	}

	protected boolean putShareableEntity(IShareableEntity se, Set selectors) {
		// Any SE already held with the same identity blocks the new one. An equal version goes to
		// the superclass duplicate check, and a different version is reported as discarded.
		IShareableEntity existingSE = getShareableEntity(se.getIdentity());
		if (existingSE != null) {
			reportUnitWithSameIdDiffVersion(se, existingSE, true);
			return false;
		} else {
			return super.putShareableEntity(se, selectors);
		}
	}

	private void reportUnitWithSameIdDiffVersion(IContent failed2add,
			IContent existing, boolean doSuperCheck) {
		// Same version means a duplicate rather than a conflict. It is reported only when
		// doSuperCheck is set, and then through the superclass.
		if (failed2add.getVersion().equals(existing.getVersion())) {
			if (doSuperCheck) {
				super.reportInconsistentDuplicates(failed2add, existing);
			}
			return;
		}

		String suffix = ""; //$NON-NLS-1$
		if (existing instanceof IInstallableUnit) {
			IInstallableUnit existing_iu = (IInstallableUnit) existing;
			IShareableEntity parent = (IShareableEntity) existing_iu.getParent();
			suffix = new StringBuffer(" ") //$NON-NLS-1$
			.append(NLS.bind(Messages.SelectorExpander_From_parent,getEntityInfo(parent)))
			.toString();
		}

		String unit = "unit"; //$NON-NLS-1$
		if (failed2add instanceof IInstallableUnit) {
			unit = "iu"; //$NON-NLS-1$
		} else if (failed2add instanceof IShareableUnit) {
			unit = "su"; //$NON-NLS-1$
		} else if (failed2add instanceof IAssembly) {
			unit = "assembly"; //$NON-NLS-1$
		}

		String errMsg = NLS
				.bind(
						Messages.SelectorExpander_Discarding_unit,
						new Object[] {
								getContainingEntityInfo(),
								 unit,
								failed2add.getName(),
								failed2add.getVersion(),
								existing.getName(),
								existing.getVersion(), suffix});

		addExpansionStatus(StatusUtil.getWarning(ERROR_CODE_SAME_ID_DIFF_VER,
				errMsg, null));
	}

	public Set getRootShareableEntitySelection() {
		return getRootInstallationContext().getShareableEntityMap().get(
				getRootShareableEntity());
	}

	private void resolve(IProgressMonitor monitor) {
		setState(STATE_RESOLVING);

		assert contextState.getRseDependencies().size() == 0;

		// Contexts are taken in post-order here (preOrder false), unlike getAllIUPairs, which
		// takes them in pre-order.
		List icts = getAllInstallationContexts(false);
		// There are two passes over the same contexts, so the monitor gets two ticks per context:
		// one to select the required SEs, one to resolve the context.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, icts.size() * 2);
		Iterator i = icts.iterator();
		while (i.hasNext()) {
			InstallationContextTree ict = (InstallationContextTree) i.next();
			pushInstallationContext(ict);
			// Each context's RSEs must be selected while that context is current, because the
			// context state and install registry lookups go through currInstallationContext.
			selectReqdShareableEntities(context, ict.getContextState()
					.getRseDependencies(), pm.next());
			popInstallationContext();
		}

		// The second pass runs only after every context has had its RSEs selected, so a parent's
		// SE map and reused set are complete when a child looks in them.
		Iterator i1 = icts.iterator();
		while (i1.hasNext()) {
			InstallationContextTree ict = (InstallationContextTree) i1.next();
			resolveInstallContext(ict, pm.next());
		}				
	}

	private boolean resolveInstallContext(InstallationContextTree ict, IProgressMonitor monitor) {
		InstallationContextTree parent = ict.getParent();

		// Resolve this context
		if (!ict.isResolved()) {
			IIdentity rseId = ict.getRSE().getShareableId();

			IShareableEntity se = null;

			// look in the parent context for the SE or a 'reused' se
			ShareableEntityAndSelection seAndSel = parent.getShareableEntityMap().getOne(rseId);
			if (seAndSel ==null){
				IShareableEntity reusedSE;
				Iterator i = parent.getContextState().getReusedEntities().iterator();
				while (i.hasNext()) {
					reusedSE = (IShareableEntity) i.next();
					if (reusedSE.getIdentity().equals(rseId)) {
						se = reusedSE;
						break;
					}
				}
			} else {
				se = seAndSel.getSE();
			}

			if (se != null) {
				ict.resolve(se);
			}

		}
		return ict.isResolved();
	}

	public int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
	}
	
	
	private void removeSharedUnits(IProgressMonitor monitor) {
		IOffering[] offerings = Agent.sort(getInstalledOfferings());
		
		// Each offering takes two ticks, one for prepare and one for expand. A skipped offering
		// leaves its ticks unused until pm.done().
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2*offerings.length);
		try {
			for (int i = 0; i < offerings.length; i++) {
				IOffering offering = offerings[i];
								
				Set featureIds = installRegistry.getInstalledFeatureIds(offering);
				
				// For the offering being uninstalled, only the features that remain installed are
				// re-expanded. If none remain, nothing of it needs protecting and the offering is
				// skipped.
				if (offering.getIdentity().equals(getOfferingOrFix().getIdentity())) {
					// Keep only the features of this offering that stay
					// installed
					featureIds = new HashSet(featureIds);
					for (int j = 0; j < features.length; j++) {
						featureIds.remove(features[j].getIdentity().getId());
					}
					if (featureIds.size() == 0) {
						continue; // Optimization so we don't have to expand
					}
				}
								
				// The local expander is built with isInstalling false and is marked
				// removingSharedUnits before expand. It therefore expands and resolves without
				// recursing into removeSharedUnits itself.
				SelectorExpander localExpander = new SelectorExpander(profile,
						offering, OfferingUtil.toFeaturesAsArray(offering, featureIds), false);
				localExpander.removingSharedUnits  = true;
				
				addExpansionStatus(Agent.getInstance().prepare(localExpander.getOfferingOrFix(),
	            		ExtensionCategory.ALL, pm.next()));
				addExpansionStatus(localExpander.expand(pm.next()));
				
				// An installed extension offering, other than the one being uninstalled, has its
				// entities checked against what would be removed before anything is taken out.
				boolean isDependentOffering = !offering.equals(getOfferingOrFix())
						&& Agent.getInstance().isExtensionOffering(offering);
				
				
				removeSharedUnits(getRootInstallationContext(), localExpander
						.getRootInstallationContext(), offering, isDependentOffering);
			}
		} catch (Exception e) {
			reportUnexpected(e);
		}
		pm.done();
	}

	private boolean removingSharedUnits;

	private void removeSharedUnits(InstallationContextTree fromTree,
			InstallationContextTree removeTree, IOffering offering, boolean isDependentOffering) {

		IInstallableUnit[] ius = removeTree.getInstallableUnits();
		if (isDependentOffering) {
			// Collect the SEs that were not reused as RSEs
			Collection removeSEs = removeTree.getShareableEntityMap().getValues();				
			//get all the reused rses from this context tree also			
			Set reusedRSEs = removeTree.getContextState().getReusedRSEs();
						
			ShareableEntityMap includedSEs = new ShareableEntityMap();
			for (Iterator iter = removeSEs.iterator(); iter.hasNext();) {
				ShareableEntityAndSelection seAndSel = (ShareableEntityAndSelection) iter.next();
				// SEs that the dependent offering only reused through an RSE stay in the tree for
				// the check below. Only the SEs it included directly are removed now.
				if (!reusedRSEs.contains(seAndSel.getSE())) {					
					includedSEs.put(seAndSel.getSE(),seAndSel.getSelection());
				}
			}
			// Remove the included ones
			fromTree.getShareableEntityMap().remove(includedSEs);
			
			IStatus status = doExtensionOfferingCheck(fromTree, offering,removeTree);
			// If any required SE of the extension is still present in this expansion, its IUs and
			// the rest of its SEs are kept, and errors are added for each such SE.
			if (status.isOK()) {
				logRemovedIUs(fromTree.getIdentity().getId(), fromTree.removeInstallableUnits(ius));
				fromTree.getShareableEntityMap().remove(removeTree.getShareableEntityMap());
			} 
		} else {
			logRemovedIUs(fromTree.getIdentity().getId(), fromTree.removeInstallableUnits(ius));
			fromTree.getShareableEntityMap().remove(removeTree.getShareableEntityMap());
		}
		// Subcontexts are matched by identity. A subcontext that exists only in fromTree is left
		// untouched.
		removeSharedUnits(fromTree
				.getSubContexts(), removeTree.getSubContexts(), offering, isDependentOffering);
	}

	private void removeSharedUnits(InstallationContextTree[] fromTrees,
			InstallationContextTree[] removeTrees, IOffering offering, boolean isDependentOffering) {
		for (int i = 0; i < fromTrees.length; i++) {
			InstallationContextTree fromTree = fromTrees[i];
			InstallationContextTree removeTree = null;
			for (int j = 0; j < removeTrees.length; j++) {
				if (removeTrees[j].getIdentity().equals(fromTree.getIdentity())) {
					removeTree = removeTrees[j];
					break;
				}
			}
			if (removeTree != null) {
				removeSharedUnits(fromTree, removeTree, offering, isDependentOffering);
			}
		}
	}
	
	private static void logRemovedIUs(String context, List ius)	{
		if (rlog.isDebugLoggable()) { 
			StringBuffer sb = new StringBuffer(64*(ius.size()+1));
			sb.append("IUs removed from ").append(context).append(':'); //$NON-NLS-1$ 
			for (Iterator i=ius.iterator(); i.hasNext(); ) { 
				IInstallableUnit iu = (IInstallableUnit) i.next(); 
				sb.append("\n  ").append(iu.getQualifiedId()).append(' ').append(iu.getVersion()); //$NON-NLS-1$ 
			}
			rlog.debug(sb.toString());
		}
	}
	
	private IStatus doExtensionOfferingCheck(InstallationContextTree fromTree, IOffering offering,
			InstallationContextTree removeTree) {
		MultiStatus extensionCheckStatus = new MultiStatus();
		InstallRegistry.ContextInstallRegistry registry = installRegistry.getContextInstallRegistry(fromTree);
		IIdentity refId = getOfferingOrFix().getIdentity();
		
		//Determine if uninstalling this offering would cause a failure
		//for some other extension offering that is still installed.
		
		Collection rses = removeTree.getShareableEntityMap().getRequiredShareableEntities();
		
		// Report each required SE id only once
		HashSet seenBefore = new HashSet();
		
		Iterator iter = rses.iterator();
		while (iter.hasNext()) {
			IRequiredShareableEntity rse = (IRequiredShareableEntity) iter.next();
			IIdentity requiredSeId = rse.getShareableId();
			// The previously installed version exemption applies to RSEs without their own
			// context, or to any RSE when the offering being uninstalled is itself an extension.
			if (!rse.requiresInstallationContext() || 
				(getOfferingOrFix() instanceof IOffering && Agent.getInstance().isExtensionOffering(
						(IOffering) getOfferingOrFix()))) {
				// Skip the RSE if a previously installed version satisfies
				// its tolerance
				IShareableEntity prevInstalledVersion = registry.getPrevInstalledVersion(requiredSeId, refId);
				
				if (prevInstalledVersion != null
						&& rse.getTolerance().isIncluded(prevInstalledVersion.getVersion())) {
					continue;
				}
			}
			
			Collection ses = fromTree.getShareableEntityMap().getAll(requiredSeId);				
			
			// Only the first SE found per required id is reported, and each id is reported once
			// even if several RSEs name it.
			if (ses.size() > 0 && !seenBefore.contains(requiredSeId)) {
				ShareableEntityAndSelection seAndSel  = (ShareableEntityAndSelection) ses.iterator().next();
				
				seenBefore.add(requiredSeId);				
				IStatus requiredSEError =StatusUtil.getError(
						ERROR_CODE_CANNOT_UNINSTALL_WITH_EXTN_INSTALLED,
						Messages
								.bind(
										Messages.SelectorExpander_Cannot_uninstall_because_extn_offering_requires_SE,
										new String[] {
												getOfferingOrFix().getName(),
												offering.getName(),
												getEntityInfo(seAndSel.getSE()) }),null);
				addExpansionStatus(requiredSEError);
				extensionCheckStatus.add(requiredSEError);

			}
		}
		return extensionCheckStatus;
	}

	private IOffering[] getInstalledOfferings() {
		IOffering[] offerings;
		try {
			offerings = installRegistry.getInstalledOfferings();
		} catch (Exception e) {
			reportUnexpected(e);
			offerings = new IOffering[0];
		}
		return offerings;
	}

	/**
	 * Returns true if the selector is in the selection of the SE, or if the
	 * SE is installed with that selector in the current installation context.
	 *
	 * @param se
	 * @param selectorId 
	 * @return
	 */
	protected boolean isInstalled(IShareableEntity se,IIdentity selectorId) {
		if (se == null) {
			return false;
		}
		Set selectors = getShareableEntitySelection(se);
		if (selectors != null) {	
			Iterator i = selectors.iterator();
			while (i.hasNext()) {
				IContentSelector selector = (IContentSelector) i.next();
				if(selector.getIdentity().equals(selectorId)){
					return true;
				}	
			}
		}
		return getContextInstallRegistry().isInstalled(se,selectorId);	
	}

	protected boolean isInstalled(IShareableEntity se) {
		if (se == null) {
			return false;
		}
		return getContextInstallRegistry().isInstalled(se);	
	}

	protected IShareableEntity getInstalledShareableEntity(IIdentity id) {
		IShareableEntity se = getContextInstallRegistry().getInstalledShareableEntity(id);
		return se != null ? se : installRegistry.getInstalledShareableEntity(id);
	}

	protected Set getInstalledSelectors(IShareableEntity se) {	
			return getContextInstallRegistry().getInstalledSelectors(se);		
	}	
	
	/**
	 * Method checks if the child shareable entity is valid.
	 * Conditions checked are...
	 * <OL>
	 * <LI> Child is a contained shareable entity for the current context.
	 * <LI> Child is an included shareable entity
	 * whose version falls within the effective tolerance range.
	 * </OL>
	 */
	protected boolean isValid(IShareableEntity child,
			IShareableEntity parent, IncludedShareableEntity ise) {

		if (child != null) {
			// A child already held in this expansion is always valid. Otherwise it must lie inside
			// the combined tolerance, and if no combined tolerance exists the warning shows the
			// range recorded so far.
			if (hasShareableEntity(child)) {
				return true;
			}

			VersionRange effectiveTol = computeEffectiveTolerance(ise);
			if (effectiveTol != null) {
				if (effectiveTol.isIncluded(child.getVersion())) {
					return true;
				}
			} else {
				// Use the effective tolerance recorded so far for the
				// warning message
				IIdentity id = ise.getIdentity();
				effectiveTol = getContextState()
						.getEffectiveToleranceForIncludedSE(id);
			}

			// The child shareable entity was not valid and will not be included.
			// Display the appropriate warning message to the user
			String errMsg = NLS
					.bind(
							Messages.SelectorExpander_Does_not_meet_the_specified_tolerance,
							new Object[] {
									getContainingEntityInfo(),
									child.getIdentity(),child.getVersion(),effectiveTol });

			addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_INVALID_ISE, errMsg, null));
		}
		return false;
	}

	protected Collection getRequiredInstallationContexts(IShareableEntity se) {
		Set result = (Set) se2rse4ics.get(se);
		if (result == null) {
			result = Collections.EMPTY_SET;
		}
		return result;
	}

	protected boolean pushInstallationContext(IRequiredShareableEntity rse2ic) {
		if (rse2ic == null) {
			return false;
		}
		assert currInstallationContext != null;

		InstallationContextTree ict = currInstallationContext
				.getSubContext(rse2ic);
		// New subcontexts may only be created while expanding. In later states a missing
		// subcontext is not expected.
		if (ict == null) {
			assert state == STATE_EXPANDING;
			ict = new InstallationContextTree(rse2ic, isInstalling());
			currInstallationContext.addSubContext(ict);
		}
		return pushInstallationContext(ict);
	}

	protected boolean pushInstallationContext(InstallationContextTree ict) {
		if (ict != null) {
			prevInstallationContext = currInstallationContext;
			currInstallationContext = ict;
			log.debug("Install Context: {0}", currInstallationContext); //$NON-NLS-1$
		}
		return (ict != null ? true : false);
	}

	protected void popInstallationContext() {
		if (currInstallationContext != null) {
			// A pop always moves to the parent even when the last push came from elsewhere, which
			// is only logged. prevInstallationContext holds just one level.
			if (currInstallationContext.getParent() != prevInstallationContext) {
				log.debug("Pop without a push of install context: {0}", currInstallationContext); //$NON-NLS-1$
			}
			currInstallationContext = currInstallationContext.getParent();
		}
		log.debug("Install Context: {0}",currInstallationContext); //$NON-NLS-1$
	}

	/**
	 * During expansion, this method collects the RSEs and the context to resolve
	 * them in. During resolution, this method will find the effective tolerance
	 * for the RSE and switch to the installation context of the RSE if it
	 * requires one.
	 * 
	 * @param rse
	 * @return true if the rse passed all tolerance rules test and should be
	 *         processed
	 */
	protected boolean canProcess(IRequiredShareableEntity rse) {

		// Every RSE that needs its own context is recorded under its parent SE on each call, in
		// either state, so getRequiredInstallationContexts can later list them; the HashSet keeps
		// one entry per RSE.
		if (rse.requiresInstallationContext()) {
			IShareableEntity parentSE = rse.getContainingSelector()
					.getShareableEntity();
			Set rse4icSet = (Set) se2rse4ics.get(parentSE);
			if (rse4icSet == null) {
				rse4icSet = new HashSet(2);
				se2rse4ics.put(parentSE, rse4icSet);
			}
			rse4icSet.add(rse);
		}

		// While expanding this only records the dependency and its tolerance and returns false, so
		// the RSE is not resolved yet; the resolve pass calls it again in STATE_RESOLVING and only
		// then may it return true.
		if (getState() == STATE_RESOLVING) {
			IIdentity rseId = rse.getShareableId();

			VersionRange effectiveTol = getContextState()
					.getEffectiveToleranceForRequiredSE(rseId);
			if (effectiveTol == null) {
				effectiveTol = computeEffectiveTolerance(rse);
			}

			setCurrentEntity(rse.getContainingSelector().getShareableEntity());
			if (rse.requiresInstallationContext()) {
				// This switches the current context directly without pushInstallationContext, so
				// prevInstallationContext is not updated and the caller must restore the context
				// it expects.
				currInstallationContext = getContextState().getRseDependency(
						rse);
				log.debug("Install Context: {0}",currInstallationContext); //$NON-NLS-1$
			}

			if (effectiveTol != null) {
				return true;
			}
			return false;
		}
		// Resolved later, in the resolving state
		computeEffectiveTolerance(rse);
		return false;
	}

	protected void reportUnresolvedInstallationContext(
			IRequiredShareableEntity rse) {
		String msg = NLS.bind(
				Messages.SelectorExpander_Failed_to_resolve_install_context,
				new Object[] { getContainingEntityInfo(), rse.getShareableId(),
						rse.getTolerance() });

		addExpansionStatus(StatusUtil.getWarning(
				ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT, msg, null));
	}

	private VersionRange computeEffectiveTolerance(IRequiredShareableEntity rse) {
		if (getState() == STATE_EXPANDING) {
			// While expanding, the RSE is first registered against the current context; if that
			// registration is refused, no tolerance is computed and no warning is raised.
			if (!getContextState().addRseDependency(rse, currInstallationContext)) {
				return null;
			}
		}
		VersionRange effectiveTol = getContextState().computeEffectiveTolerance(
				rse);
		if (effectiveTol == null) {
			// An RSE whose tolerance cannot be intersected with the ones already recorded is
			// dropped from the dependencies, so resolve does not try it; a warning with both
			// ranges is added instead.
			getContextState().removeRseDependency(rse);
			IIdentity rseId = rse.getShareableId();
			String errMsg = NLS
					.bind(
							Messages.SelectorExpander_Incompatible_tolerances_for_required_component,
							new Object[] {
									getContainingEntityInfo(),  rseId,
									rse.getTolerance(),
									getContextState()
											.getEffectiveToleranceForRequiredSE(
													rseId) });

			addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_INCOMPATIBLE_RSES, errMsg, null));

		}
		return effectiveTol;
	}

	private VersionRange computeEffectiveTolerance(IIncludedShareableEntity ise) {
		log.debug("Collecting {0}", ise); //$NON-NLS-1$

		VersionRange effectiveTol = getContextState().computeEffectiveTolerance(
				ise);
		if (effectiveTol == null) {
			String errMsg = NLS
					.bind(
							Messages.SelectorExpander_Incompatible_tolerances_for_included_component,
							new Object[] {
									getContainingEntityInfo(), ise.getIdentity(),
									ise.getTolerance(),
									getContextState()
											.getEffectiveToleranceForIncludedSE(
													ise.getIdentity()) });
			addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_INCOMPATIBLE_ISES, errMsg, null));
		}
		return effectiveTol;
	}

	private void dumpInstallContexts() {
		if (log.isDebugLoggable()) {
			getRootInstallationContext().dump(log);
		}
	}

	public List getAllInstallationContexts(boolean preOrder) {
		return getRootInstallationContext().getFullTree(preOrder);
	}

	public InstallationContextTree getRootInstallationContext() {
		return rootInstallationContext;
	}

	public InstallationContextTree[] getRootInstallationContexts() {
		return new InstallationContextTree[] { rootInstallationContext };
	}

	/**
	 * Returns the effective tolerance for the required SE in the current
	 * installation context, or else the first one found in the tree.
	 */
	private VersionRange getAnyEffectiveToleranceForRequiredSE(IIdentity id) {
		VersionRange tolerance = getContextState()
				.getEffectiveToleranceForRequiredSE(id);
		if (tolerance != null) {
			return tolerance;
		}
		return getAnyEffectiveToleranceForRequiredSE(id,
				getRootInstallationContext());
	}

	private VersionRange getAnyEffectiveToleranceForRequiredSE(IIdentity id,
			InstallationContextTree tree) {
		VersionRange tolerance = tree.getContextState()
				.getEffectiveToleranceForRequiredSE(id);
		InstallationContextTree[] subContexts = tree.getSubContexts();
		// This is a depth-first search that stops at the first context holding a tolerance for the
		// id.
		for (int i = 0; i < subContexts.length && tolerance == null; i++) {
			tolerance = getAnyEffectiveToleranceForRequiredSE(id, subContexts[i]);
		}
		return tolerance;
	}

	// 	----------------------------------------------------------------
	// 	findShareableEntity()
	// 	----------------------------------------------------------------

	/**
	 * Method to retrieve a Shareable Entity (SE) that matches the specified
	 * identity and whose version falls within the effective tolerance of
	 * the required SE.
	 * <p>
	 * Only an SE contained in the current offering or fix is returned
	 * (null is returned otherwise). Only used while resolving.
	 * </p>
	 *
	 * @param id   The Shareable Entity identity to find.
	 * @param tolerance The version tolerance range.
	 *
	 * @return  The retrieved SE or a null if one was not found.
	 */
	protected IShareableEntity findShareableEntity(IIdentity id,
			VersionRange tolerance, IProgressMonitor monitor) {
		// Only valid when installing. During expansion it returns null so the RSE is handled in
		// the resolve pass.
		Assert.isTrue(isInstalling());

		if (getState() != STATE_RESOLVING) {
			return null;
		}
		IShareableEntity se = null;

		VersionRange effectiveTolerance = getAnyEffectiveToleranceForRequiredSE(id);
		if (effectiveTolerance == null) {
			String errMsg = NLS.bind(
					Messages.SelectorExpander_Internal_error_No_effective_tolerance, 
					id, tolerance);
			reportUnexpected(new AssertionError(errMsg));
			return null;
		}		
		
		Collection matchingSEs = Agent.getInstance().findShareableEntities(id,
				effectiveTolerance, monitor);

		// Find suitable SE
		se = findSuitableShareableEntity(matchingSEs, monitor);
		if (se == null) {
			String errMsg = NLS
					.bind(
							Messages.SelectorExpander_Failed_to_resolve_component,
							new Object[] { getContainingEntityInfo(), id, tolerance });

			addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_UNRESOLVED_RSE, errMsg, null));
		} else {
			String errMsg = NLS
			.bind(
					Messages.SelectorExpander_Required_component_outside_of_feature_selection_closure,
					new Object[] { getContainingEntityInfo(), id, tolerance });

			addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_COMPONENT_REQUIRES_ANOTHER_FEATURE, errMsg, null));
		}

		return se;
	}

	private IShareableEntity findSuitableShareableEntity(
			Collection matchingSEs, IProgressMonitor monitor) {
		List errMessages = new LinkedList();
		Iterator it = matchingSEs.iterator();
		while (it.hasNext()) {
			IShareableEntity se = (IShareableEntity) it.next();
			Collection seContainers = Agent.getInstance()
					.findShareableEntityContainers(se.getIdentity(),
							se.getVersion(), monitor);
			for (Iterator cit = seContainers.iterator(); cit.hasNext();) {
				IOfferingOrFix seContainer = (IOfferingOrFix) cit.next();
				// Only an SE whose container is this same offering or fix is accepted. Messages
				// for other containers are reported only when no match is found.
				if (getOfferingOrFix().equals(seContainer)) {
					return se;
				}

				String errMsg = generateComponentNotInstalledMsg(se,
						seContainer);

				if (errMsg != null) {
					errMessages.add(errMsg);
				}
			}
		}
		reportComponentNotInstalledMsg(errMessages);
		return null;
	}

	private void reportComponentNotInstalledMsg(List errMessages) {
		Iterator it = errMessages.iterator();
		while (it.hasNext()) {
			String errMsg = (String) it.next();
			addExpansionStatus(StatusUtil.getWarning(
					ERROR_CODE_REQD_SE_NOT_INSTALLED, errMsg, null));
		}
	}

	protected String generateComponentNotInstalledMsg(IShareableEntity se,
			IContent seContainer) {
		String unit = seContainer instanceof IOffering ? "offering" : "fix"; //$NON-NLS-1$ //$NON-NLS-2$
		String errMsg = NLS
				.bind(
						Messages.SelectorExpander_Required_component_is_not_yet_installed,
						new Object[] {
								getContainingEntityInfo(),
								se.getIdentity(), unit, seContainer.getName(),
								seContainer.getVersion() });
		return errMsg;
	}
}
