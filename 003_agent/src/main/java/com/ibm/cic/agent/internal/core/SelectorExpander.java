/*
 * Expands the selectors of one offering or fix, for one profile, into a tree of installation
 * contexts, each holding its own installable units, shareable entities and context state. The
 * superclass walks the selectors and calls back into the overridden hooks here, which store
 * results in whatever context the cursor currInstallationContext points at; push and pop move that
 * cursor. expand() then runs a resolve pass, for offerings and for uninstalls, that selects
 * required shareable entities per context and ties each sub-context to an entity in its parent.
 * For an uninstall it also re-expands every installed offering and takes what they still use out
 * of this expander's trees. The state field switches several hooks between collecting during
 * expansion and acting during resolution, and every problem is reported through addError into the
 * expansion status.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.InstallationContextTree;
import com.ibm.cic.agent.core.InstallationContextTree.ContextState;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallRegistry.ContextInstallRegistry;
import com.ibm.cic.agent.internal.core.InstallRegistry.ProfileInstallRegistry;
import com.ibm.cic.common.core.model.ExtensionCategory;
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
import com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityAndSelection;
import com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityMap;
import com.ibm.cic.common.core.model.utils.SelectorExpanderCheckDuplicates;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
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

/**
 * Expands the selector structure into a set of installable units and a set of
 * installation contexts.
 */
public class SelectorExpander extends SelectorExpanderCheckDuplicates {
	/**
	 * Separate debug logger with its own debug option; logRemovedUnits is its only user, listing
	 * units taken out while shared units are subtracted.
	 */
	private static final Logger rlog = Logger.getLoggerUsingDebug("com.ibm.cic.agent.core/debug/SelectorExpander/removeSharedUnits"); //$NON-NLS-1$
	
	/**
	 * Exposes the logger inherited from the superclass, since log is not declared in this class.
	 */
	static public Logger getLogger() {
		return log;
	}
	
	/** Neither start nor finished yet */
	static public final byte STATE_NONE = 0;
	/** Expanding selector tree. */
	static public final byte STATE_EXPANDING = 1;
	/** Resolving installation contexts */
	static public final byte STATE_RESOLVING = 2;
	/** Errors in expansion */
	static public final byte STATE_ERROR = 3;
	/** Completed without errors. */
	static public final byte STATE_DONE = 4;

	
	/**
	 * Codes passed to addError so the expansion status tells failure kinds apart. In this class,
	 * 101 comes from reportUnitWithSameIdDiffVersion, 102 and 108 from findShareableEntity, 103
	 * from reportComponentNotInstalledMsg, 104 and 105 from the two computeEffectiveTolerance
	 * methods, and 106 from isValid.
	 */
	public static final int ERROR_CODE_SAME_ID_DIFF_VER = 101;
	/**
	 * Raised when no matching shareable entity is contained in the current offering or fix.
	 */
	public static final int ERROR_CODE_UNRESOLVED_RSE = 102;
	public static final int ERROR_CODE_REQD_SE_NOT_INSTALLED = 103;
	public static final int ERROR_CODE_INCOMPATIBLE_RSES = 104;
	public static final int ERROR_CODE_INCOMPATIBLE_ISES = 105;	
	public static final int ERROR_CODE_INVALID_ISE = 106;	
	/**
	 * Raised by checkSatisfiesUsages when an already installed entity cannot accept the included
	 * one.
	 */
	public static final int ERROR_CODE_INSTALLED_INCOMPATIBLE_WITH_INCLUDED = 107;
	public static final int ERROR_CODE_COMPONENT_REQUIRES_ANOTHER_FEATURE = 108;
	/**
	 * Raised by reportUnresolvedInstallationContext.
	 */
	public static final int ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT = 109;
	/**
	 * Raised by doExtensionOfferingCheck, once per required shareable id, when an extension
	 * offering needs an entity that is being removed.
	 */
	public static final int ERROR_CODE_CANNOT_UNINSTALL_WITH_EXTN_INSTALLED = 110;
	/**
	 * Raised by resolveInstallContext when a sub-context finds no entity with its required id in
	 * its parent context.
	 */
	public static final int ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT_IN_PARENT = 111;



	/**
	 * Profile being computed; it supplies the install registry and the id of the root installation
	 * context.
	 */
	private Profile profile;
	/**
	 * Profile-wide registry; getContextInstallRegistry derives from it a view scoped to the
	 * current context.
	 */
	private ProfileInstallRegistry installRegistry;
	private IOfferingOrFix offeringOrFix;
	/**
	 * Top-level features; empty for a fix. removeSharedUnits subtracts them from the installed
	 * feature ids of the same offering.
	 */
	private IFeature[] features;
	
	/**
	 * Selection state for selectors. The protected constructor stores whatever it is given (null
	 * from the public ones), and setContext fills it in afterwards, so code that may run earlier
	 * checks it for null.
	 */
	private SelectorContext context;
	/**
	 * True only on the nested expanders that removeSharedUnits creates. It keeps expand from
	 * starting another removal pass, so nesting stops one level deep.
	 */
	private boolean removingSharedUnits; //To Remove the Units from IU model.
	/**
	 * Holds one of the STATE_ constants. canProcess, computeEffectiveTolerance,
	 * findShareableEntity and pushInstallationContext behave differently depending on it.
	 */
	private int state;
	
	//per InstallationContext
	private ContextState contextState;
	/**
	 * Root of the context tree, built in the constructor with profile scope; every sub-context
	 * created while expanding hangs below it.
	 */
	private InstallationContextTree rootInstallationContext;
	/**
	 * Cursor that all hooks read and write. push and pop move it, and canProcess also sets it
	 * directly while resolving.
	 */
	private InstallationContextTree currInstallationContext;
	/**
	 * Context that was current before the last push; pop uses it only to log a pop that does not
	 * match a push.
	 */
	private InstallationContextTree prevInstallationContext;
	/**
	 * Maps a shareable entity to the set of its required shareable entities that require an
	 * installation context. canProcess fills it and getRequiredInstallationContexts reads it;
	 * expand sets it to null when done.
	 */
	private Map/*<IShareableEntity,Set<RequiredShareableEntity>>*/ se2rse4ics;


	/**
	 * @param profile profile for which to compute
	 * @param offering top IOffering
	 * @param isInstalling
	 */
	public SelectorExpander( Profile profile, IOffering offering
								, boolean isInstalling ) {
		// Uses every feature of the offering as the top-level feature list, then delegates so that
		// setContext runs.
		this( profile, offering, OfferingUtil.getAllFeatures(offering), isInstalling );
	}
	
