/*
 * Computes the selection closure of an assembly. It first runs the superclass's selector
 * computation. It then looks up each included shareable entity and each included SU fragment
 * through the repository search, building a child closure for each match. When enabled, it also
 * rewrites the included versions and tolerances to the matches it finds. Finally it computes every
 * child recursively. Errors gather in the inherited fStatus, and once it holds an ERROR each later
 * stage returns early. Each child's selection state is seeded from this closure's fState.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorIncludedSelector;
import com.ibm.cic.dev.core.model.IAuthorIncludedShareableEntity;
import com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IUniqueItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class AssemblyClosure extends SelectorBasedClosure {

	/**
	 * Included shareable entities and SU fragments, read from the assembly once at construction;
	 * later edits to the assembly's include lists are not seen here.
	 */
	private IAuthorIncludedShareableEntity[] fISEs;
	private IAuthorIncludedSuFragment[] fISFs;
	/**
	 * Handed unchanged to every child closure this class creates.
	 */
	private String fQualifier;

	
	public AssemblyClosure(IAuthorAssembly content, Version imTarget, String qualifier) {
		this(content, imTarget, qualifier, true);
	}
	
	/**
	 * When updateVersionAndTolerances is set, this writes the number of included entities back
	 * into the assembly. For example, three ISEs give an SE count of 3.
	 */
	public AssemblyClosure(IAuthorAssembly content, Version imTarget, String qualifier, boolean updateVersionAndTolerances) {
		super(content, imTarget);
		fQualifier = qualifier;
		fISEs = content.getISEs();
		fISFs = content.getIncludedSuFragments();
		updateContentVersionsAndTolerances = updateVersionAndTolerances;
		if(updateContentVersionsAndTolerances)
			content.setSECount(fISEs.length);
	}

	public SelectionState getSelectionState() {
		return fState;
	}

	public IStatus compute(IAuthorRepositorySearch search, IProgressMonitor monitor) {
		monitor = ProgressUtils.checkMonitor(monitor);
		// Total work is one tick for the selectors, one per ISE, one per SU fragment and one per
		// computed child. For example, 3 ISEs and 2 fragments give 2*3 + 1 + 2*2 = 11. Since there
		// is at most one child per ISE and per fragment, the ticks never exceed the total.
		monitor.beginTask(Messages.bind(Messages.AssemblyClosure_computine, fContent.getId(), fContent.getVersion()), 2 * fISEs.length + 1 + 2 * fISFs.length);
		
		try {
			// selectors must be first
			SubProgressMonitor selectorSub = new SubProgressMonitor(monitor, 1);
			IStatus stat = super.compute(search, selectorSub);
			selectorSub.done();
			// A non-OK selector result is returned as is, so no entities are searched.
			if(!stat.isOK())
				return stat;
			
			// find all the ISEs
			IUniqueItem[] iseUnique = ClosureUtils.toUnique(fISEs);
			// checkUnique is expected to flag duplicate ids in fStatus. Any ERROR already
			// recorded, including from earlier stages, stops the computation here.
			checkUnique(iseUnique);
			if(fStatus.matches(IStatus.ERROR))
				return fStatus;
			
			for(int i = 0 ; i < fISEs.length; i++){
				trySelectISE(fISEs[i], search);
				monitor.worked(1);
			}
			
			// find the included fragments
			IUniqueItem[] isfUnique = ClosureUtils.toUnique(fISFs);
			checkUnique(isfUnique);
			if(fStatus.matches(IStatus.ERROR))
				return fStatus;
			
			for(int i = 0 ; i < fISFs.length; i++){
				trySelectISUFragment(fISFs[i], search);
				monitor.worked(1);
			}	
			
			//make sure update persists
			ISourceFile sf = fContent.getSourceFile();
			if(sf != null)
				sf.refreshModel();

			
			// Children are computed only when no lookup failed; their statuses are merged into
			// this closure's status.
			if(!fStatus.matches(IStatus.ERROR)){
				// now go through and finish off whatever is under us
				IClosure[] children = getChildren();
				for(int i = 0; i < children.length; i++){
					SubProgressMonitor childSub =  new SubProgressMonitor(monitor, 1);
					IStatus cStat = children[i].compute(search, childSub);
					fStatus.addAll(cStat);
					childSub.done();
				}
			}
		} catch (CoreException ce){
			fStatus.add(ce.getStatus());
		} finally {
			monitor.done();
		}
	
		return fStatus;
	}

	/**
	 * Marks every selector in the inherited fAvailable as selected, each with a fresh
	 * associated-selector list.
	 */
	public void selectAllSelectors() {
		for(int i = 0; i < fAvailable.length; i++)
			doSelectSelector(fAvailable[i], new ArrayList());
	}

	/**
	 * Looks up the fragment by id, tolerance and version, recording an error when nothing matches.
	 * Every included selector id must exist on the found fragment, and the first missing one ends
	 * the method with an ERROR. Unlike entities, fragment selectors are not evaluated; the child
	 * is added once every id checks out.
	 */
	protected void trySelectISUFragment(IAuthorIncludedSuFragment fragment,
			IAuthorRepositorySearch search) throws CoreException {
		IAuthorSUFragment frag = search.findSuFragment(fragment.getId(), 
					fragment.getTolerance(), fragment.getVersion(), new NullProgressMonitor());
		if(frag == null){
			addError(fragment, Messages.bind(Messages.AssemblyClosure_errMissingSuFragment, fragment.getDisplayString()));
		} else {
			if(updateContentVersionsAndTolerances)
				updateIncludedSuFragment(fragment, frag);
			IClosure fragClosure = createChildForContent(frag);
			if(fragClosure != null){
				IAuthorIncludedSelector[] incSels = fragment.getIncludedSelectors();
				IUniqueItem[] unique = ClosureUtils.toUnique(incSels);
				checkUnique(unique);
				if(fStatus.matches(IStatus.ERROR))
					return;
				
				for(int i=0; i < incSels.length; i++){
					IAuthorSelector sel = frag.getSelector(incSels[i].getSelectorId());
					if(sel == null){
						addError(incSels[i],
								Messages.bind(Messages.AssemblyClosure_errBadSuFragSelector, 
										incSels[i].getSelectorId(), frag.getDisplayString()));						
					} 
					if(fStatus.matches(IStatus.ERROR))
						return;
				}			
				IClosure child = createChildForContent(frag);
				addChild(child);
			}
			
		}
		
		
	}

	/**
	 * Removes the tolerance attribute from the underlying XML and pins the include to the exact
	 * version of the fragment that was found.
	 */
	protected void updateIncludedSuFragment(IAuthorIncludedSuFragment include, IAuthorSUFragment fragment) {
		IXMLTextModelItem incFrag = include.getAdapter(IXMLTextModelItem.class);
		incFrag.removeAttribute("tolerance");
		include.setVersion(fragment.getVersion());
	}

	/**
	 * Resolves one included shareable entity and decides whether its child closure is kept. For
	 * example, if an entity has two included selectors and only one expression evaluates true,
	 * selCount is 1 and the child is added with that single selector marked as selected.
	 */
	protected void trySelectISE(IAuthorIncludedShareableEntity ise, IAuthorRepositorySearch search) throws CoreException{
		IAuthorShareableEntity se = search.findShareableEntity(ise.getId(), ise.getTolerance(), ise.getVersion(), new NullProgressMonitor());
		if(se == null){
			addError(ise,
					Messages.bind(Messages.AssemblyClosure_missingSE, new Object[] {
							ise.getId(),
							ise.getTolerance() == null ? "[0.0.0,0.0.0]" : ise.getTolerance().toString(), //$NON-NLS-1$
							ise.getVersion() == null ? "0.0.0" : ise.getVersionString()})); //$NON-NLS-1$
		} else {
			// do an update of the version and tolerance
			if(updateContentVersionsAndTolerances)
				updateISE(ise, se);
			
			// Catches errors that updateISE may have just added, such as a version mismatch or a
			// missing tolerance.
			if(fStatus.matches(IStatus.ERROR))
				return;

			//now check on selection
			IClosure sub = createChildForContent(se);
			int selCount = 0;
			if(sub != null){				
				IAuthorIncludedSelector[] incSels = ise.getIncludedSelectors();
				IUniqueItem[] unique = ClosureUtils.toUnique(incSels);
				checkUnique(unique);
				if(fStatus.matches(IStatus.ERROR))
					return;
				
				for(int i=0; i < incSels.length; i++){
					IAuthorSelector seSel = se.getSelector(incSels[i].getSelectorId());
					// Selectors that fail the access check are skipped without being counted.
					if(!checkSelectorAccess(incSels[i], se, seSel))
						continue;
					
					// Receives the associated selectors found by the evaluator; the list is not
					// used after this call.
					ArrayList assocSels = new ArrayList(1);
					if(isIntSelSelected(incSels[i], assocSels)){
						sub.getSelectionState().setSelected(incSels[i].getSelectorId());
						selCount++;
					}
				}
			}
			
			// only keep the child if at least one of its selectors was selected
			if(!fStatus.matches(IStatus.ERROR) && selCount > 0)
				addChild(sub);
		}
	}
	
	/**
	 * Evaluates the selector's raw selection expression against this closure's fState. A selector
	 * with no expression is reported as an error and counts as not selected.
	 */
	protected boolean isIntSelSelected(IAuthorIncludedSelector incSel, List assocSels) throws CoreException {
		IXMLTextModelItem expr = ClosureUtils.getRawSelectionExpression(incSel);
		if(expr != null)
			return fEvaluator.evaluate(null, fState, expr, incSel, assocSels);
		
		addError(incSel, Messages.AssemblyClosure_missingExpressing);
		return false;
	}
	

	/**
	 * When the tolerance is missing or the wildcard range, it is replaced by the default tolerance
	 * for the matched version. When only its minimum is the wildcard version, that minimum is
	 * replaced by the matched version. A missing or wildcard version is set to the matched one. A
	 * concrete version that differs is an error, for example 1.0.0 declared against a 1.0.1 match.
	 */
	protected void updateISE(IAuthorIncludedShareableEntity ise, IAuthorShareableEntity match) {
		VersionRange tol = ise.getTolerance();
		if(tol == null || CoreNomenclature.WILDCARD_VERSION_RANGE.equals(tol)){
			tol = VersionUtil.getDefaultTolerance(match.getVersion());
			if(tol == null) {
				addError(
						ise,
						Messages.bind(Messages.AssemblyClosure_errNoTolerance,
								ise.getDisplayString(), match.getDisplayString()));
				// Returning here leaves the version unchecked for this entity.
				return;
			}
			ise.setTolerance(tol);
		} else if(CoreNomenclature.WILDCARD_VERSION.equals(tol.getMinimum())){
			// just update the tolerance version
			tol = VersionUtil.replaceMinimumForVersion(match.getVersion(), tol);
			if(tol == null) {
				addError(
						ise,
						Messages.bind(Messages.AssemblyClosure_errNoTolerance,
								ise.getDisplayString(), match.getDisplayString()));
				return;
			}
			ise.setTolerance(tol);
		}
		Version v = ise.getVersion();
		if(v == null || v.equals(CoreNomenclature.WILDCARD_VERSION)){
			ise.setVersion( match.getVersion());
		} else {
			if(!match.getVersion().equals(v))
				addError(ise, Messages.bind(Messages.AssemblyClosure_versionMismatch, 
						new Object[] {v.toString(), match.getVersion().toString(), match.getId()}));
		}
		
	}

	/**
	 * Picks the closure type from the runtime type of the content and returns null for any other
	 * content type. Each new child inherits this closure's target, qualifier and update flag, and
	 * its selection state is filled from fState.
	 */
	public IClosure createChildForContent(IAuthorContent se) {
		IClosure ret = null;
		if(se instanceof IAuthorAssembly)
			ret = new AssemblyClosure((IAuthorAssembly) se, fIMTarget, fQualifier, updateContentVersionsAndTolerances);
		else if(se instanceof IAuthorSU)
			ret = new SUClosure((IAuthorSU) se, fIMTarget, fQualifier, updateContentVersionsAndTolerances);
		else if(se instanceof IAuthorSUFragment){
			ret = new SuFragmentClosure((IAuthorSUFragment) se, fIMTarget, fQualifier, updateContentVersionsAndTolerances);
		}
		if(ret != null)
			fState.populateSubState(ret.getSelectionState());
		return ret;
	}

	/**
	 * Only the entity array is cleared here; the fragment array is kept.
	 */
	public void dispose() {
		fISEs = null;
		super.dispose();
	}
	
	/**
	 * Searches direct children only. It returns the first SU closure whose id equals the
	 * requirement's id and whose version lies in its tolerance, or null when none does.
	 */
	public SUClosure getSuClosure(IAuthorReqShareEntity rse) {
		IClosure[] children = getChildren();
		for (IClosure closure : children) {
			if (closure instanceof SUClosure) {
				if (closure.getContent().getId().equals(rse.getId())
					&& rse.getTolerance().isIncluded(closure.getContent().getVersion())) {
					return (SUClosure)closure;
				}
			}
		}
		return null;
	}
}
