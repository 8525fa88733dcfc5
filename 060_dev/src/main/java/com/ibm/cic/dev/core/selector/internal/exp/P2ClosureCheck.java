/*
 * Checks a set of closures for units that mix p2Eclipse adapters with eclipse adapters carrying
 * artifacts, across the SU and SU fragment closures inside each top-level closure. execute checks
 * the closures in order and stops at the first error or cancellation. For each closure the
 * tracking fields are reset and the tree is walked; offerings or fixes without errors then get an
 * eclipseCompatibility property.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.p2.internal.OpUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class P2ClosureCheck {
	
	private boolean	hasP2;
	private boolean	hasEclipseWithArtifacts;
	/**
	 * Overwritten each time a p2Eclipse closure is recorded, so it names the latest one; it points
	 * at the other side of a conflict.
	 */
	private IUOwningClosure firstP2;
	private IUOwningClosure firstEclipseWithArtifacts;
	
	public P2ClosureCheck(){
		hasP2 = false;
		hasEclipseWithArtifacts = false;
		firstP2 = null;
		firstEclipseWithArtifacts = null;
	}
	
	public IStatus execute(IClosure[] closures, IProgressMonitor monitor){
		monitor = OpUtils.checkMonitor(monitor);
		monitor.beginTask(Messages.P2ClosureCheck_taskValidate, closures.length);
		MultiStatus ms = OpUtils.newMultiStatus();
		
		try{
			for (int i = 0; i < closures.length && ms.isOK() && 
			!monitor.isCanceled(); i++) {
				IClosure closure = closures[i];
				checkClosure(ms, closure);
				monitor.worked(1);
			}
					
		}
		finally{
			monitor.done();
		}
		return ms;		
	}

	private void checkClosure(MultiStatus ms, IClosure closure) {
		hasP2 = false;
		hasEclipseWithArtifacts = false;
		firstP2 = null;
		firstEclipseWithArtifacts = null;
		
		closure.acceptVisitor(new ClosureVisitor(ms));
		if(ms.isOK()){
			if(closure instanceof OfferingClosure ||
					closure instanceof FixClosure){
				String eclipseCompatibility;
				// p2 wins when any SU used p2Eclipse, classic applies when only eclipse units with
				// artifacts were seen, and both applies when neither appeared.
				if(hasP2){
					eclipseCompatibility = "p2";
				}
				else if(hasEclipseWithArtifacts){
					eclipseCompatibility = "classic";
				}
				else{
					eclipseCompatibility = "both";
				}
				IAuthorContent content = closure.getContent();
				content.setProperty("eclipseCompatibility", eclipseCompatibility);
			}
		}
		
	}

	/**
	 * A conflict is reported on the current closure and on the recorded closure of the opposite
	 * kind. Otherwise the closure's kind is recorded, with eclipse-with-artifacts checked first.
	 */
	protected void checkIUOwningClosure(MultiStatus ms, IUOwningClosure iuC){
		if(iuC.hasP2EclipseAdapterIUs() && hasEclipseWithArtifacts){
			StandardErrors.addError(iuC.getContent(), Messages.P2ClosureCheck_errMixedAdapters, ms);
			if(firstEclipseWithArtifacts != null){
				StandardErrors.addError(firstEclipseWithArtifacts.getContent(), Messages.P2ClosureCheck_mixedAdapter1, ms);					
			}
		}
		else if(iuC.hasEclipseAdapterIUsWithArtifacts() && hasP2){
			StandardErrors.addError(iuC.getContent(), Messages.P2ClosureCheck_errMixedAdapters2, ms);
			if(firstP2 != null){
				StandardErrors.addError(firstP2.getContent(), Messages.P2ClosureCheck_mixedAdapter2, ms);	
			}
		}
		else{
			if(iuC.hasEclipseAdapterIUsWithArtifacts()){
				hasEclipseWithArtifacts = true;
				firstEclipseWithArtifacts = iuC;
			}
			else if(iuC.hasP2EclipseAdapterIUs()){
				hasP2 = true;
				firstP2 = iuC;
			}
		}
	}
	private final class ClosureVisitor implements IClosure.IClosureVisitor {
		private MultiStatus ms;

		private ClosureVisitor(MultiStatus ms) {
			this.ms = ms;
		}

		/**
		 * Returns false once an error is recorded. SU and SU fragment closures are checked and
		 * answered with false; every other closure returns true.
		 */
		public boolean visit(IClosure closure) {
			if (!ms.isOK()) {
				return false;
			}
			if (closure instanceof SUClosure
					|| closure instanceof SuFragmentClosure) {
				IUOwningClosure iuC = (IUOwningClosure) closure;
				checkIUOwningClosure(ms, iuC);
				return false;
				
			}
			return true;
		}
	}

}