	/**
	 * @param profile profile for which to compute
	 * @param offeringOrFix top IOffering or IFix
	 * @param features top-level IFeatures; ignored for a fix
	 * @param isInstalling
	 */
	public SelectorExpander( Profile profile, IOfferingOrFix offeringOrFix
									, IFeature[] features
									, boolean isInstalling ) {
		// The context is built only after the delegating constructor has stored profile and
		// offeringOrFix, because setContext reads both.
		this( profile, offeringOrFix, features, isInstalling, null );
		setContext();
	}
	
	/*
	 * For subclasses that have to do some initialization before setting things up.
	 */
	protected void setContext() {
		// Builds the selection context from the profile, the offering or fix and the superclass's
		// root selectors.
		context = new SelectorContext(profile, offeringOrFix, getRootSelectors());
	}
	
	/*
	 * For subclasses that have to do some initialization before setting things up.
	 */
	protected void setContext(Map predefinedSelections) {
		// Same as setContext() but seeds the context with predefined selections; none of this
		// class's constructors calls it.
		context = new SelectorContext(profile, offeringOrFix, getRootSelectors(), predefinedSelections);
	}
	
	/**
	 * @param profile profile for which to compute
	 * @param fix top-level IFix
	 * @param isInstalling
	 */
	public SelectorExpander( Profile profile, IFix fix
									, boolean isInstalling ) {
		// A fix has no features, so an empty array is passed; getDirectSelectors asserts this.
		this( profile, fix, new IFeature[]{}, isInstalling );
	}
	
	/**
	 * @param profile profile for which to compute
	 * @param offeringOrFix top-level IOffering or IFix
	 * @param features top-level IFeatures or empty array if IFix
	 * @param isInstalling 
	 */
	protected SelectorExpander( Profile profile, IOfferingOrFix offeringOrFix
									, IFeature[] features, boolean isInstalling
									, SelectorContext context ) {
		// The assembly and direct selectors come from a static helper, because instance fields
		// cannot be used before the superclass constructor returns.
		super(offeringOrFix.getAssembly(), getDirectSelectors(offeringOrFix, features));
		setInstalling( isInstalling );
		this.profile = profile;
		this.installRegistry = profile.getInstallRegistry();
		this.offeringOrFix = offeringOrFix;
		this.features = features;
		this.removingSharedUnits = false;
		
		// Profile-wide state that is separate from the per-context states getContextState returns;
		// in this class only the assertion in resolve reads it.
		contextState = new ContextState( profile.getProfileId() );
		se2rse4ics = new HashMap/*<IShareableEntity,Set<RequiredShareableEntity>>*/
									(2);
		state = STATE_NONE;
		this.context = context;

		// The root context takes the profile's root context id, an empty version and profile
		// scope, so it stands for the whole profile.
		IInstallationContext ic = new InstallationContext(
				new SimpleIdentity(profile.getRootContext().getId()),
				Version.emptyVersion );
		ic.setScope( InstallationContextScope.PROFILE_SCOPE );
		rootInstallationContext = new InstallationContextTree( ic, null, isInstalling );
		// The cursor starts at the root; expansion pushes sub-contexts below it.
		currInstallationContext = rootInstallationContext;
	}
	
	/**
	 * @param offeringOrFix
	 * @param features
	 * @return selectors from top-level offering/fix and features
	 */
	private static Set/*<IContentSelector>*/ 
		getDirectSelectors( IOfferingOrFix offeringOrFix, IFeature[] features ) {
		// For an offering, the direct selectors come from the offering together with the given
		// features.
		if( offeringOrFix instanceof IOffering ) {
			return OfferingUtil.getDirectSelectors(
				(IOffering)offeringOrFix, features );
		} else if( offeringOrFix instanceof IFix ) {
			assert( features.length==0 ) : "Fixes do not have features";
			// A fix starts with no direct selectors, though the superclass still receives its
			// assembly.
			return Collections.EMPTY_SET;
		} else {
			assert( false ) : "Bad type: "+offeringOrFix;
		}
		return null;
	}

