/*
 * Static helpers for building and checking a fix. pruneFix walks a fix's includes and unresolves
 * every included SE or SUF pointer whose target is not in a given set. createISE and createISUF
 * build include entries, and validate runs model validation under a temporarily replaced filter
 * option. The validateFixSEs overloads gather the fix's included assemblies and look up each one's
 * known non-equivalent base counterpart in the FullFix equivalence data. validateFixAssembly then
 * compares the selectors and included-SE selectors of each pair as XML and adds warnings to the
 * caller's MultiStatus.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.model.validation.ValidationService;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class CreateFixUtil {

	/**
	 * Plugin id stamped on every Status this class creates.
	 */
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	public static final Logger log = CreateFixOperation.log;

	/** Remove reference to all SE and SUF's from the fix including included SE's and SUF's that
	 * are not in 'fixSEsorSUFs'
	 *  
	 * @param fix
	 * @param fixSEsorSUFs
	 */
	public static void pruneFix(IFix fix, Collection fixSEsorSUFs) {
		// A Set gives fast contains() for each child checked during the walk; a non-Set collection
		// is copied rather than searched linearly.
		final Set setFixSEsOrSUFs = fixSEsorSUFs instanceof Set ? (Set)fixSEsorSUFs : new HashSet(fixSEsorSUFs);
		
		// One-element array, so the anonymous Walker below can increment a counter declared in the
		// enclosing method.
		final int[] pruneCount = new int[1];
		
		
		// doAssembly visits the children of each assembly reached through the fix's includes, so
		// nested included assemblies are pruned as well.
		final Walker walker = new Walker() {
			public void doAssembly(IAssembly assembly) {
				Iterator iter = assembly.getChildren().iterator();
				while(iter.hasNext()) {
					Object o = iter.next();
					if (o instanceof IncludedShareableEntity) {
						IncludedShareableEntity ise = (IncludedShareableEntity)o;
						IShareableEntity se = ise.getShareableEntity();
						// Includes that are already unresolved (null) are neither touched nor
						// counted.
						if (se != null && ! setFixSEsOrSUFs.contains(se)) {
							// unresolve the included se pointer
							ise.setShareableEntity(null);
							pruneCount[0]++;
						}
					} else if (o instanceof IIncludedSuFragment) {
						IIncludedSuFragment isuf = (IIncludedSuFragment)o;
						ISuFragment suf = isuf.getSuFragment();
						if (suf != null && ! setFixSEsOrSUFs.contains(suf)) {
							// unresolve the included suf pointer
							isuf.setSuFragment(null);
							pruneCount[0]++;
						}
					}
				}
			}

			// Returns true because this walk itself leaves includes unresolved.
			protected boolean canHaveUnresolvedIncludes() { return true; }
		};
		
		// A failure inside the walk is only logged, so some pointers may already be nulled when
		// the method returns.
		try {
			walker.walkIncludes(fix);
		} catch (InvocationTargetException e) {
			log.error(e);
		}
		// Logs the total number of SE and SUF pointers unresolved across all visited assemblies.
		log.info(Messages.createFixOperation_pruned_included_SEs, new Object[] { pruneCount[0] });
	}

	
	/**
	 * Builds an include for se that lists only the selectors the expander marked for it. se is
	 * expected to have an entry in expanderSEMap, because the looked-up set is used without a null
	 * check. The tolerance comes from se's own version.
	 */
	public static IIncludedShareableEntity createISE(SelectorExpander.ShareableEntityMap expanderSEMap, IShareableEntity se) {
		Set expandedSelectors = expanderSEMap.get(se);
		
		IIncludedShareableEntity ise = CicFactory.getInstance().createIncludedShareableEntity(se);
		ise.setTolerance(VersionUtil.getDefaultTolerance(se.getVersion()));
		
		// include only the expanded selectors
		Iterator iter = se.getSelectors().iterator();
		while(iter.hasNext()) {
			IContentSelector selector = (IContentSelector)iter.next();
			// Selectors of se that the expander did not select are left out of the include
			// entirely.
			if (! expandedSelectors.contains(selector)) {
				continue;
			}
			
			IncludedShareableEntitySelector ises = new IncludedShareableEntitySelector(selector.getIdentity());
			// Each kept selector is included under a "selected by fixSelector" expression instead
			// of unconditionally.
			ises.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy("fixSelector"));
			ise.addIncludedSelector(ises);
		}
		
		return ise;
	}




	/**
	 * Creates a plain include for suf with no tolerance or selector narrowing, unlike createISE.
	 */
	public static IIncludedSuFragment createISUF(ISuFragment suf) {
		IIncludedSuFragment isuf = CicFactory.getInstance().createIncludedSuFragment(suf);

		return isuf;
	}


	/**
	 * Runs model validation on the given content, swapping in a different validation filter for
	 * the duration of the call. A non-OK result is flattened, logged to the plugin log and
	 * returned, and an OK status is returned unchanged.
	 */
	public static IStatus validate(IRepositoryGroup service, IContent[] components, IProgressMonitor monitor) {
		// temporarily narrow the model validation filter; restored in finally
		String prevFilter = UserOptions.set(UserOptions.CIC_MODEL_VALIDATION_FILTER, "-2,3,9");
		
		

		ValidationService validationService = new ValidationService(service);

		try {
			
			IStatus validationStatus = validationService.validate(components, monitor);
			if (!validationStatus.isOK()) {
				String msg;
				// ERROR severity gets the "failed" message; warnings and other non-OK severities
				// get the plain subtask message.
				if (validationStatus.getSeverity() == IStatus.ERROR) {
					msg = Messages.createFixOperation_validationSubtask_failed;
				} else {
					msg = Messages.createFixOperation_validationSubTask;
				}
				validationStatus = MultiStatusUtil.newFlattenedStatus(CicAuthorCorePlugin.getPluginId(), validationStatus, msg);

				CicAuthorCorePlugin.getDefault().getLog().log(validationStatus);
			}
			return validationStatus;
		} finally {
			// Runs even if validation throws, so the global user option never keeps the temporary
			// filter.
			UserOptions.set(UserOptions.CIC_MODEL_VALIDATION_FILTER, prevFilter);
		}
	}


	/**
	 * Serializes only the included selectors of ise; with the same writer on both sides the
	 * strings can be compared for equality.
	 */
	public static String includedSelectorsToXML(CICWriter w, IIncludedShareableEntity ise) {
		return CICWriter.toXMLIncludedSelectors(w, ise);
	}


	public static void validateFixSEs(MultiStatus ms, FullFix fullFix) {
		validateFixSEs(ms, fullFix, fullFix.getFixSEsOrSUFs());
	}
	
	
	/**
	 * Accepts any object that is an IShareableItem, meaning SEs and SUFs.
	 */
	public static final FilterCollectionUtil.CollectionFilter COLLECTION_FILTER_SES_OR_SUFS = new FilterCollectionUtil.InstanceOfFilter(IShareableItem.class);


	/**
	 * Returns the included assemblies and every shareable item found in the fix's content
	 * collection.
	 */
	public static Collection getFixIncludedSEsAndSUFs(final IFix fix) {
		ContentCollection fixCollection = new ContentCollection(fix, null, 2, false, new NullProgressMonitor());
		ArrayList fixSEs= new ArrayList();
		
		
		FilterCollectionUtil.filter(fixCollection, fixSEs, new FilterCollectionUtil.CollectionFilter() {
			public boolean include(Object o) {
				// The fix's own assembly is excluded here, and because of the else-if it is never
				// reconsidered as an IShareableItem.
				if (o instanceof IAssembly) {
					IAssembly assembly = (IAssembly)o;
					// filter included assemblies (not the assembly for the fix)
					if (assembly != fix.getAssembly()) {
						return true;
					}
				} else if (o instanceof IShareableItem) {
					return true;
				}
				return false;
			}});

		return fixSEs;
	}
	

	/**
	 * Collects only the included assemblies of fix, excluding its own assembly, and validates each
	 * against its base counterpart.
	 */
	public static void validateFixSEs(MultiStatus ms, FullFix fullFix, final IFix fix) {
		
		ContentCollection fixCollection = new ContentCollection(fix, null, 2, false, new NullProgressMonitor());
		ArrayList fixAssemblies= new ArrayList();
		
		
		FilterCollectionUtil.filter(fixCollection, fixAssemblies, new FilterCollectionUtil.CollectionFilter() {
			public boolean include(Object o) {
				if (o instanceof IAssembly) {
					IAssembly assembly = (IAssembly)o;
					// filter included assemblies (not the assembly for the fix)
					if (assembly != fix.getAssembly()) {
						return true;
					}
				}
				return false;
			}});
		
		// Passes a Collection, so this calls the private overload.
		validateFixSEs(ms, fullFix, fixAssemblies);
	}

	
	/** Validate the assemblies in 'ses' against their known non-equivalent base counterparts.
	 * 
	 * @param ms
	 * @param fullFix
	 * @param ses
	 */
	private static void validateFixSEs(MultiStatus ms, FullFix fullFix, Collection ses) {
		// iterate over all assemblies, including all child assemblies

		Collection fixAssemblies = FilterCollectionUtil.filter(ses, IAssembly.class);

		for(Iterator iter = fixAssemblies.iterator(); iter.hasNext();) {
			IAssembly fixAssembly = (IAssembly)iter.next();
		
			// Assemblies with no known non-equivalent pair are skipped, so only changed assemblies
			// are validated.
			ShareableItemSetEquivalent.ShareableItemPair pair = fullFix.getEquivalentItems().getKnownNonEquivalentPair(fixAssembly);
			if (pair == null ) {
				continue;
			}
			
			validateFixAssembly(ms, pair);
		}
	}
	
	
	
	/**
	 * All validation findings are WARNING severity, so they never raise the MultiStatus to ERROR.
	 */
	private static void addValidationMessage(MultiStatus ms, String msg, int code) {
		IStatus status = new Status(IStatus.WARNING, pluginId, code, msg, null);
		
		ms.add(status);
	}

	/**
	 * Groups a finding with the fix and base XML as two child warnings, for side-by-side display.
	 */
	private static void addValidationComparison(MultiStatus ms, String msg, int code, Object baseDetail, Object fixDetail) {
		MultiStatus ms2 = new MultiStatus(pluginId, code, msg, null);
		IStatus status = new Status(IStatus.WARNING, pluginId, code, NLS.bind(Messages.FixDiff_validate_assembly_fix_detail, fixDetail), null);
		ms2.add(status);
		status = new Status(IStatus.WARNING, pluginId, code, NLS.bind(Messages.FixDiff_validate_assembly_base_detail, baseDetail), null);
		ms2.add(status);
		
		ms.add(ms2);
	}
	
	
	/**
	 * Reports assembly changes a fix cannot express. An assembly added with no base counterpart,
	 * or a base item that is not an assembly, gets a single warning and nothing more. Otherwise
	 * selector additions and added includes go into a per-assembly MultiStatus. Changed selector
	 * XML goes straight to ms as a comparison.
	 */
	private static void validateFixAssembly(MultiStatus ms, ShareableItemSetEquivalent.ShareableItemPair pair) {
		IAssembly fixAssembly = (IAssembly)pair.getTargetItem();
		if (pair.getBaseItem() == null) {
			addValidationMessage(ms, NLS.bind(Messages.FixDiff_validate_add_assembly_not_supported, fixAssembly), 7050);
			return;
		} else if (! (pair.getBaseItem() instanceof IAssembly)) {
			addValidationMessage(ms, NLS.bind(Messages.FixDiff_validate_change_se_to_assembly_not_supported, fixAssembly), 7051);
			return;
		}
		
		// Collects this assembly's findings and is added to ms only if it ends up non-OK.
		MultiStatus ms2 = new MultiStatus(pluginId, 0,
				NLS.bind(Messages.FixDiff_validate_changed_assembly, fixAssembly),
				null);
		
		IAssembly baseAssembly = (IAssembly)pair.getBaseItem();
				
		// The same writer and mode serialize both sides, so differing strings mean differing
		// content.
		CICWriter equivalentWriter = new CICWriter();
		equivalentWriter.setMode(3);

		// 1) ensure that the selectors have not changed
		
		Iterator iter = fixAssembly.getSelectors().iterator();
		while (iter.hasNext()) {
			IContentSelector fixSel = (IContentSelector)iter.next();
			
			// Selectors are matched by identity; selectors that exist only in the base are not
			// reported.
			IContentSelector baseSel = baseAssembly.getSelector(fixSel.getIdentity(), false);
			if (baseSel == null) {
				addValidationMessage(ms2, NLS.bind(Messages.FixDiff_validate_assembly_add_selector_not_supported, fixSel), 7053);
				continue;
			}

			String fixSelXml = CICWriter.toXML(equivalentWriter, fixSel);
			String baseSelXml = CICWriter.toXML(equivalentWriter, baseSel);
			if (! fixSelXml.equals(baseSelXml)) {
				addValidationComparison(ms, NLS.bind(Messages.FixDiff_validate_assembly_selector_change_not_supported, fixSel), 7054, baseSelXml, fixSelXml);
			}
		}
		
		// 2) ensure ISEs have not changed selectors

		// iterate over fix ISE's.
		Collection pairs = pairISEs(baseAssembly, fixAssembly);
		// Pairs come from pairISEs, so only identities present in the fix assembly appear.
		Iterator iter1 = pairs.iterator();
		while(iter1.hasNext()) {
			ISEPair isePair = (ISEPair)iter1.next();

			IIncludedShareableEntity baseISE = isePair.getBaseISE();
			IIncludedShareableEntity fixISE = isePair.getTargetISE();

			// ISEs that only exist in the base are skipped
			if (fixISE == null) {
				continue;
			}
			
			// An extra include with an identity also found in the base also reaches this branch;
			// for example, two fix includes against one base include give the pair (null, second
			// fix include).
			if (baseISE  == null) {
				addValidationMessage(ms2, NLS.bind(Messages.FixDiff_validate_assembly_add_ise_not_supported, fixISE), 7055);
				continue;
			}
			
			String fixSelXml = CreateFixUtil.includedSelectorsToXML(equivalentWriter, fixISE);
			String baseSelXml = CreateFixUtil.includedSelectorsToXML(equivalentWriter, baseISE);
			// Compares only the included selectors, not the include's tolerance or other
			// attributes.
			if (! fixSelXml.equals(baseSelXml)) {
				// detected a change in the XML of the included shareable entity
				addValidationComparison(ms, NLS.bind(Messages.FixDiff_validate_assembly_ise_selector_change_not_supported, fixISE), 7056, baseSelXml, fixSelXml);
			}
		}
		
		// If our MultiStatus has added any messages, then add it to the outer status
		if (! ms2.isOK()) {
			// A MultiStatus holding only WARNING children is non-OK, so any finding above causes
			// it to be attached.
			ms.add(ms2);
		}
	}

	/**
	 * Indexes included SEs by identity. Each identity maps to a list kept in iteration order, so
	 * duplicates are preserved.
	 */
	static class FindISE {
		private HashMap /* Identity -> ISE */ mapISEIDtoISE;
		
		FindISE(Collection /* Included SE */ ises) {
			mapISEIDtoISE = new HashMap(ises.size());
			for(Iterator iter = ises.iterator(); iter.hasNext();) {
				IIncludedShareableEntity ise = (IIncludedShareableEntity)iter.next();

				// Creates the per-identity list on first use, sized for the common single-entry
				// case.
				MapListUtil.addMapList(mapISEIDtoISE, new MapListUtil.ICollectionFactory() {
					public Collection createCollection() {
						return new ArrayList(1);
					}}, ise.getIdentity(), ise);
			}
		}
		
		/** Find included SE matching 'ise' in the map.
		 * Takes into account that there may be more than 1 included SE with the same identity in the assembly.
		 * 
		 * @param ise
		 * @return ISE in the map matching given ise
		 */
		List findISEs(IIncludedShareableEntity ise) {
			// Never null; an unknown identity gives an empty list.
			List myISEs = (List)MapListUtil.getMapListEmptyIfNone(mapISEIDtoISE, ise.getIdentity());

			return myISEs;
		}
	}
	
	/**
	 * Either side may be null when one assembly has fewer includes of an identity than the other.
	 */
	static class ISEPair {
		private final IIncludedShareableEntity base;
		private final IIncludedShareableEntity target;
		
		public ISEPair(IIncludedShareableEntity base, IIncludedShareableEntity target) {
			this.base = base;
			this.target = target;
		}

		public IIncludedShareableEntity getBaseISE() {
			return this.base;
		}

		public IIncludedShareableEntity getTargetISE() {
			return this.target;
		}
	}
	
	/** Pair up the Included SE's of the base and target assembly. Included SE's sharing the same
	 * identity are paired by their position; where one side has fewer of them, the missing
	 * entries of the pair are null. Identities that only occur in the base are not paired.
	 */
	static Collection pairISEs(IAssembly baseAssembly, IAssembly targetAssembly) {
		// Only IIncludedShareableEntity children take part; SUF includes and other children are
		// ignored.
		Collection allBaseISEs = FilterCollectionUtil.filter(baseAssembly.getChildren(), IIncludedShareableEntity.class);
		Collection allTargetISEs = FilterCollectionUtil.filter(targetAssembly.getChildren(), IIncludedShareableEntity.class);
		
		FindISE findBaseISE = new FindISE(allBaseISEs);
		FindISE findTargetISE = new FindISE(allTargetISEs);
		
		
		// Tracks identities already expanded, so duplicates in the target produce their pairs only
		// once.
		HashSet processed = new HashSet(allTargetISEs.size());
		ArrayList pairs = new ArrayList(allTargetISEs.size());
		
		for(Iterator iter = allTargetISEs.iterator(); iter.hasNext();) {
			IIncludedShareableEntity iseTarget = (IIncludedShareableEntity)iter.next();
			
			// Example: target includes A, A, B give pairs for A when the first A is seen; the
			// second A is skipped here.
			if (! processed.add(iseTarget.getIdentity())) {
				continue;
			}
			
			List baseISEs = findBaseISE.findISEs(iseTarget);
			List targetISEs = findTargetISE.findISEs(iseTarget);
			
			// Pads the shorter side. With base [a1, a2] and target [t1], n is 2, giving (a1, t1)
			// and (a2, null).
			int n = Math.max(baseISEs.size(), targetISEs.size());
			
			ArrayList newPairs = new ArrayList(n);
			for(int i = 0; i < n; ++i) {
				IIncludedShareableEntity baseISE = i < baseISEs.size() ? (IIncludedShareableEntity)baseISEs.get(i) : null;
				IIncludedShareableEntity targetISE = i < targetISEs.size() ? (IIncludedShareableEntity)targetISEs.get(i) : null;
				
				newPairs.add(new ISEPair(baseISE, targetISE));
			}
			
			// Pairs appear in order of each identity's first occurrence in the target.
			pairs.addAll(newPairs);
		}
		
		return pairs;
	}	
}
