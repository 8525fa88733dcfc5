/*
 * Computes the closure for a fix. It selects the fix's own IUs, then finds the main assembly,
 * first among the fix's assemblies and then through the repository search. It registers the fix's
 * assemblies and SUs with the search and builds an AssemblyClosure with all selectors selected.
 * That closure is computed and added as the single child. Problems are collected in a MultiStatus
 * that is returned rather than thrown.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSelector;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class FixClosure extends IUOwningClosure {

	private IAuthorFix fFix;
	private IAuthorAssembly fMain;
	private AssemblyClosure fMainClosure;
	public FixClosure(IAuthorFix fix, Version imTarget, boolean updateAllQuals, String qualifier) {
		super(fix, imTarget, qualifier);
		fFix = fix;
	}

	public IStatus compute(IAuthorRepositorySearch search, IProgressMonitor monitor) {
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", 0, //$NON-NLS-1$
				Messages.bind(Messages.FixClosure_closureStat, fFix.getDisplayString()), null);
		monitor = ProgressUtils.checkMonitor(monitor);
		// Three ticks are used: one for finding the main assembly and two for computing its
		// closure.
		monitor
				.beginTask(Messages.bind(Messages.FixClosure_closureProgMsg, fFix.getDisplayString()), 3);
		
		IAuthorAssembly[] assems = fFix.getAssemblies();
		IAuthorSU[] sus = fFix.getSUs();
		IAuthorInstallableUnit[] ius = fFix.getIUs();
		
		for(int i = 0 ; i < ius.length; i++)
			doSelectIU(ius[i], new ArrayList(0));
				 
		String mainAssem = fFix.getAssemblyId(); 
		Version mainAssemVer = fFix.getAssemblyVer();
		
		
		try {
			SubProgressMonitor searchSub = new SubProgressMonitor(monitor, 1);
			fMain = findMain(mainAssem, mainAssemVer, assems, search, searchSub);
			if(fMain == null){
				// With no main assembly, the status is returned at once and no child closure
				// exists, so getMainAssemblyClosure stays null.
				StandardErrors.addError(fFix, Messages.bind(Messages.FixClosure_errMissingMain, new Object [] {mainAssem, mainAssemVer == null ? "0.0.0" : mainAssemVer.toString(), fFix.getDisplayString()}), ret); //$NON-NLS-1$
				return ret;
			}
			
			//update in case the main wasn't declared in the fix
			fFix.setAssemblyVersion(fMain.getVersion());
			
			//add all content to the repository
			for(int i = 0; i < assems.length; i++)
				search.addContent(assems[i]);
			for(int i = 0; i < sus.length; i++)
				search.addContent(sus[i]);
	
			SelectionState state = new SelectionState(fIMTarget);
			IAuthorSelector[] sels = fMain.getSelectors();
			state.setAllSelectors(sels);
			for(int i = 0; i < sels.length; i++)
				state.setSelected(sels[i].getId());
			
			// fQualifer is inherited from the superclass.
			fMainClosure = new AssemblyClosure(fMain, fIMTarget, fQualifer);
			fMainClosure.selectAllSelectors();
			
			SubProgressMonitor mainAssemMon = new SubProgressMonitor(monitor, 2);
			// The status from the main closure's computation is not merged into the returned
			// MultiStatus.
			fMainClosure.compute(search, mainAssemMon);
			addChild(fMainClosure);		
			return ret;
		} catch (CoreException e){
			ret.add(e.getStatus());
			return ret;
		} finally {
			monitor.done();
		}
		
	}

	/**
	 * Among local assemblies with the requested id, a concrete version accepts only an exact
	 * match, while a null or wildcard version accepts any. The smallest candidate version wins:
	 * with a wildcard and local versions 2.0.0 and 1.0.0, the result is 1.0.0. The repository is
	 * searched only when nothing local matches.
	 */
	private IAuthorAssembly findMain(String id, Version ver, IAuthorAssembly[] localAssems,
			IAuthorRepositorySearch search, IProgressMonitor monitor) throws CoreException {
		try{
			monitor.beginTask(Messages.bind(Messages.FixClosure_progFindingAssembly, id), localAssems.length + 1 );
			//first, try local assems
			IAuthorAssembly match = null;
			for(int i = 0 ; i < localAssems.length; i++){
				if(localAssems[i].getId().equals(id)){
					if(ver != null && !ver.equals(CoreNomenclature.WILDCARD_VERSION)){
						if(ver.equals(localAssems[i].getVersion())){
							if(match == null)
								match = localAssems[i];
							else if(match.getVersion().compareTo(localAssems[i].getVersion()) > 0)
								match = localAssems[i];
						}
					} else {
						if(match == null)
							match = localAssems[i];
						else if(match.getVersion().compareTo(localAssems[i].getVersion()) > 0)
							match = localAssems[i];
					}
				}
				monitor.worked(1);
			}
			if(match == null){
				SubProgressMonitor searchSub = new SubProgressMonitor(monitor, 1);
				match = search.findAssembly(id, ver, searchSub);
			}
			return match;
		} finally {
			monitor.done();
		}
		
	}

	/**
	 * A fix has no selection state of its own, so callers must handle null.
	 */
	public SelectionState getSelectionState() {
		return null;
	}
	public IAuthorAssembly getMainAssembly(){
		return fMain;
	}

	public AssemblyClosure getMainAssemblyClosure(){
		return fMainClosure;
	}

}