	public String toString() {
		// Falls back to the superclass text while profile is still null.
		if( profile == null ) {
			return super.toString();
		}
		return NLS.bind("Expander is {0}\nprofile:       {1}\nofferingOrFix: {2} {3}: {4}\n{5}", new Object[] { getClass().getName(), //$NON-NLS-1$
				profile.getProfileId(), getOfferingOrFix().getIdentity(), getOfferingOrFix().getVersion(),
				Util.toFeatureIdString(features),
				super.toString() 
		});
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
	
	/**
	 * Reads the state of the current context, not the profile-wide contextState field. Tolerances
	 * and reuse records therefore land in whichever context the cursor is on.
	 */
	public ContextState getContextState() {
		return currInstallationContext.getContextState();
	}
	
	/**
	 * The registry view follows the cursor, so answers change after each push or pop.
	 */
	private ContextInstallRegistry getContextInstallRegistry() {
		return installRegistry.getContextInstallRegistry( currInstallationContext );
	}
	
	private Set/*<IShareableEntity>*/ getReplacedEntities() {
		return getContextState().getReplacedEntities();
	}
	
	private Set/*<IShareableEntity>*/ getReusedEntities() {
		return getContextState().getReusedEntities();
	}
	
	/**
	 * When installing with nothing installed, the included entity wins after its usage check. When
	 * both exist, shouldReuseInstalledSE decides. Example: installed 1.0, included 2.0, neither in
	 * the reused nor the replaced set, compareVersion below zero, so 2.0 is chosen only if it
	 * satisfies usages; otherwise 1.0 is kept. When uninstalling, the included entity wins
	 * whenever present.
	 */
	protected IShareableEntity chooseInstalledOrIncluded( IShareableEntity installedSE
													, IShareableEntity includedSE
													, IIncludedShareableEntity ise ) {
		if( isInstalling() ) {
			if( installedSE == null ) {
				if( includedSE != null ) {
					checkSatisfiesUsages( includedSE );
				}
				return includedSE;
			} else if( shouldReuseInstalledSE( installedSE, includedSE ) ) {
				log.debug( "Installed SE {0} used instead of included {1}", installedSE, includedSE);
				return installedSE;
			} else {
				log.debug( "Included SE {0} used instead of installed {1}", includedSE, installedSE);
				return includedSE;
			}
		} else {
			// Uninstalling: a chosen entity that differs from the included one can only be the
			// installed one.
			IShareableEntity chosenSE = getInstalledOrToleratedSE( installedSE, includedSE, ise );
			if( (chosenSE != null) && !chosenSE.equals( includedSE ) ) {
				log.debug( "Installed SE {0} used instead of included {1}", 
							chosenSE, includedSE);
			}
			return chosenSE;
		}
	}

	/**
	 * Feeds the reused and replaced sets that shouldReuseInstalledSE consults for later choices in
	 * the same context. When installing, an installed entity is marked reused if chosen and
	 * replaced if not. When uninstalling, a chosen entity that differs from the included one is
	 * marked reused.
	 */
	protected void recordUse( IShareableEntity chosenSE, 
								IShareableEntity installedSE, 
								IShareableEntity includedSE ) {
		if( isInstalling() ) {
			if( installedSE != null ) {
				if( chosenSE.equals( installedSE ) ) {
					getContextState().addReusedEntity( installedSE );
				} else {
					getContextState().addReplacedEntity( installedSE );
				}
			}
		} else {
			if( (chosenSE != null) && !chosenSE.equals( includedSE )) {
				getContextState().addReusedEntity( chosenSE );
			}
		}
	}
	
	/**
	 * Only resolved entities are recorded; the removal code reads these reused RSEs to tell
	 * required entities apart from included ones.
	 */
	protected void recordResolution( IRequiredShareableEntity rse, IShareableEntity resolvedSE ) {
		if( resolvedSE != null ) {
			getContextState().addReusedRSE( resolvedSE );
		}
	}
	
	/**
	 * @param installedSE shareable entity already installed; may be null
	 * @param includedSE shareable entity from offering; may be null
	 * @param ise IncludedShareableEntity from offering; may be null
	 * @return the chosen one (usually the same as the param)
	 */
	private IShareableEntity getInstalledOrToleratedSE( IShareableEntity installedSE
													, IShareableEntity includedSE
													, IIncludedShareableEntity ise ) {
		// Returns the included entity whenever it is non-null, otherwise the installed one, which
		// may be null; the ise argument is not consulted.
		return (includedSE != null) ? includedSE : installedSE;
	}

	/**
	 * @param installedSE shareable entity already in user machine; non-null
	 * @param includedSE shareable entity from offering; may be null
	 * @return true if the installed one should be used even if exists a newer version
	 * 			in offering; false if offering version should be used
	 */
	private boolean shouldReuseInstalledSE( IShareableEntity installedSE
											, IShareableEntity includedSE ) {
		//Installed custom unit should be used if
		// 1. we have decided to use it over a possibly newer version in a prior sub-install
		if( getReusedEntities().contains( installedSE ) ) {
			// The reused check comes before the replaced check, so an entity found in both sets is
			// reused.
			return true;
		}
		//Do not reuse installed SE if marked as such by a sub-install
		// on a middle system;
		if( getReplacedEntities().contains( installedSE ) ) {
			return false;
		}
		// 2. installed version is same as included
		// 3. installed version is newer than included
		if(installedSE.compareVersion( includedSE ) >= 0) {
			return true;
		}
		// 4. included version is newer but does not meet 'usage' requirements 
		return !satisfiesUsages( installedSE, includedSE );
	}
	
	/**
	 * @param includedSE to be installed
	 */
	private void checkSatisfiesUsages( IShareableEntity includedSE )
	{
		// Looks up the installed entity by id in the current context first, then across the
		// profile; with nothing installed there is nothing to check.
		IShareableEntity installedSE = getInstalledShareableEntity( includedSE.getIdentity() );
		if( installedSE == null ) { return; }
		if( !satisfiesUsages( installedSE, includedSE ) ) {
			addError( ERROR_CODE_INSTALLED_INCOMPATIBLE_WITH_INCLUDED, 
					Messages.SelectorExpander_Installed_component_incompatible_with_included_one, 
					new Object [] { getContainingEntityInfo(), installedSE.getIdentity(),
									installedSE.getVersion(),
									includedSE.getVersion(),
									});
		}
	}
	
	/**
	 * Only the newcomer and the top-level offering or fix id reach the registry; existing serves
	 * just the identity assertion.
	 */
	protected boolean satisfiesUsages( IShareableEntity existing, IShareableEntity newcomer ) {
		assert existing.getIdentity().equals(newcomer.getIdentity());
		return getContextInstallRegistry().satisfiesUsages( newcomer, offeringOrFix.getIdentity() );
	}
	
	/**
	 * @param se IShareableEntity for which the effective tolerance to compute; cannot be null
	 * @return effective tolerance; cannot be null
	 */
	public VersionRange getEffectiveTolerance( IShareableEntity se ) {
		// Reference comparison with the top-level assembly. Example: an assembly at 1.2.0 gets the
		// closed range [1.2.0, 1.2.0].
		if( se == offeringOrFix.getAssembly() ) {
			//version of top-level se is always effective
			return new VersionRange( se.getVersion(), true, se.getVersion(), true );
		} else {
			return getContextState().getEffectiveTolerance( se );
		}
	}

	/**
	 * Runs the phases in order and always returns the collected status. Any Throwable is reported
	 * and the state becomes STATE_ERROR instead of STATE_DONE.
	 */
	public IStatus expand( IProgressMonitor monitor ) {
		try {
			setState( STATE_EXPANDING );
			if( monitor == null ) {
				monitor = new NullProgressMonitor();
			}
			// Top-level uninstall: the monitor is split in four, for expansion, resolution and
			// shared-unit removal, with the last slice passed on unused.
			if( !isInstalling() && !removingSharedUnits ){//remove units here
				SplitProgressMonitor pm = new SplitProgressMonitor( monitor, 4 );
				expand( context, pm.next() );
				resolve( pm.next() );
				removeSharedUnits( pm.next() );
				monitor = pm.next();
			} else {
				// Installing, or a nested removal expander: three slices, and only an offering is
				// resolved; a fix skips resolve.
				SplitProgressMonitor pm = new SplitProgressMonitor( monitor, 3 );
				expand( context, pm.next() );
				if( offeringOrFix instanceof IOffering ) {
					resolve( pm.next() );
				}
				monitor = pm.next();
			}
			log.debug(this);
			dumpInstallContexts();
			setState( STATE_DONE );
		} catch( Throwable e ) {
			reportUnexpected( e );
			setState( STATE_ERROR );
		}
		// Runs after success and after failure alike, so se2rse4ics is null whenever expand has
		// returned.
		freeUpMemoryNotInUse();
		return getExpansionStatus();
	}

	private void freeUpMemoryNotInUse() {
		//these are needed only for SelectorExpander.resolve()
		se2rse4ics = null;
	}

	/**
	 * Units live in the separate installation contexts here; getAllIUPairs gathers them.
	 */
	public IInstallableUnit[] getIUs() {
		throw new UnsupportedOperationException();
	}
	
	public InstallableUnitPair.List getAllIUPairs() {
		InstallableUnitPair.List pairs = new InstallableUnitPair.List(64); 
		// Walks all contexts in pre-order and concatenates their unit pairs into one list.
		Iterator i = getAllInstallationContexts(true).iterator();
		while( i.hasNext() ) {
			InstallationContextTree tree = (InstallationContextTree) i.next();
			pairs.addAll( tree.getInstallableUnitPairs() );
		}
		return pairs;
	}
	
	protected int getPolicyForTwoTierMap() {
		int policy = 17;
		return policy;
	}
	
	protected IInstallableUnit getInstallableUnit(IIdentity iuId) {
		Collection allWithSameId = super.getInstallableUnits(iuId);
		// Several units may share the id; the first one the collection yields is returned, or null
		// when there is none.
		return allWithSameId.isEmpty() ? null 
						: (IInstallableUnit) allWithSameId.iterator().next();
	}

	/**
	 * Adds the unit to the current context. If that context already had a unit with this id at the
	 * same version, it returns false (nothing new). At a different version it reports error 101
	 * and throws so the caller sees the failure. Example: 1.0 present, adding 1.0 gives false;
	 * adding 1.1 gives the error and an exception.
	 */
	protected boolean putInstallableUnitThrows( IInstallableUnit iu )
								throws Exception {
		IInstallableUnit prev = currInstallationContext.addInstallableUnit( iu );
		if( (prev != null) && (iu.compareVersion( prev ) != 0) ) {
			reportUnitWithSameIdDiffVersion( iu, prev, false );
			throw new Exception();
		}
		if( prev == null ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Entities and selections are kept per context; see getShareableEntityMap and
	 * getAllShareableEntities.
	 */
	public Collection getShareableEntitiesAndSelection() {
		throw new UnsupportedOperationException();
	}
	
	public ShareableEntityMap getShareableEntityMap() {
		return currInstallationContext.getShareableEntityMap();
	}
	
	/**
	 * Union of the superclass's entities with this id and those in every context of the tree; the
	 * HashSet drops duplicates.
	 */
	protected Collection getAllShareableEntities( IIdentity seId ) {
		HashSet allSEs = new HashSet();
		allSEs.addAll(super.getAllShareableEntities(seId));
		addAllSEs( seId, getRootInstallationContext(), allSEs );
		return allSEs;
	}
	
	/**
	 * Depth-first walk that appends the matching entities of each context and its sub-contexts
	 * into target.
	 */
	private void addAllSEs(IIdentity seId, InstallationContextTree source, Collection target) {
		target.addAll(source.getShareableEntityMap().getAll(seId));
		InstallationContextTree[] subcontexts = source.getSubContexts();
		for(int i = 0; i < subcontexts.length; i++) {
			addAllSEs(seId, subcontexts[i], target);
		}
	}
	
	protected boolean putShareableEntity( IShareableEntity se, Set sels ) {
		// An entity with this identity is already recorded, so the newcomer is discarded and
		// reported; only an unknown id reaches the superclass store.
		IShareableEntity existingSE = getShareableEntity(se.getIdentity());
		if( existingSE != null ) { //check for discarded se
			//too late now to use both; report a problem
			reportUnitWithSameIdDiffVersion( se, existingSE, true );
			return false;
		} else {
			return super.putShareableEntity( se, sels );
		}
	}
	
	/**
	 * With equal versions, the superclass duplicate check runs only when doSuperCheck is set
	 * (shareable entities pass true, units false) and no error is added here. With different
	 * versions it adds error 101 naming the kind of content, and for an installable unit the
	 * parent entity of the existing one.
	 */
	private void reportUnitWithSameIdDiffVersion( IContent failed2add,
												  IContent existing,
												  boolean doSuperCheck ) {
		if( failed2add.getVersion().equals( existing.getVersion() )) {
			if (doSuperCheck) {
				super.reportInconsistentDuplicates( failed2add, existing);
			}
			return;
		}
		String suffix = ""; //$NON-NLS-1$
		if( existing instanceof IInstallableUnit ) {
			IInstallableUnit existing_iu = (IInstallableUnit) existing;
			// The parent of an installable unit is treated as a shareable entity for the message
			// suffix.
			IShareableEntity parent = (IShareableEntity) existing_iu.getParent();
			suffix = ' '+NLS.bind(Messages.SelectorExpander_From_parent, getEntityInfo( parent ));
		}
		String unit = "unit"; //$NON-NLS-1$
		if( failed2add instanceof IInstallableUnit ) {
			unit = "iu"; //$NON-NLS-1$
		} else if( failed2add instanceof IShareableUnit ) {
			unit = "su"; //$NON-NLS-1$
		} else if( failed2add instanceof IAssembly ) {
			unit = "assembly"; //$NON-NLS-1$
		}
		addError( ERROR_CODE_SAME_ID_DIFF_VER, 
					Messages.SelectorExpander_Discarding_unit, 
					new Object[]{ getContainingEntityInfo(), 
									unit, failed2add.getName(), failed2add.getVersion(), 
									existing.getName(), existing.getVersion(), suffix } );
	}

	/**
	 * Selection recorded for the root entity in the root context's map.
	 */
	public Set getRootShareableEntitySelection() {
		return getRootInstallationContext().getShareableEntityMap().get(getRootShareableEntity());
	}

	/**
	 * Two passes over the contexts, in the order getFullTree(false) gives, with two monitor slices
	 * per context. The first makes each context current and selects the required entities recorded
	 * as its RSE dependencies. The second ties each context to an entity in its parent; it runs
	 * only after every first-pass selection, whatever the traversal order.
	 */
	private void resolve( IProgressMonitor monitor ) {
		setState( STATE_RESOLVING );
		// RSE dependencies are kept in the per-context states, never in the profile-wide one.
		assert contextState.getRseDependencies().size() == 0;
		List icts = getAllInstallationContexts( false );
		SplitProgressMonitor pm = new SplitProgressMonitor( monitor, 
										2 * icts.size() );
		Iterator i = icts.iterator();
		while( i.hasNext() ) {
			InstallationContextTree ict = (InstallationContextTree) i.next();
			pushInstallationContext( ict );
			selectReqdShareableEntities( context,
					ict.getContextState().getRseDependencies(),
					pm.next() );
			popInstallationContext();
		}
		Iterator resolveIt = icts.iterator();
		while( resolveIt.hasNext() ) {
			InstallationContextTree ict = (InstallationContextTree) resolveIt.next();
			resolveInstallContext( ict, pm.next() );
		}
	}
	
	/**
	 * An already resolved context is left alone. Otherwise the parent's map is searched for an
	 * entity with the required id, and failing that the parent's reused entities, where the first
	 * identity match wins. If neither finds one, error 111 is added. Returns whether the context
	 * ends up resolved.
	 */
	private boolean resolveInstallContext(InstallationContextTree ict, 
			IProgressMonitor monitor) {
		InstallationContextTree parent = ict.getParent();
		if( !ict.isResolved() ) {
			IIdentity rseId = ict.getRSE().getShareableId();
			IShareableEntity se = null;
			
			ShareableEntityAndSelection seAndSel = 
					parent.getShareableEntityMap().getOne(rseId);
			if( seAndSel == null ) {
				Iterator i = parent.getContextState().getReusedEntities().iterator();
				while( i.hasNext() ) {
					IShareableEntity reusedSE = (IShareableEntity) i.next();
					if( reusedSE.getIdentity().equals(rseId) ) {
						se = reusedSE;
						break;
					}
				}
			} else {
				se = seAndSel.getSE();
			}
			if( se != null ) {
				ict.resolve( se );
			} else {
				addError( ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT_IN_PARENT,
							Messages.SelectorExpander_Failed_to_resolve_install_context_in_parent, 
							new Object[] { getContainingEntityInfo(), 
											rseId,
											parent.getFullyQualifiedName() } );
			}
		}
		return ict.isResolved();
	}

	public int getState() {
		return state;
	}
	
	protected void setState( int state ) {
		this.state = state;
	}

	/**
	 * After the superclass switches root entities, every selector of the new root that was
	 * selected on the previous root is selected on the new one. This is skipped while the
	 * selection context is still null.
	 */
	protected void setRootShareableEntity(IShareableEntity rootEntity) {
		IShareableEntity prevRootEntity = getRootShareableEntity();
		super.setRootShareableEntity(rootEntity);
		if (context != null) {
			Iterator i = rootEntity.getSelectors().iterator();
			while( i.hasNext() ) {
				IContentSelector selector = (IContentSelector) i.next();
				if( context.isSelected( prevRootEntity, selector ) ) {
					context.select( rootEntity, selector );
				}
			}
		}
	}
	
	/**
	 * Uninstall only. For each installed offering, sorted by Agent.sort, a nested expander
	 * computes what that offering still needs. That tree is then subtracted from this expander's
	 * trees, so only units no remaining offering uses stay scheduled for removal. Any exception is
	 * reported and the monitor finished.
	 */
	private void removeSharedUnits(IProgressMonitor monitor) {
		IOffering[] offerings = 
			Agent.sort( getInstalledOfferings() );
		SplitProgressMonitor pm = new SplitProgressMonitor( monitor,
				2 * offerings.length );
		try {
			for( int i=0; i < offerings.length; i++ ) {
				IOffering offering = offerings[ i ];
				Set featureIds = installRegistry.getInstalledFeatureIds( offering );
				// Same offering as the one being processed: only installed features outside the
				// current feature list need protecting. Example: installed {a, b} with features
				// [a, b] leaves nothing and the offering is skipped; with features [a], only b is
				// expanded.
				if( offering.getIdentity().equals(getOfferingOrFix().getIdentity()) ) {
					//For offering we are about to install/replace, watch for changes in feature selection.
					//Do not remove units that belong to features not in current selection.
					featureIds = new HashSet( featureIds );
					for( int j=0; j < features.length; j++ ) {
						featureIds.remove( features[ j ].getIdentity().getId() );
					}
					if( featureIds.size() == 0 ) {
						//If the current selection of features covers previously installed ones,
						//no need to adjust unit removals for this offering.
						continue; //to next offering
					}
				}
				SelectorExpander localExpander = new FixSelectorExpander( 
														profile, offering,
														OfferingUtil.toFeaturesAsArray( offering, featureIds),
														getOfferingOrFix(), false );
				// Set before expand so the nested expander does not start its own removal pass.
				localExpander.removingSharedUnits = true;
				// The offering is prepared with all extension categories before expanding, and
				// both statuses are merged into this one.
				addExpansionStatus( Agent.getInstance().prepare( 
						localExpander.getOfferingOrFix(), 
						ExtensionCategory.ALL, pm.next() ) );
				addExpansionStatus( localExpander.expand( pm.next() ) );
				// A different offering that is an extension offering gets its requirements checked
				// before anything is removed.
				boolean isDependentOffering = !offering.equals(getOfferingOrFix())&& 
					Agent.getInstance().isExtensionOffering( offering );
				removeSharedUnits(getRootInstallationContext(), 
						localExpander
						.getRootInstallationContext(),offering, isDependentOffering);
			}
		} catch (Exception e) {
			reportUnexpected( e );
		}
		pm.done();
	}
	
	/**
	 * For an extension offering, first drops from fromTree's map the entities it includes, as
	 * opposed to those it only resolved as required. It then removes its units and entities only
	 * if doExtensionOfferingCheck reports OK. Other offerings are subtracted directly. Either way
	 * the walk continues into sub-contexts matched by identity.
	 */
	private void removeSharedUnits(InstallationContextTree fromTree, 
								   InstallationContextTree removeTree,
								   IOffering offering, boolean isDependentOffering) {
		String id = fromTree.getIdentity().getId();
		IInstallableUnit[] ius = removeTree.getInstallableUnits();
		if(isDependentOffering) {
			Collection removeSEs = removeTree.getShareableEntityMap().getValues();
			Set reusedRSEs = removeTree.getContextState().getReusedRSEs();
			ShareableEntityMap includedSEs = new ShareableEntityMap();
			for(Iterator iter = removeSEs.iterator(); iter.hasNext();) {
				ShareableEntityAndSelection seAndSel = (ShareableEntityAndSelection)iter.next();
				if(!reusedRSEs.contains((seAndSel.getSE()))) {
					includedSEs.put(seAndSel.getSE(), seAndSel.getSelection());
				}
			}
			fromTree.getShareableEntityMap().remove(includedSEs);
			IStatus status = doExtensionOfferingCheck(fromTree, offering, removeTree);
			if(status.isOK()) {
				logRemovedUnits("IUs", id, fromTree.removeInstallableUnits( ius )); //$NON-NLS-1$
				removeSharedSEs(offering, fromTree, removeTree);
			} 
		} else {
			logRemovedUnits("IUs", id, fromTree.removeInstallableUnits( ius )); //$NON-NLS-1$
			removeSharedSEs(offering, fromTree, removeTree);
		}
		
		removeSharedUnits( fromTree.getSubContexts()
						, removeTree.getSubContexts(),offering, isDependentOffering );
	}

	private void removeSharedSEs( IOffering offering, InstallationContextTree fromTree,
			InstallationContextTree removeTree ) {
		// Subtracts the other tree's map; the list that remove returns is recorded in the context
		// state as replacement entities for that offering.
		List toKeep = fromTree.getShareableEntityMap().remove(
				removeTree.getShareableEntityMap());
		log.debug( "To keep in {0}: {1}", fromTree, toKeep );
		fromTree.getContextState().addReplacementSEs(offering, toKeep);
	}
	

	
	
	/**
	 * Pairs sub-contexts by identity; a sub-context without a counterpart in removeTrees is left
	 * untouched.
	 */
	private void removeSharedUnits(InstallationContextTree[] fromTrees, 
								   InstallationContextTree[] removeTrees,
								   IOffering offering, boolean isDependentOffering) {
		for(int i = 0; i < fromTrees.length; i++) {
			InstallationContextTree fromTree = fromTrees[i];
			InstallationContextTree removeTree = null;
			for(int j = 0; j < removeTrees.length; j++) {
				if( removeTrees[j].getIdentity().equals( fromTree.getIdentity() ) ) {
					removeTree = removeTrees[j];
					break;
				}
			}
			if( removeTree != null ) {
				removeSharedUnits( fromTree, removeTree, offering, isDependentOffering );
			}
		}
	}
	
	/**
	 * Builds the message only when rlog's debug level is on; an installable unit is listed by its
	 * qualified id.
	 */
	private static void logRemovedUnits( String kind, String context, Collection units ) {
		if( rlog.isDebugLoggable() ) {
			StringBuffer sb = new StringBuffer( 64 * (units.size()+1) );
			sb.append( kind ).append( " removed from " ).append( context ).append( ':' ); //$NON-NLS-1$
			Iterator i = units.iterator();
			while( i.hasNext() ) {
				IContent unit = (IContent) i.next();
				IIdentity id = (unit instanceof IInstallableUnit)
									? ((IInstallableUnit)unit).getQualifiedId()
									: unit.getIdentity();
				sb.append( "\n  " ).append( id ).append( ' ' ).append( unit.getVersion() ); //$NON-NLS-1$
			}
			rlog.debug( sb.toString() );
		}
	}
	
	/**
	 * For each required shareable entity of the extension's tree, when it needs no installation
	 * context or the current offering is itself an extension, a previously installed version
	 * within its tolerance satisfies it. Otherwise, if fromTree still holds an entity with that
	 * id, error 110 is added once per id. The caller removes units only when the returned status
	 * is OK.
	 */
	private IStatus doExtensionOfferingCheck(InstallationContextTree fromTree,IOffering offering, InstallationContextTree removeTree) {
		MultiStatus extensionCheckStatus = new MultiStatus();
		ContextInstallRegistry registry = installRegistry
				.getContextInstallRegistry( fromTree );
		IIdentity refId = getOfferingOrFix().getIdentity();
		Collection rses = removeTree.getShareableEntityMap()
				.getRequiredShareableEntities();
		HashSet seenBefore = new HashSet(); 
		for( Iterator iter = rses.iterator(); iter.hasNext(); ) {
			IRequiredShareableEntity rse = (IRequiredShareableEntity) iter.next();
			IIdentity requiredSeId = rse.getShareableId();
			if( !rse.requiresInstallationContext() // search at all levels
					// need not check in the offering's installation context
					|| (getOfferingOrFix() instanceof IOffering 
					&& Agent.getInstance().isExtensionOffering(
					(IOffering)getOfferingOrFix()))) {
				IShareableEntity prevInstalledVersion = registry
						.getPrevInstalledVersion( requiredSeId, refId );
				if( prevInstalledVersion != null ) {
					if( rse.getTolerance().isIncluded( prevInstalledVersion.getVersion() ) ) {
						// check satisfied, no problem
						continue;
					}
				}
			}
			// otherwise (problem) find out which SE has been required pt.
			Collection ses = fromTree.getShareableEntityMap().getAll(
					requiredSeId );
			if( ses.size() > 0 ) {
				// Several RSEs can name the same id; seenBefore keeps the error to one per id.
				if( seenBefore.contains( requiredSeId ) ) { 
					/*no message needed: already reported the error*/ 
				} else {
					ShareableEntityAndSelection seAndSel = (ShareableEntityAndSelection) ses
							.iterator().next();
					seenBefore.add( requiredSeId );
					IStatus requiredSEError = addError(ERROR_CODE_CANNOT_UNINSTALL_WITH_EXTN_INSTALLED,
						Messages.SelectorExpander_Cannot_uninstall_because_extn_offering_requires_SE,
						new String[] {getOfferingOrFix().getName(), offering.getName(),
						getEntityInfo( seAndSel.getSE() )});
					extensionCheckStatus.add(requiredSEError);
				}
			}
		}
		return extensionCheckStatus;
	}
	
	/**
	 * When the registry fails, the error is reported and an empty array is used, so the removal
	 * loop has nothing to do.
	 */
	private IOffering[] getInstalledOfferings() {
		IOffering[] offerings;
		try {
			offerings = installRegistry.getInstalledOfferings();
		} catch ( Exception e ) {
			reportUnexpected( e );
			offerings = new IOffering[]{};
		}
		return offerings;
	}

	/**
	 * True when the entity's current selection has a selector with this id, which keeps an
	 * existing selection instead of replacing it with a superset; otherwise the context registry
	 * decides.
	 */
	protected boolean isInstalled( IShareableEntity se, IIdentity selectorId ) {
		if( se == null ) { return false; }
		Set selectors = getShareableEntitySelection( se );
		if( selectors != null ) {
			//if se is listed in currently installed offering/fix, 
			//then use the same selection for it if possible
			//(to avoid replacing a selection with a superset of the same)
			Iterator i = selectors.iterator();
			while( i.hasNext() ) {
				IContentSelector selector = (IContentSelector) i.next();
				if( selector.getIdentity().equals( selectorId ) ) {
					return true;
				}
			}
			return getContextInstallRegistry().isInstalled( se, selectorId );
		}
		return getContextInstallRegistry().isInstalled( se, selectorId );
	}
	
	protected boolean isInstalled( IShareableEntity se ) {
		if( (se != null) && getContextInstallRegistry().isInstalled( se ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks in the current context's registry first, then across the whole profile.
	 */
	protected IShareableEntity getInstalledShareableEntity( IIdentity id ) {
		IShareableEntity se = getContextInstallRegistry().getInstalledShareableEntity( id );
		return (se != null) ? se : installRegistry.getInstalledShareableEntity( id );
	}
	
	protected Set getInstalledSelectors( IShareableEntity se ) {
		return getContextInstallRegistry().getInstalledSelectors(se);
	}
	
	/**
	 * A null child is invalid and an already recorded child is valid. Otherwise the child's
	 * version must fall in the effective tolerance. Example: tolerance [1.0, 2.0) with child 2.1
	 * gives error 106. If the tolerances already clash (error 105), the message shows the range
	 * recorded for that id.
	 */
	protected boolean isValid( IShareableEntity child,
								IShareableEntity parent,
								IncludedShareableEntity ise ) {
		if(child != null) {
			if(hasShareableEntity(child)) {
				return true;
			}
			VersionRange effectiveTol = computeEffectiveTolerance( ise );
			if( effectiveTol != null ) {
				if( effectiveTol.isIncluded( child.getVersion() ) ) {
					return true;
				}
			} else {
				IIdentity id = ise.getIdentity();
				effectiveTol = getContextState().getEffectiveToleranceForIncludedSE( id );
			}
			
			addError( ERROR_CODE_INVALID_ISE,
							Messages.SelectorExpander_Does_not_meet_the_specified_tolerance, 
							new Object[]{ getContainingEntityInfo(), 
											child.getIdentity(), child.getVersion(), effectiveTol } );
		}
		return false;
	}

	/**
	 * Entities with no recorded RSE requiring a context get an empty set.
	 */
	protected Collection getRequiredInstallationContexts( IShareableEntity se ) {
		Set result = (Set) (se2rse4ics.get( se ));
		if( result == null ) {
			result = Collections.EMPTY_SET;
		}
		return result;
	}
	
	/**
	 * Reuses the sub-context already created for this RSE, or creates and attaches one, which is
	 * only expected while expanding; then makes it current.
	 */
	protected boolean pushInstallationContext( IRequiredShareableEntity rse2ic ) {
		InstallationContextTree ict;
		if( rse2ic == null ) { return false; }
		assert( currInstallationContext != null );
		ict = currInstallationContext.getSubContext( rse2ic );
		if( ict == null ) {
			assert( state == STATE_EXPANDING );
			ict = new InstallationContextTree( rse2ic, isInstalling() );
			currInstallationContext.addSubContext( ict );
		}
		return pushInstallationContext( ict );
	}
	
	protected boolean pushInstallationContext( InstallationContextTree ict ) {
		if( ict != null ) {
			prevInstallationContext = currInstallationContext;
			currInstallationContext = ict;
			log.debug( "Install Context: {0}", currInstallationContext );
		}
		return (ict != null) ? true : false;
	}
	
	/**
	 * Moves to the parent of the current context rather than to prevInstallationContext; the
	 * latter only triggers a log line when the two differ.
	 */
	protected void popInstallationContext() {
		if( currInstallationContext != null ) {
			if( currInstallationContext.getParent() != prevInstallationContext ) {
				log.debug( "Pop without a push of install context: {0}", currInstallationContext ); //$NON-NLS-1$
			}
			currInstallationContext = currInstallationContext.getParent();
		}
		log.debug( "Install Context: {0}", currInstallationContext );
	}

	/**
	 * Every RSE that requires a context is recorded under its containing entity. While resolving
	 * it uses the tolerance already in the current context or computes one, moves the cursor to
	 * the context recorded for the RSE, and allows processing only with a tolerance. While
	 * expanding it only collects the tolerance and always returns false.
	 */
	protected boolean canProcess( IRequiredShareableEntity rse ) {
		if( rse.requiresInstallationContext() ) {
			IShareableEntity parentSE = rse.getContainingSelector().getShareableEntity();
			Set rse4icSet = (Set) (se2rse4ics.get( parentSE ));
			if( rse4icSet == null ) {
				rse4icSet = new HashSet(2); // two assumed for capacity
				se2rse4ics.put( parentSE, rse4icSet );
			}
			rse4icSet.add( rse );
		}
		if( getState() == STATE_RESOLVING ) {
			IIdentity rseId = rse.getShareableId();
			VersionRange effectiveTol = getContextState().getEffectiveToleranceForRequiredSE( rseId );
			if( effectiveTol == null ) {
				effectiveTol = computeEffectiveTolerance( rse );
			} 
			setCurrentEntity( rse.getContainingSelector().getShareableEntity() );
			if( rse.requiresInstallationContext() ) {
				// Assigned directly instead of pushed, so prevInstallationContext is not updated.
				currInstallationContext = getContextState().getRseDependency( rse );
				log.debug( "Install Context: {0}", currInstallationContext ); //$NON-NLS-1$
			}
			if( effectiveTol != null ) {
				return true;
			} else {
				return false;  //selector already reported error
			}
		} else {
			//only collect the effective tolerance while expanding
			computeEffectiveTolerance( rse );
			return false;
		}
	}
	
	protected void reportUnresolvedInstallationContext(IRequiredShareableEntity rse) {
		addError( ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT,
					Messages.SelectorExpander_Failed_to_resolve_install_context, 
					new Object[]{ getContainingEntityInfo(), rse.getShareableId(), rse.getTolerance() } );
	}
	
	/**
	 * While expanding, the RSE is first registered as a dependency of the current context; if that
	 * is refused, null is returned without an error. A null merged tolerance undoes the
	 * registration and adds error 104, showing the range already recorded for that id.
	 */
	private VersionRange computeEffectiveTolerance( IRequiredShareableEntity rse ) {
		if( getState() == STATE_EXPANDING ) {
			if( !getContextState().addRseDependency( rse, currInstallationContext ) ) {
				return null;
			}
		}
		VersionRange effectiveTol = getContextState().computeEffectiveTolerance( rse );
		if( effectiveTol == null ) {
			getContextState().removeRseDependency( rse );
			IIdentity rseId = rse.getShareableId();
			addError( ERROR_CODE_INCOMPATIBLE_RSES,
							Messages.SelectorExpander_Incompatible_tolerances_for_required_component, 
							new Object[]{ getContainingEntityInfo(), rseId, rse.getTolerance(),
											getContextState().getEffectiveToleranceForRequiredSE(rseId) } );
		}
		return effectiveTol;
	}
	
	/**
	 * Counterpart for included entities: no dependency is registered, and a clash adds error 105.
	 */
	private VersionRange computeEffectiveTolerance( IIncludedShareableEntity ise ) {
		log.debug( "Collecting {0}", ise); //$NON-NLS-1$
		VersionRange effectiveTol = getContextState().computeEffectiveTolerance(ise);
		if( effectiveTol == null ) {
			addError( ERROR_CODE_INCOMPATIBLE_ISES,
							Messages.SelectorExpander_Incompatible_tolerances_for_included_component, 
							new Object[]{ getContainingEntityInfo(), ise.getIdentity(), ise.getTolerance(),
											getContextState().getEffectiveToleranceForIncludedSE(ise.getIdentity()) } );
		}
		return effectiveTol;
	}
	
	private void dumpInstallContexts() {
		if( log.isDebugLoggable() ) {
			getRootInstallationContext().dump( log );
		}
	}

	public List getAllInstallationContexts( boolean preOrder ) {
		return getRootInstallationContext().getFullTree( preOrder );
	}
	
	public InstallationContextTree getRootInstallationContext() {
		return rootInstallationContext;
	}

	public InstallationContextTree[] getRootInstallationContexts() {
		return new InstallationContextTree[]{ rootInstallationContext };
	}
	
	/**
	 * Prefers the current context, then searches depth-first from the root and returns the first
	 * non-null range.
	 */
	private VersionRange getAnyEffectiveToleranceForRequiredSE(IIdentity id) {
		VersionRange tolerance = getContextState().getEffectiveToleranceForRequiredSE(id);
		if(tolerance != null) return tolerance;
		return getAnyEffectiveToleranceForRequiredSE(id, getRootInstallationContext());
	}
	
	private VersionRange getAnyEffectiveToleranceForRequiredSE(IIdentity id,
			InstallationContextTree tree) {
		VersionRange tolerance = tree.getContextState().getEffectiveToleranceForRequiredSE(id);
		InstallationContextTree[] subContexts = tree.getSubContexts();
		for(int i = 0; i < subContexts.length && tolerance == null; i++) {
			tolerance = getAnyEffectiveToleranceForRequiredSE(id, subContexts[i]);
		}
		return tolerance;
	}
	
	/**
	 * Only acts while resolving. It searches with the effective tolerance found in any context,
	 * not the given one, and keeps a match only if the current offering or fix contains it. It
	 * always adds an error: 102 when nothing matches, or 108, which marks the component as outside
	 * the feature selection, when one does.
	 */
	protected IShareableEntity findShareableEntity( IIdentity id, 
													VersionRange tolerance,
													IProgressMonitor monitor ) {
		Assert.isTrue( isInstalling() );
		if( getState() != STATE_RESOLVING ) {
			return null;
		}
		
		IShareableEntity se = null;
		VersionRange effectiveTolerance = getAnyEffectiveToleranceForRequiredSE(id);
		// No context recorded a tolerance for this id, which is reported as an unexpected internal
		// error.
		if(effectiveTolerance == null) {
			// no installation context has an effective tolerance for this id
			String errMsg = NLS.bind(Messages.SelectorExpander_Internal_error_No_effective_tolerance, id, tolerance);
			reportUnexpected(new AssertionError(errMsg));
			return null;
			
		}
		Collection matchingSEs = 
				Agent.getInstance().findShareableEntities( id, effectiveTolerance, monitor );
		
		se = findSuitableShareableEntity(matchingSEs, monitor);
		
		String msg = (se == null)
			? Messages.SelectorExpander_Failed_to_resolve_component
			: Messages.SelectorExpander_Required_component_outside_of_feature_selection_closure;
		int code = (se == null) ? ERROR_CODE_UNRESOLVED_RSE : ERROR_CODE_COMPONENT_REQUIRES_ANOTHER_FEATURE;
		addError( code, 
					msg, 
					new Object[]{ getContainingEntityInfo(), id, tolerance } );
		return se;
	}
	
	/**
	 * Picks an appropriate IShareableEntity from the supplied collection. This
	 * IShareableEntity must be contained in the current offering or fix;
	 * otherwise an error is reported for each container found.
	 */
	
	private IShareableEntity findSuitableShareableEntity(Collection matchingSEs, IProgressMonitor monitor) {
		
		// Messages are collected for containers other than the current offering or fix, and are
		// reported only when no match is found; a match returns at once and drops them.
		List errMessages = new LinkedList();
		
		Iterator it = matchingSEs.iterator();
		while(it.hasNext()) {
			IShareableEntity se = (IShareableEntity) it.next();
			Collection seContainers = Agent.getInstance()
									.findShareableEntityContainers(
												se.getIdentity(), 
												se.getVersion(), 
												monitor);
			Iterator cit = seContainers.iterator();
			while(cit.hasNext()) {
				IOfferingOrFix seContainer = (IOfferingOrFix) cit.next();
				// If se is part of the primary offering, we may consider it. If not,
				// we will generate an appropriate error.
				if(getOfferingOrFix().equals(seContainer)) {
					return se;
				}
				String errMsg = generateComponentNotInstalledMsg(se, seContainer);
				if(errMsg != null) {
					errMessages.add(errMsg);
				}
			}
		}
		reportComponentNotInstalledMsg(errMessages);
		return null;
	}
	
	private void reportComponentNotInstalledMsg(List errMessages) {
		Iterator it = errMessages.iterator();
		while(it.hasNext()) {
			String errMsg = (String) it.next();
			addError(ERROR_CODE_REQD_SE_NOT_INSTALLED, errMsg);
		}
	}
	
	protected String generateComponentNotInstalledMsg(IShareableEntity se, IContent seContainer) {
		// Any container that is not an offering is labelled a fix. A subclass returning null from
		// this method suppresses that message.
		String unit = (seContainer instanceof IOffering) ? "offering" : "fix";  //$NON-NLS-1$//$NON-NLS-2$
			

		String errMsg = NLS.bind(Messages.SelectorExpander_Required_component_is_not_yet_installed, new Object[] { 
			getContainingEntityInfo(), se.getIdentity(), unit, seContainer.getName(), seContainer.getVersion() });
		return errMsg;
	}
	
}
