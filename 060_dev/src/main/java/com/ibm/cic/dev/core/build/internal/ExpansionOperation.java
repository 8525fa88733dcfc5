/*
 * Expands authored content into closures and fills each closure with the p2 install units and
 * artifacts it needs. execute builds one closure per content item by type and computes it against
 * the repository search. When auto-inclusion is on, it then attaches SU fragments to the main
 * assembly of offering and fix closures. Next it runs a p2 closure check over all closures, and
 * finally it resolves each closure's p2 references through one locator over all p2 sources and
 * slices them. Every stage writes into the shared fStatus and fClosures, and the next stage is
 * skipped once an error is recorded.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorP2Reference;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.selector.internal.exp.AssemblyClosure;
import com.ibm.cic.dev.core.selector.internal.exp.FixClosure;
import com.ibm.cic.dev.core.selector.internal.exp.IClosure;
import com.ibm.cic.dev.core.selector.internal.exp.OfferingClosure;
import com.ibm.cic.dev.core.selector.internal.exp.P2ClosureCheck;
import com.ibm.cic.dev.core.selector.internal.exp.P2CollectingClosureVisitor;
import com.ibm.cic.dev.core.selector.internal.exp.SUClosure;
import com.ibm.cic.dev.core.selector.internal.exp.StandardErrors;
import com.ibm.cic.dev.core.selector.internal.exp.SuFragmentClosure;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.internal.DefaultEclipseFoundationBarriers;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class ExpansionOperation {
	
	/**
	 * While slicing closures other than offerings and fixes, an available unit with this id makes
	 * the slicer add its default units.
	 */
	private static final String ORG_ECLIPSE_RCP_FEATURE_GROUP = "org.eclipse.rcp.feature.group"; //$NON-NLS-1$
	private IAuthorContent[] fExports;
	/**
	 * Applied only to offering closures, and only if set before execute.
	 */
	private boolean fPseudo;
	private IOpLogger fLog;
	private IAuthorRepositorySearch fSearch;
	/**
	 * Replaced at the start of each execute; each stage checks it for ERROR severity to decide
	 * whether to go on.
	 */
	private MultiStatus fStatus;
	private Version fIMTarget;
	
	/**
	 * Closures in creation order, including ones whose compute failed.
	 */
	private ArrayList fClosures;
	private boolean fUpdateAllQs;
	private String fQualifier;
	/**
	 * Decides whether execute runs the SU fragment auto-inclusion stage.
	 */
	private boolean fAutoFrags = true;
	

	public ExpansionOperation( IAuthorContent[] content, IAuthorRepositorySearch search, Version imTarget, String qualifier, boolean updateAllQuals, boolean autoIncludeFrags, IOpLogger log) {
		super();
		fExports = content;
		fSearch = search;
		fLog = log;
		fQualifier = qualifier;
		fUpdateAllQs = updateAllQuals;
		fIMTarget = imTarget;
		fClosures = new ArrayList( content.length );
		fAutoFrags = autoIncludeFrags;
	}

	
	public void setPseudoTranslation( boolean val )
	{
		fPseudo = val;
	}
	
	public void setNonProductAllowed(boolean val) {
		// Ignored.
	}
	
	/**
	 * The monitor is split 9 to 1 between the expansion loop and the p2 closure check. On an early
	 * error return, the later stages have not run, so closures may lack p2 units.
	 */
	public IStatus execute( IProgressMonitor monitor )
	{
		fStatus = new MultiStatus( "com.ibm.cic.dev.core", IStatus.OK, Messages.ExpansionOperation_statLabel, null ); //$NON-NLS-1$
		SplitProgressMonitor spm = new SplitProgressMonitor( monitor, new int[] { 9, 1 } );
		IProgressMonitor mon1 = spm.next();
		mon1.beginTask(Messages.ExpansionOperation_expandin, fExports.length+1);
		try
		{
			for( int i = 0; i < fExports.length; i++ ) {
				// Checked before each item, so a cancel or an error from one item stops the
				// remaining items; warnings do not.
				if (mon1.isCanceled() || fStatus.matches(IStatus.ERROR)) {
					break;
				}
				SubProgressMonitor sub = new SubProgressMonitor( mon1, 1);
				if( fExports[i] instanceof IAuthorOffering )
				{
					IStatus s = expandOffering( (IAuthorOffering)fExports[i], sub );
					if( !s.isOK() ) {
						fStatus.add(s);
					}
				}
				else if( fExports[i] instanceof IAuthorAssembly )
				{
					IStatus s = expandAssembly( (IAuthorAssembly)fExports[i], sub );
					if( !s.isOK() ) {
						fStatus.add(s);
					}
				}
				else if( fExports[i] instanceof IAuthorSU ) 
				{
					IStatus s = expandSU( (IAuthorSU)fExports[i], sub );
					if( !s.isOK() ) {
						fStatus.add(s);
					}
				}
				else if( fExports[i] instanceof IAuthorSUFragment )
				{
					IStatus s = expandSuFragment( (IAuthorSUFragment)fExports[i], sub );
					if( !s.isOK() ) {
						fStatus.add(s);
					}
				}
				else if( fExports[i] instanceof IAuthorFix )
				{
					IStatus s = expandFix( (IAuthorFix)fExports[i], sub );
					if( !s.isOK() ) {
						fStatus.add(s);
					}
				}
				else
				{
					// Content of any other type is reported as a warning with its type byte and
					// text, and the loop goes on.
					fStatus.add( Statuses.WARNING.get(Messages.ExpansionOperation_unknown_type, new Object[]{Byte.valueOf(fExports[i].getType()), fExports[i].toString()}));
				}
				sub.done();
			}
			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}

			// Only offering and fix closures take part, since expandAutoIncludeSuFragment finds a
			// main assembly only for those.
			if (fAutoFrags) {
				for (Iterator iter = fClosures.iterator(); iter.hasNext();) {
					IClosure c = (IClosure) iter.next();
					if (c instanceof OfferingClosure
							|| c instanceof FixClosure) {
						SUFragmentCollector fragCollect = new SUFragmentCollector(
								c);
						IStatus s = fragCollect.collect(fSearch);
						if (!s.isOK()) {
							OpUtils.addToStatus(fStatus, s);
						}
						IAuthorSUFragment[] frags = fragCollect
								.getIncludedFragments();
						// For each fragment the collector reports, one auto-include expansion runs
						// per SU closure it returns for that fragment.
						for (int i = 0; i < frags.length; i++) {
							SUClosure[] suClosures = fragCollect
									.getSUClosures(frags[i]);
							for (SUClosure suClosure : suClosures) {
								IStatus fs = expandAutoIncludeSuFragment(c,
										suClosure, frags[i]);
								if (!fs.isOK()) {
									OpUtils.addToStatus(fStatus, fs);
								}
								if (fStatus.matches(IStatus.ERROR)) {
									break;
								}
							}
						}
					}
					if (fStatus.matches(IStatus.ERROR)) {
						break;
					}
				}
			}

			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}
	
			// Auto-included fragment closures are not in this array, since they were added as
			// children of a main assembly.
			IClosure[] closures = getResultingClosures();
					
			P2ClosureCheck p2ClosureCheck = new P2ClosureCheck();
			fStatus.add(p2ClosureCheck.execute(closures, spm.next()));
			
			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}
			
			IP2MetadataSource[] p2Sources = fSearch.getAllP2Sources();
					
			// One locator over every p2 source serves all closures, so a reference resolves the
			// same way whichever closure it came from.
			AggregateP2Locator locator = new AggregateP2Locator(p2Sources);
			for (int i = 0; i < closures.length; i++) {
				P2CollectingClosureVisitor p2Collect = new P2CollectingClosureVisitor();
				closures[i].acceptVisitor(p2Collect);
				HashMap errorLookup = new HashMap();
				IAuthorP2Reference[] p2Refs = p2Collect.getP2References();
				// The sets collapse references that resolve to the same unit, so each unit reaches
				// the slicer once.
				HashSet resolved = new HashSet(p2Refs.length);
				for (int x = 0; x < p2Refs.length; x++) {
					IP2InstallUnit unit = resolveReference(locator, p2Refs[x]);
					if (unit == null) {
						StandardErrors.addError(p2Refs[x], Messages.bind(Messages.ExpansionOperation_errMissingP2Unit,
							p2Refs[x].getDisplayString() ), fStatus);
					} else {
						resolved.add(unit);
						errorLookup.put(unit, p2Refs[x]);
					}
				}
				
				// Returns only after every reference of this closure has been tried, so all its
				// missing units are reported together; later closures are not processed.
				if (fStatus.matches(IStatus.ERROR))
					return fStatus;
				
				IAuthorP2Reference[] selected = p2Collect
						.getSelectedP2References();
				// Unresolved selected references also add errors, but slicing of this closure
				// still runs.
				HashSet selectedP2 = new HashSet(selected.length);
				for (int j = 0; j < selected.length; j++) {
					IP2InstallUnit unit = resolveReference(locator, selected[j]);
					if (unit == null) {
						StandardErrors.addError(selected[j], Messages.bind(Messages.ExpansionOperation_errMissingP2Unit,
							selected[j].getDisplayString() ), fStatus);
					} else {
						selectedP2.add(unit);
						errorLookup.put(unit, selected[j]);
					}
				}
				
				IP2InstallUnit[] sel = (IP2InstallUnit[]) selectedP2
						.toArray(new IP2InstallUnit[selectedP2.size()]);
				IP2InstallUnit[] all = (IP2InstallUnit[]) resolved
						.toArray(new IP2InstallUnit[resolved.size()]);
				
				IStatus p2Stat = sliceP2Units(closures[i], sel, all, locator);
				if (!p2Stat.isOK()) {
					OpUtils.addToStatus(fStatus, p2Stat);
				}
			}
		}
		finally {
			mon1.done();
			spm.done();
			monitor.done();
		}

		return fStatus;			
	}
	

	/**
	 * Looks up the unit by the reference's id and version string; callers treat null as
	 * unresolved.
	 */
	private IP2InstallUnit resolveReference(IP2MetadataLocator locator, IAuthorP2Reference ref) {
		String id = ref.getId();
		String ver = ref.getVersionStr();
		IP2InstallUnit unit = locator.findUnit(id, ver);
		return unit;
	}

	/**
	 * Each expand method logs, registers its closure in fClosures before computing it, and returns
	 * the compute status, so a failing closure still appears in getResultingClosures.
	 */
	private IStatus expandOffering(IAuthorOffering off, IProgressMonitor monitor) {
		fLog.logInfo(Messages.bind(Messages.ExpansionOperation_expandOffering, off.getDisplayString()));
		OfferingClosure closure = new OfferingClosure( off, fIMTarget, fQualifier);
		closure.setPseudoLocalization(fPseudo);
		fClosures.add( closure );
		return closure.compute(fSearch, monitor);
	}
	
	private IStatus expandAssembly(IAuthorAssembly assem, IProgressMonitor monitor) {
		fLog.logInfo(Messages.bind(Messages.ExpansionOperation_expandAssem, assem.getDisplayString()));
		AssemblyClosure closure = new AssemblyClosure(assem, fIMTarget, fQualifier);
		// Assembly and SU closures select all selectors before computing; offering, fragment and
		// fix closures do not.
		closure.selectAllSelectors();
		fClosures.add( closure );
		return closure.compute( fSearch, monitor );
	}


	private IStatus expandSU(IAuthorSU su, IProgressMonitor monitor) {
		fLog.logInfo(Messages.bind(Messages.ExpansionOperation_expandSU, su.getDisplayString()));
		SUClosure closure = new SUClosure( su, fIMTarget, fQualifier );	
		
		closure.selectAllSelectors();
		
		fClosures.add( closure );
		
		return closure.compute( fSearch, monitor );
	}
	
	private IStatus expandSuFragment(IAuthorSUFragment suFragment, IProgressMonitor monitor) {
		fLog.logInfo(Messages.bind(Messages.ExpansionOperation_expandSuFragment, suFragment.getDisplayString()));
		SuFragmentClosure closure = new SuFragmentClosure(suFragment, fIMTarget, fQualifier);
		fClosures.add( closure );
		return closure.compute( fSearch, monitor);
	}

	
	/**
	 * The fix closure is the only one given the update-all-qualifiers flag.
	 */
	private IStatus expandFix(IAuthorFix fix, IProgressMonitor monitor) {
		fLog.logInfo(Messages.bind(Messages.ExpansionOperation_expandingFix, fix.getDisplayString()));
		FixClosure closure = new FixClosure( fix, fIMTarget, fUpdateAllQs, fQualifier );
		fClosures.add( closure );
		return closure.compute( fSearch, monitor );
	}
	
	
	/**
	 * The fragment closure is created as a child of the main assembly and computed against the
	 * target SU closure without progress reporting. It is attached to the main assembly only if it
	 * selects IUs. The fragment is then listed in the authored assembly unless an entry with the
	 * same id and version already exists.
	 */
	private IStatus expandAutoIncludeSuFragment(IClosure root, SUClosure suTarget, IAuthorSUFragment frag) {
		AssemblyClosure mainAssem = null;
		if (root instanceof OfferingClosure) {
			OfferingClosure oc = (OfferingClosure)root;
			mainAssem = oc.getMainAssembly();
		} else if (root instanceof FixClosure) {
			FixClosure fc = (FixClosure)root;
			mainAssem = fc.getMainAssemblyClosure();
		}
		
		if (mainAssem == null) {
			// Neither closure type yielded a main assembly, so there is nowhere to attach the
			// fragment.
			return CICDevCore.getDefault().createErrorStatus("Unable to locate main assembly for " + root.getContent().getDisplayString(), null); //$NON-NLS-1$
		}

		IAuthorAssembly assem = (IAuthorAssembly) mainAssem.getContent();
		MultiStatus ms = OpUtils.newMultiStatus();
		SuFragmentClosure fragClosure = (SuFragmentClosure)mainAssem.createChildForContent(frag);
		fragClosure.setTargetSuClosure(suTarget);
		
		IStatus comp = fragClosure.compute(suTarget, fSearch, new NullProgressMonitor());
		if (!comp.isOK()) {
			OpUtils.addToStatus(ms, comp);
		}
		if (ms.matches(IStatus.ERROR)) {
			return ms;
		}
		
		if (fragClosure.hasSelectedIUs()) {
			mainAssem.addChild(fragClosure);
			// When the fragment is already listed, OK is returned instead of ms, so any non-error
			// entries in ms are not passed back.
			if (alreadyIncludesFragment(assem, frag)) {
				return Status.OK_STATUS;
			}
			assem.addIncludedSuFragment(frag);
		}

		return ms;
	}

	/**
	 * True when any fragment the assembly already includes has the same id and version as frag; an
	 * assembly with no included fragments gives false.
	 */
	private boolean alreadyIncludesFragment(IAuthorAssembly assem, IAuthorSUFragment frag) {
		IAuthorIncludedSuFragment[] fragments = assem.getIncludedSuFragments();
		for (IAuthorIncludedSuFragment fragment : fragments) {
			if (alreadyIncluded(fragment, frag)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean alreadyIncluded(IAuthorIncludedSuFragment incf, IAuthorSUFragment f) {
		if (!incf.getId().equals(f.getId())) {
			return false;
		}
		if (!incf.getVersion().equals(f.getVersion())) {
			return false;
		}
		return true;
	}


	/**
	 * With no selected units, nothing is added, not even the available ones. For offerings and
	 * fixes, default units are always added, each selected unit is sliced, and results reach the
	 * closure only if no error occurred. For other closures, each available unit is added with its
	 * fragments sliced, and results are added whatever the status.
	 */
	private IStatus sliceP2Units( IClosure rootClosure, IP2InstallUnit[] selected, IP2InstallUnit[] available, IP2MetadataLocator locator ) {
		
		if (selected == null || selected.length == 0) {
			return Status.OK_STATUS;
		}
		MultiStatus ms = OpUtils.newMultiStatus();
		
		if (rootClosure instanceof OfferingClosure
			|| rootClosure instanceof FixClosure) {
			CicBuildP2Slicer slicer = new CicBuildP2Slicer(locator, selected);
			slicer.addUnitBarrier(new DefaultEclipseFoundationBarriers());
			IStatus defStat = slicer.addDefaultUnits();
			if (!defStat.isOK()) {
				OpUtils.addToStatus(ms, defStat);
			}
			for (int i = 0; i < selected.length; i++) {
				IStatus s = slicer.sliceInstallUnit(selected[i]);
				if (!s.isOK()) {
					OpUtils.addToStatus(ms, s);
				}
			}
			// An error from the default units or from any slice keeps all units and artifacts, the
			// available ones included, out of the closure.
			if (!ms.matches(IStatus.ERROR)) {
				for (int i = 0; i < available.length; i++) {
					rootClosure.addIncludedP2Unit(available[i]);
				}
				IP2InstallUnit[] sliced = slicer.getUnits();
				for (int i = 0; i < sliced.length; i++) {
					rootClosure.addIncludedP2Unit(sliced[i]);				
				}
				IP2ArtifactKey[] slicedArts = slicer.getArtifacts();
				for (int i = 0; i < slicedArts.length; i++) {
					rootClosure.addIncludedP2Artifact(slicedArts[i]);
				}
			}
		
			return ms;
		}

		CicBuildP2Slicer slicer = new CicBuildP2Slicer(locator, selected);
		slicer.addUnitBarrier(new DefaultEclipseFoundationBarriers());
		// Default units are added only when the RCP feature group is among the available units.
		for( int i = 0; i < available.length; i++ ) {
			if (ORG_ECLIPSE_RCP_FEATURE_GROUP.equals(available[i].getId())) {
				IStatus s = slicer.addDefaultUnits();
				if (!s.isOK()) {
					OpUtils.addToStatus(ms, s);
				}
			}
			slicer.addToResults(available[i]);
			slicer.sliceFragments(available[i]);
		}
		IP2InstallUnit[] sliced = slicer.getUnits();
		for (int i = 0; i < sliced.length; i++) {
			rootClosure.addIncludedP2Unit(sliced[i]);				
		}
		IP2ArtifactKey[] slicedArts = slicer.getArtifacts();
		for (int i = 0; i < slicedArts.length; i++) {
			rootClosure.addIncludedP2Artifact(slicedArts[i]);
		}
		
		return ms;
	}

	
	/**
	 * Returns a new array in creation order; call it after execute to get the computed closures.
	 */
	public IClosure[] getResultingClosures() {
		IClosure[] ret = new IClosure[fClosures.size()];
		ret = (IClosure[])fClosures.toArray(ret);
		return ret;
	}

}
