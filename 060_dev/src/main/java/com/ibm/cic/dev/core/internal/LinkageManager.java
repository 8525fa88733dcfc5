/*
 * Checks every cross-reference in an author project's source files and records each unresolved or
 * invalid one as a text problem tagged CATEGORY_LINKAGE on the XML model item. checkProject either
 * runs the check at once or schedules a LinkJob, which also turns the problems into workspace
 * markers. innerCheckProject first strips old linkage problems with ClearProblemsVisitor. It then
 * walks each content index through checkFile, checkRef and checkChildren, and for non-extension
 * offerings it checks the main assembly's closure. Every finding goes through
 * reportAttributeProblem and then report, which adds the problem to the item. The singleton keeps
 * the agent-provided selector ids in fGlobals for the whole session.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.IProblemCollector;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.ITagScanner;
import com.ibm.cic.common.xml.core.IXMLTagToken;
import com.ibm.cic.common.xml.core.TextProblem;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.im.VersionedPredefinedSelectors;
import com.ibm.cic.dev.core.index.IArtifactRefTo;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IContentIndex;
import com.ibm.cic.dev.core.index.IDEntry;
import com.ibm.cic.dev.core.index.IIDReferenceTo;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.internal.index.NamedEntry;
import com.ibm.cic.dev.core.internal.index.SourceFixIndex;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorIncludedShareableEntity;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.internal.CICWorkspace;
import com.ibm.cic.dev.core.model.internal.SourceFile;
import com.ibm.cic.dev.core.selector.internal.exp.AssemblyClosure;
import com.ibm.cic.dev.core.selector.internal.exp.IClosure;
import com.ibm.cic.dev.core.selector.internal.exp.RSEClosureVisitor;
import com.ibm.cic.dev.core.selector.internal.exp.SelectorBasedClosure;
import com.ibm.cic.dev.core.utils.WorkspaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class LinkageManager {
	
	/**
	 * Prefix of a variable reference; ids starting with it are value-checked like predefined
	 * selectors instead of being looked up.
	 */
	private static final String VARSTART = "${"; //$NON-NLS-1$
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static LinkageManager sInst = null;
	/**
	 * Maps each agent selector id to a NamedEntry; isPredefinedSelector only tests whether the key
	 * is present.
	 */
	private HashMap fGlobals;
	private ClearProblemsVisitor fClearVisitor;
	/**
	 * Category set on every problem this class creates, so ClearProblemsVisitor can remove exactly
	 * these and leave other problems on the item.
	 */
	public static final byte CATEGORY_LINKAGE = 102;
	
	/**
	 * Agent selectors are read only here, so the set stays fixed for the life of the single
	 * instance.
	 */
	private LinkageManager() {
		fGlobals = new HashMap();
		fClearVisitor = new ClearProblemsVisitor();
		// Load the list of available agent selectors
		String[] agent = CICDevCore.getDefault().getAgentSelectors();
		for (int i = 0; i < agent.length; i++) {
			NamedEntry entry = new NamedEntry(agent[i], IIndexTypes.SELECTOR, null);
			fGlobals.put(agent[i], entry);
		}
	}

	public static LinkageManager getInstance() {
		if (sInst == null) {
			sInst = new LinkageManager();
		}
		return sInst;
	}
	
	/**
	 * Deletes problem markers, subtypes included, at any depth, but only on files whose name or
	 * path CoreNomenclature does not treat as an artifact; markers on folders and artifact files
	 * are kept.
	 */
	private void clearMarkers(IProject project) {
		try {
			IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			for (int i = 0; i < markers.length; i++) {
				// A marker found earlier may already be gone, so it is checked before use; a
				// failure on one marker is logged and the loop goes on.
				if (markers[i].exists()) {
					try {
						IResource res = markers[i].getResource();
						if (res instanceof IFile &&
								!(CoreNomenclature.isArtifact(res.getName()) || 
								CoreNomenclature.isPotentialArtifact(res.getFullPath().toFile()))) {
							markers[i].delete();
						}		
					} catch (CoreException e) {
						CICDevCore.getDefault().logException(e);
					}
				}
			}
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	/**
	 * With writeMarkers the check runs in a LinkJob under the workspace build rule. Any job named
	 * like the new one is cancelled first; LinkJob.belongsTo matches by name, so an earlier
	 * pending run for the same project is dropped. Without markers the check runs on the caller's
	 * thread, and a RuntimeException is logged, not thrown.
	 */
	public void checkProject(IAuthorProject project, boolean writeMarkers) {	
		if( writeMarkers ) {
			LinkJob job = new LinkJob(project,writeMarkers);
			job.setRule( ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
			IJobManager jobManager = Job.getJobManager();
			jobManager.cancel(job.getName());
			job.schedule();
		}
		else {
			try {
				innerCheckProject(project,writeMarkers);
			}
			catch( RuntimeException e ) {
				ExceptionUtil.debugLogToReview(e);
			}
		}
	}

	/**
	 * Marker clearing happens only once, before any file is checked; problem collection is per
	 * file.
	 */
	private void innerCheckProject(IAuthorProject project, boolean writeMarkers) {
		if( writeMarkers )
			clearMarkers(project.getProject());
		
		ISourceFile[] sources = project.getSourceFiles();
		for( int i = 0; i < sources.length; i++ ) {
			try {
				ISourceConverter converter = CICDevCore.getDefault().getBufferManager().getSourceConverter(sources[i],true);
				// Sources without an index or an accessible file are skipped entirely, so they
				// keep their old problems and markers.
				if( sources[i].getIndex() != null && sources[i].getCoreFile() != null && sources[i].getCoreFile().isAccessible() ) {
					SourceFile internal = (SourceFile)sources[i];
					IContentIndex idx = internal.getIndex();
					IXMLTextModelItem item = internal.getXMLModel();
					// Old linkage problems are removed before checkFile, otherwise each run would
					// add duplicates to the item.
					item.visit(fClearVisitor);
					checkFile(idx,converter,project);	
					IAuthorContent content = sources[i].getContent();
					if( content instanceof IAuthorOffering ) {
						IAuthorOffering offering = (IAuthorOffering)content;

						// Extension offerings don't get assembly closure marks
						if (!offering.isExtensionOffering()) {
							IAuthorAssembly assembly = WorkspaceUtil.getMainAssembly((IAuthorOffering)content);
							if( assembly != null) {
								verifyAssemblyClosure(assembly,project);
							}
						}
					
					}
					// Problems are read after all checks on this file, including the closure
					// check, so the markers match the latest state.
					if( writeMarkers ) {
						IProblem[] problems = internal.getProblems();

						// Remove the old markers before the current problems are written
						internal.clearMarkers();
						// With no problems only the clearing happens; with some, a system job
						// writes them under a marker rule scoped to this one file.
						if( problems.length > 0 ) {
							UpdateFileMarker job = new UpdateFileMarker(problems,internal);
							job.setSystem(true);
							job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().markerRule(internal.getCoreFile()));
							job.schedule();
						}
					}
				}
			} catch (CoreException e) {
				CICDevCore.getDefault().logException(e);
			}
		}		
				
	} 
	
	/**
	 * Checks versioned references, then local references against this index's own identity, then
	 * recurses into nested indexes in the same way.
	 */
	private void checkFile(IContentIndex idx, ISourceConverter converter, IAuthorProject project) {
		IIDVersionRefTo[] refs = idx.getReferencesTo();
		for( int x = 0; x < refs.length; x++ ) {
			checkRef(idx,refs[x],converter,project);
		}
		
		IContentEntry entry = idx.getIdentity();
		IIDReferenceTo[] local = idx.getLocalReferencesTo();
		checkChildren(entry, idx, local, converter, project);
		
		IContentIndex[] nested = idx.getChildren();
		for( int i = 0; i < nested.length; i++ )
			checkFile(nested[i],converter,project);
	}
	
	/**
	 * Only SELECTOR references qualify: first the built-in list for the project's IM
	 * compatibility, then the agent selectors in fGlobals.
	 */
	private boolean isPredefinedSelector( IIDReferenceTo refTo, IAuthorProject ap ) {
		if( refTo.getTargetType() == IIndexTypes.SELECTOR ) {
			// Is it part of the hardcoded list
			if( VersionedPredefinedSelectors.valid(refTo.getId(),ap.getIMCompatibility() ) )
				return true;
			else if( fGlobals.get(refTo.getId() ) != null ) {
				// Is it one of the agent provided selectors
				return true;
			}
		}
		return false;
	}
	
	// A variable reference such as ${opt.img}
	private boolean isVar( String selId ) {
		if (selId != null && selId.startsWith(VARSTART))
			return true;
		return false;
	}
	
	/**
	 * Predefined or variable ids get a value check; every other reference must match a child of
	 * entry with the same target type and id. When entry is null, every non-predefined reference
	 * is reported, which happens when checkRef could not resolve the parent.
	 */
	private void checkChildren(IContentEntry entry,IContentIndex idx,IIDReferenceTo[] children, ISourceConverter converter, IAuthorProject project) {
		boolean report = false;
		for( int i = 0; i < children.length; i++ ) {
			// Reset for each reference so one report does not carry over to the next.
			report = false;
			if (isPredefinedSelector(children[i],project) || isVar(children[i].getId()) ) {
				String[] vals = VersionedPredefinedSelectors.getPredefinedSelectorValues(children[i].getId(),project.getIMCompatibility());
				String value = children[i].getXMLItem().getAttributeValue("value"); //$NON-NLS-1$
				
				// A missing value attribute is an error only when the selector has allowed values;
				// the isBeta id is exempt. The problem is placed on the id attribute.
				if (value == null && 
						vals != null &&
						vals.length > 0 &&
						!"isBeta".equals(children[i].getId())) { //$NON-NLS-1$
					reportAttributeProblem(children[i].getSeverity(),
							Messages.bind(Messages.LinkageManager_errPrefefNoValue,children[i].getId()),children[i].getXMLItem(),"id",children[i].getId(),converter); //$NON-NLS-1$
				}
				else if (value != null && vals != null) {
					boolean found = false;
					for (int x = 0; x < vals.length; x++) {
						if (vals[x].equals(value)) {
							found = true;
							break;
						}
					}
					if (!found) {
						reportAttributeProblem(children[i].getSeverity(),
								Messages.bind(Messages.LinkageManager_errPredefBadValue,children[i].getId(),value),children[i].getXMLItem(),"value",value,converter); //$NON-NLS-1$
					}
				}
			}
			else {
				if( entry != null ) {
					IDEntry matches[] = entry.getChildren(children[i].getTargetType(),children[i].getId());
					if( matches == null || matches.length == 0 ) {
						report = true;
					}
				}
				else {
					report = true;
				}
			}
			if(report) {
				reportAttributeProblem(children[i].getSeverity(),
						Messages.bind(Messages.LinkageManager_err_no_ref,children[i].getId()),children[i].getXMLItem(),children[i].getIdAttributeName(),children[i].getId(),converter);
			}
		}
	}
	
	private void checkRef( IContentIndex index, IIDVersionRefTo verRef, ISourceConverter converter, IAuthorProject scope ) {
		if( verRef != null ) {
			// Artifact references whose target type has the 8 bit set are looked up as artifacts
			// in the scope; all others go through ID resolution below.
			if( verRef instanceof IArtifactRefTo && (verRef.getTargetType() & 8) == 8 ) {
			   if( CICDevCore.getDefault().getScopeManager().getArtifactByRefTo((IArtifactRefTo)verRef,scope) == null ) {
				   String itemName = verRef.getXMLItem().getName();
				   String message = null;
				   // Only offeringBundle elements get a message naming the id, plus the tolerance
				   // when one is set.
				   if (itemName.equals("offeringBundle")) { //$NON-NLS-1$
					   // we need to find out the reference tolerance here.
					   VersionRange tolerance = verRef.getTolerance();
					   if (tolerance == null)
						   message = Messages.bind(Messages.Err_no_offeringBundle_idonly,	verRef.getId());
					   else 
						   message = Messages.bind(Messages.Err_no_offeringBundle_idAndTolerance,
								   	verRef.getId(), tolerance.toString());
				   } else
					   message = Messages.LinkageManager_err_no_artifact;
				   reportAttributeProblem(verRef.getSeverity(),message, verRef.getXMLItem(),verRef.getIdAttributeName(),verRef.getId(),converter);
			   }
			}
			else {
				// A requiredShareableEntity whose resolveDuringBuild attribute is set to false is not checked here
				if (verRef.getXMLItem().getName().equals("requiredShareableEntity") //$NON-NLS-1$
						&& verRef.getXMLItem().getAttributeValue("resolveDuringBuild") != null //$NON-NLS-1$
						&& !Boolean.parseBoolean(verRef.getXMLItem().getAttributeValue("resolveDuringBuild"))) //$NON-NLS-1$
					return;
				
				// Falls back to a nested index of a SourceFixIndex, found by id and version, when
				// the scope manager has no match.
				IContentEntry entry = CICDevCore.getDefault().getScopeManager().getFromReferenceTo(verRef,scope);
				if( entry == null && index instanceof SourceFixIndex ) {
					IContentIndex innerIdx = index.findChild(verRef.getId(), verRef.getVersion());
					if( innerIdx != null ) {
						entry = innerIdx.getIdentity();
					}
				}
				if( entry == null) {
					reportAttributeProblem(verRef.getSeverity(),
							Messages.bind(Messages.LinkageManager_err_no_ref,verRef.getId()),verRef.getXMLItem(),verRef.getIdAttributeName(),verRef.getId(),converter);
				}
				
				// Runs even when entry is null, so each child reference of an unresolved target is
				// reported as well.
				checkChildren(entry, index, verRef.getChildren(), converter, scope);
			}
		} 
	}

	
	/**
	 * A client could call this method to lint a closure. 
	 * @return a list of problem messages (Strings) generated by this closure check
	 */
	
	public List<String> verifyAssemblyClosure(IAuthorAssembly assembly, IAuthorProject project) {
		// Computes the assembly closure with all selectors selected and collects its shareable
		// entities. For each included entity backed by a SelectorBasedClosure, every required
		// shareable entity must match one of them. Each miss is returned as a message and also
		// added as an error to the included entity's XML item, which serves as the collector.
		List<String> problems = new ArrayList<String>();
		AuthorProjectSearch search = new AuthorProjectSearch(project);
		AssemblyClosure assemblyClosure = new AssemblyClosure(assembly, null, null, false);
		assemblyClosure.selectAllSelectors();		
		assemblyClosure.compute(search, new NullProgressMonitor());
		RSEClosureVisitor rseVisitor = new RSEClosureVisitor();
		assemblyClosure.acceptVisitor(rseVisitor);
		List<IAuthorShareableEntity> ses = rseVisitor.getSEs();
		IAuthorIncludedShareableEntity[] ises = assembly.getISEs();
		IClosure[] closures = assemblyClosure.getChildren();
		for (IAuthorIncludedShareableEntity ise : ises) {			
			IClosure closure = getClosureForISE(ise, closures);
			if (closure != null && closure instanceof SelectorBasedClosure) {
				IXMLTextModelItem item = ise.getAdapter(IXMLTextModelItem.class);				
				for (IAuthorReqShareEntity rse : ((SelectorBasedClosure)closure).getRSEs(true)) {						
					IAuthorShareableEntity se = findRSE(rse, ses);
					if (se == null) {
						String message = Messages.bind(Messages.ClosureManager_missingRSEs, rse
								.getId());
						problems.add(message);
						report(IMarker.SEVERITY_ERROR, message, item, item);
					}					
				}
			}
		}
		return problems;
	}
	
	/**
	 * Returns the first closure whose content matches the entity. The id must be equal. The
	 * version may be null, the wildcard or equal. The tolerance may be null, the range
	 * [0.0.0,0.0.0], or include the content version. Example: tolerance [1.0.0,2.0.0) accepts
	 * content 1.5.0 but not 2.0.0. Returns null when nothing matches.
	 */
	public IClosure getClosureForISE(IAuthorIncludedShareableEntity entity,
			IClosure[] closures) {
		for (IClosure closure : closures) {
			IAuthorContent content = closure.getContent();			
			String requestedId = entity.getId();
			Version requestedVersion = entity.getVersion();
			VersionRange requestedTolerance = entity.getTolerance();
			
			//if the ids match and the requested versions match or the tolerances are empty or the SE's version is inside the tolerance window
			if (requestedId != null
					&& requestedId.equals(content.getId())
					&& (requestedVersion == null
						|| CoreNomenclature.WILDCARD_VERSION
								.equals(requestedVersion) || requestedVersion
						.equals(content.getVersion()))
					&& (requestedTolerance == null 
						|| "[0.0.0,0.0.0]" //$NON-NLS-1$
								.equals(requestedTolerance.toString()) 
						|| requestedTolerance.isIncluded(content.getVersion()))) {
				return closure;
			}
		}
		return null;
	}

	/**
	 * Among entities with the same id whose version fits the tolerance, the all-zero range
	 * counting as no tolerance, VersionHolder returns the highest; null when none qualify.
	 */
	private IAuthorShareableEntity findRSE(IAuthorReqShareEntity rse, List<IAuthorShareableEntity> ses) {
		Iterator iter = ses.iterator();
		IAuthorShareableEntity se;
		VersionHolder seHolder = new VersionHolder();
		while (iter.hasNext()) {
			se = (IAuthorShareableEntity) iter.next();
			if ( se.getId().equals(rse.getId()) ) {
				VersionRange tol = rse.getTolerance();
				if (tol == null || ("[0.0.0,0.0.0]".equals(tol.toString()) || tol.isIncluded(se.getVersion()))) { //$NON-NLS-1$
					seHolder.addVersion(se);
				}
			}
		}
		IAuthorShareableEntity seHighest = (IAuthorShareableEntity) seHolder.getHighest();
		return seHighest;
	}
	
	/**
	 * Highlights the attribute in the tag when the converter and scanner can find it. Otherwise
	 * the whole item is marked with the severity asked for. If the XML core or the platform
	 * is not running, nothing is reported.
	 */
	protected void reportAttributeProblem( int severity, String msg, IXMLTextModelItem item, String attribute, String value,ISourceConverter converter ) {
		// Without a converter the source text cannot be scanned, so the whole item is marked.
		if( converter == null ) {
			report(severity,msg,item,item);
		}
		else {
			// Source text of just this element; token offsets below are relative to it.
			String tagText = converter.getTextRange(item.getTextSpan().getOffset(), item.getTextSpan().getLength());
			int nameIdx = -1;
			int len = 0;
			if( tagText != null ) {
				if( CicXMLCore.getDefault() == null || !Platform.isRunning())
					return;
				ITagScanner scanner = CicXMLCore.getDefault().getScanner(tagText);
				while( scanner.hasNextToken()) {
					IXMLTagToken token = scanner.nextToken();
					// On the matching attribute name the range is widened to end with its value.
					// Example: name at offset 3 length 2, value at offset 6 length 5 gives len
					// 6-3+5 = 8.
					if( token.getType() == IXMLTagToken.ATTRIBUTE_NAME &&
							attribute.equals(token.get())) {
						nameIdx = token.getOffset();
						len = token.getLength();
						if( scanner.hasNextToken() ) {
							token = scanner.nextToken();
							if( token.getType() == IXMLTagToken.ATTRIBUTE_VALUE ) {
								len = token.getOffset() - nameIdx + token.getLength();
							}
						}
						break;
					}
				}
			}
			// If the text or the attribute is not found, the whole item is marked instead.
			if( tagText == null || nameIdx < 0 ) 
				report(severity,msg,item,item);
			else {
				// When the attribute is found, only error and warning severities produce a
				// problem; any other severity reports nothing.
				if( severity == IMarker.SEVERITY_ERROR ) {
					// The relative token offset is shifted by the item's start offset to get a
					// file offset.
					reportError(msg,item.getTextSpan().getOffset()+nameIdx,len,item.getStartLineNumber(),item);
				}
				else if( severity == IMarker.SEVERITY_WARNING ) {
					reportWarning(msg,item.getTextSpan().getOffset()+nameIdx,len,item.getStartLineNumber(),item);
				}
			}
		}
	}
	
	/**
	 * Marks the item's whole text span.
	 */
	protected void report( int severity, String message, IXMLTextModelItem item, IProblemCollector collector ) {
		TextProblem problem = new TextProblem(severity,message,item.getTextSpan().getOffset(),item.getTextSpan().getLength(),item.getStartLineNumber());
		// Item-level problems also get CATEGORY_LINKAGE, so ClearProblemsVisitor removes them
		// before the next check.
		problem.setCategory(CATEGORY_LINKAGE);
		collector.addProblem(problem);
	}

	/**
	 * Marks an explicit range; the line is stored as given.
	 */
	protected void report( int severity, String message, int offset, int length, int line, IProblemCollector collector ) {
		TextProblem problem = new TextProblem(severity,message,offset,length,line);
		problem.setCategory(CATEGORY_LINKAGE);
		collector.addProblem(problem);
	}

	
	protected void reportError( String msg, IXMLTextModelItem item, IProblemCollector collector ) {
		report(IMarker.SEVERITY_ERROR,msg,item,collector);
	}
	
	protected void reportError( String msg, int offset, int length, int line, IProblemCollector collector ) {
		report(IMarker.SEVERITY_ERROR,msg,offset,length,line,collector);
	}
	
	protected void reportWarning( String msg, int offset, int length, int line, IProblemCollector collector ) {
		report(IMarker.SEVERITY_WARNING,msg,offset,length,line,collector);
	}
	
	protected void reportAttributeWarning(String msg,IXMLTextModelItem item,String attribute,String value,ISourceConverter converter) {
		reportAttributeProblem(IMarker.SEVERITY_WARNING,msg,item,attribute,value,converter);
	}
	
	/**
	 * Runs the linkage check with marker writing outside the caller's thread; the job's name
	 * includes the project name.
	 */
	private class LinkJob extends WorkspaceJob {
		private IAuthorProject fProject;
		private boolean fMarkers;
		
		public LinkJob(IAuthorProject project,boolean markers) {
			super(Messages.bind("Validating {0}",project.getName())); //$NON-NLS-1$
			fProject = project;
			fMarkers = markers;
		}
		
		/**
		 * Matching by name lets checkProject cancel earlier jobs for the same project through the
		 * job manager.
		 */
		public boolean belongsTo(Object family) {
			return getName().equals(family);
		}
		
		/**
		 * Notifies the CIC workspace only after all problems for the project are collected.
		 */
		public IStatus runInWorkspace(IProgressMonitor monitor) {
			innerCheckProject(fProject,fMarkers);

			// Let the CIC Workspace know that the project's model changed
			CICWorkspace ws = (CICWorkspace)CICDevCore.getDefault().getWorkspace();
			ws.notifyModelChanged(fProject.getProject());
			
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Removes only CATEGORY_LINKAGE problems from each item; returning true makes the walk
	 * continue into child items.
	 */
	private static class ClearProblemsVisitor implements IXMLElementVisitor {
		
		public boolean visit(IXMLTextModelItem item) {
			List problems = item.getProblemList();
			Iterator iter = problems.iterator();
			while( iter.hasNext() ) {
				IProblem p = (IProblem)iter.next();
				if( p.getCategory() == LinkageManager.CATEGORY_LINKAGE )
					item.removeProblem(p);
			}
			return true;
		}
		
	}
	
	/**
	 * Writes the given problems as markers on the source file inside a workspace job; the
	 * scheduler gives it the file's marker rule.
	 */
	private static class UpdateFileMarker extends WorkspaceJob {
		private SourceFile fSf;
		private IProblem[] fProbs;
		
		public UpdateFileMarker(IProblem[] problems,SourceFile sf) {
			super("Marker Update");
			fSf = sf;
			fProbs = problems;
		}
		
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			fSf.addMarkers(fProbs);
			return Status.OK_STATUS;
		}
	}
	
}
