/*
 * Selects the installable units owned by an offering, SU or SU fragment, and gathers what the
 * selected units carry. The constructor fetches the unit array from whichever of those three
 * content types it receives. compute first runs the inherited selector closure, then checks the
 * units for uniqueness and passes each one to trySelectIU. trySelectIU evaluates the unit's
 * selection expression and, on success, hands the unit to doSelectIU, which records its artifact
 * and P2 references. The two adapter flags persist across units, so a mixed eclipse/p2Eclipse set
 * is caught whichever unit completes the mix.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorModelVisitor;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorP2Reference;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IUniqueItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public abstract class IUOwningClosure extends SelectorBasedClosure {

	/**
	 * Stays null when the content is none of the three types handled in the constructor.
	 */
	protected IAuthorInstallableUnit fAllIus[];
	protected ArrayList fSelectedIUs;
	/* artifact references */
	protected ArrayList fArtifactRefs;
	protected String fQualifer;
	/**
	 * Set once an eclipse-adapter unit with at least one artifact reference is examined. An
	 * eclipse unit without artifacts leaves it false, so such a unit can sit beside p2Eclipse
	 * units.
	 */
	protected boolean fEclipseAdapterArtifacts;

	/**
	 * Every P2 reference found on any examined unit, selected or not, without duplicates;
	 * fP2SelectedRefs holds only those of selected units.
	 */
	protected ArrayList  fP2Refs; 
	protected ArrayList fP2SelectedRefs;
	protected  boolean fP2EclipseAdapter; //Indicates that there is at least 1 IU that has the p2Eclipse adapterId. The goal is the
																								//fail if there is also an IU with that has the eclipse id.
	
	

	public IUOwningClosure(IAuthorContent content, Version imTarget, String qualifier) {
		super(content, imTarget);

		fQualifer = qualifier;
		fArtifactRefs = new ArrayList();
		fSelectedIUs = new ArrayList();
		fP2Refs = new ArrayList();
		fP2SelectedRefs = new ArrayList();
		if (content instanceof IAuthorOffering) {
			IAuthorOffering off = (IAuthorOffering) content;
			fAllIus = off.getIUs();
		}
		else if (content instanceof IAuthorSU) {
			IAuthorSU su = (IAuthorSU) content;
			fAllIus = su.getIUs();

		}
		else if (content instanceof IAuthorSUFragment) {
			IAuthorSUFragment frag = (IAuthorSUFragment) content;
			fAllIus = frag.getInstallableUnits();
		}

	}

	public IStatus compute(IAuthorRepositorySearch search,
			IProgressMonitor monitor) {

		// The progress total is one unit for the inherited selector computation plus one per IU,
		// so 3 IUs give a task of 4 units.
		monitor
				.beginTask(Messages.bind(Messages.IUOwningClosure_iuClosure,
						fContent.getId(), fContent.getVersion().toString()),
						fAllIus.length + 1);
		SubProgressMonitor selSub = new SubProgressMonitor(monitor, 1);
		super.compute(search, selSub);
		selSub.done();

		try {
			// Duplicate IU keys end the computation before any unit is evaluated.
			IUniqueItem[] iuUnique = ClosureUtils.toUnique(fAllIus);
			checkUnique(iuUnique);
			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}

			// Cancellation is checked only once before the loop; a loop that has started runs to
			// the end.
			if (!monitor.isCanceled()) {
				for (int i = 0; i < fAllIus.length; i++) {
					trySelectIU(fAllIus[i]);
					monitor.worked(1);
				}
			}
			// The source model is refreshed even when cancellation skipped the loop.
			fContent.getSourceFile().refreshModel();

		} catch (CoreException e) {
			fStatus.add(e.getStatus());
			return fStatus;
		} finally {

			monitor.done();
		}
		return fStatus;
	}

	public IAuthorInstallableUnit[] getAllIus() {
		return fAllIus;
	}

	public boolean hasSelectedIUs() {
		return !fSelectedIUs.isEmpty();
	}

	/**
	 * Records a unit at most once, and its references are gathered only on that first selection.
	 * Units marked replace.metadata are recorded but contribute no references. Artifact references
	 * are appended without a duplicate check, while selected P2 references are kept distinct.
	 */
	protected void doSelectIU(IAuthorInstallableUnit iu, List associatedSelectors) {
		if (!fSelectedIUs.contains(iu)) {
			fSelectedIUs.add(iu);

			if (!iu.hasProperty("replace.metadata")) {
				iu.accept(new IAuthorModelVisitor() {

					public boolean visit(IAuthorItem item) {
						if (item instanceof IAuthorArtifactReference) {
							fArtifactRefs.add(item);
						}
						else if(item instanceof IAuthorP2Reference){
							//Add selected refs as we go.						
							if(!fP2SelectedRefs.contains(item))
								fP2SelectedRefs.add(item);
						}
						return true;
					}

				});
			}
		}
	}

	/**
	 * Harvests P2 references before evaluating, so fP2Refs covers every examined unit whether or
	 * not it ends up selected. Returns true only when the evaluator accepts the unit's selection
	 * expression against the target SU closure and the current state.
	 */
	public boolean trySelectIU(IAuthorInstallableUnit iu) throws CoreException {
		/**
		 * First get all of the P2 refs.
		 */
		if (!iu.hasProperty("replace.metadata")) {
			iu.accept(new IAuthorModelVisitor() {
				public boolean visit(IAuthorItem item) {				
					if(item instanceof IAuthorP2Reference){
						if(!fP2Refs.contains(item)){
							fP2Refs.add(item);
						}					
					}
					return true;
				}
			});
		}
		
		IXMLTextModelItem selExp = ClosureUtils.getRawSelectionExpression(iu);
		
		List assocSels = new ArrayList(1);
		// A unit without a selection expression is reported as an error against its XML item.
		if (selExp == null) {
			IXMLTextModelItem iuXML = iu
					.getAdapter(IXMLTextModelItem.class);
			StandardErrors.throwError(iu, iuXML, Messages.bind(
					Messages.IUOwningClosure_errNoSelectionExpr, iu.getId(),
					iu.getVersionString()));
		}
		
		// Example: unit A uses eclipse with two artifact references and sets the first flag; a
		// later unit B using p2Eclipse sets the second, and the mixed-state error is raised
		// against B.
		String adapterId = iu.getAdapterId();
        if (adapterId.equals("eclipse")) {
            IAuthorArtifactReference[] artifactReferences = iu
                    .getArtifactReferences();
            if (artifactReferences.length != 0) {
            	fEclipseAdapterArtifacts = true;
            }
        } else if (adapterId.equals("p2Eclipse")){
        	fP2EclipseAdapter = true;
        }       
        /**
		 * keep in this class for now, mixed state is not acceptable.
		 */
        if(fEclipseAdapterArtifacts && fP2EclipseAdapter){
        	IXMLTextModelItem iuXML = iu
			.getAdapter(IXMLTextModelItem.class);
            StandardErrors.throwError(iu, iuXML, Messages.bind(
            	Messages.IUOwningClosure_errMixedP2andEclipse, iu.getId(),
				iu.getVersionString()));
        }
		// assocSels starts empty; it is handed to the evaluator and then passed on to doSelectIU.
		if (fEvaluator.evaluate(getTargetSuClosure(), fState, selExp, iu, assocSels)) {
			doSelectIU(iu,assocSels);
			return true;
		}
		return false;
	}

	public IAuthorArtifactReference[] getArtifactRefs() {
		IAuthorArtifactReference[] refs = new IAuthorArtifactReference[fArtifactRefs
				.size()];
		return (IAuthorArtifactReference[]) fArtifactRefs.toArray(refs);

	}
	
	public IAuthorP2Reference[] getSelectedP2References(){
		
		return (IAuthorP2Reference[]) fP2SelectedRefs.toArray(new IAuthorP2Reference[fP2SelectedRefs.size()]); 
	}
	public IAuthorP2Reference[] getP2References(){
		IAuthorP2Reference[] ret = new IAuthorP2Reference[fP2Refs.size()];
		
		return (IAuthorP2Reference[]) fP2Refs.toArray(ret);
		
		
	}

	/**
	 * Drops the unit array and clears the lists; the getters that read them cannot be used
	 * afterwards.
	 */
	@Override
	public void dispose() {
		fAllIus = null;
		if (fArtifactRefs != null) {
			fArtifactRefs.clear();
			fArtifactRefs = null;
		}
		if (fSelectedIUs != null) {
			fSelectedIUs.clear();
			fSelectedIUs = null;
		}
		if(fP2Refs !=null){
			fP2Refs.clear();
			fP2Refs = null;
		}
		super.dispose();
	}
	
	public boolean hasEclipseAdapterIUsWithArtifacts() {
		return fEclipseAdapterArtifacts;
	}
	
	public boolean hasP2EclipseAdapterIUs(){
		return fP2EclipseAdapter;
	}

}
