/*
 * Compares metadata between a source and a target repository. execute turns each repository
 * parameter into a URL or File and opens each in its own RepositoryGroup. It indexes them, reusing
 * the source index when both locations are equal. determineWork then builds CompareDirectives
 * either from everything that matches or from the nested offering and shareable-entity entries,
 * dropping ids hit by the nested ignore patterns. Nested settings switch properties in a
 * CompareConfiguration before CompareMetadataOp runs. Lookup failures and the operation status
 * collect in one MultiStatus, failOnError decides whether errors end the build, and the finally
 * block restores network preferences and empties both groups.
 */
package com.ibm.cic.ant.compareMetadata;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTLoggingProgressMonitor;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.delta.CompareMetadataOp;
import com.ibm.cic.dev.core.delta.RepoContentMatcher;
import com.ibm.cic.dev.core.delta.model.internal.CompareConfiguration;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class CompareMetadata extends NetworkTask {

	/**
	 * Raw lists filled by the add methods below: fSEComps and fOffComps hold CompareEntry,
	 * fIgnores holds Ignore, fProperties holds CompareSetting.
	 */
	private ArrayList fSEComps, fIgnores, fOffComps, fProperties;
	private String fSourceRepo, fTargetRepo;
	/**
	 * Each holds a URL when the matching string uses a supported protocol, and otherwise a File
	 * resolved against the project base directory.
	 */
	private Object fSrcLoc, fTargetLoc;
	/**
	 * fSameSource has no setter; execute sets it when the two resolved locations are equal.
	 */
	private boolean fFailOnError = true, fNoMatchErr = false, fSameSource = false, fIgnoreIS = false;
	private IOpLogger fLog;
	private boolean fArtifactsForward;
	private boolean fRelMode = true;

	public CompareMetadata() {
		fSEComps = new ArrayList(2);
		fOffComps = new ArrayList(2);
		fIgnores = new ArrayList(1);
		fProperties = new ArrayList(1);
	}

	/**
	 * Do some simple syntax checking of the user's parameters.
	 * @throws BuildException
	 */
	private void validateParameters() throws BuildException {
		if (fSourceRepo == null) {
			throw new BuildException("You must specify a target repository.");
		}
		// check that our repo specs are URLs or files
		if (CoreNomenclature.isSupportedProtocol(fSourceRepo)) {
			// Only local paths are checked for existence here; a URL location is only checked when
			// it is opened.
			try {
				URL url = new URL(fSourceRepo);
				fSrcLoc = url;
			} catch (MalformedURLException e) {
				throw new BuildException("The sourceRepository parameter has a malformed or invalid value.");
			}
		} else {
			fSrcLoc = getProject().resolveFile(fSourceRepo);
			if (!((File)fSrcLoc).exists()) {
				throw new BuildException(Messages.bind("The sourceRepository parameter does not exist at {0}.", ((File)fSrcLoc).toString()));
			}
		}
		if (CoreNomenclature.isSupportedProtocol(fTargetRepo)) {
			try {
				URL url = new URL(fTargetRepo);
				fTargetLoc = url;
			} catch (MalformedURLException e) {
				throw new BuildException("The targetRepository parameter has a malformed or invalid value.");
			}
		} else {
			fTargetLoc = getProject().resolveFile(fTargetRepo);
			if (!((File)fTargetLoc).exists()) {
				throw new BuildException(Messages.bind("The targetRepository parameter does not exist at {0}.", ((File)fTargetLoc).toString()));
			}
		}
		// Each ignore validates itself before any repository is opened.
		Iterator iter = fIgnores.iterator();
		while (iter.hasNext()) {
			((Ignore)iter.next()).validate();
		}
	}
	

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		//Logging facility.
		fLog = new ANTOpLogger(this);
		
		//grab and validate input
		validateParameters();
		setNetworkPreferences();
		dumpNetPrefs();
		RepositoryGroup srcGroup = null, targetGroup = null;
		IProgressMonitor monitor = new ANTLoggingProgressMonitor(this);
		IP2Session p2Session = null;
		// Collects every lookup error from determineWork plus the operation's own status, so
		// several problems are reported together.
		MultiStatus ms = OpUtils.newMultiStatus();
		try{
			srcGroup = new RepositoryGroup("compare.source");
			targetGroup = new RepositoryGroup("compare.target");
			
			//open the two repositories
			fLog.logInfo("Opening repositories.");
			openRepository(srcGroup, fSrcLoc, monitor);
			openRepository(targetGroup, fTargetLoc, monitor);
			// This compares URL or File objects. When equal, the target search reuses the source
			// search, so the repository is indexed only once.
			if (fSrcLoc.equals(fTargetLoc)) {
				fSameSource = true;
			}
			//get the p2 session
			p2Session = CicP2Model.getDefault().getP2Session();
			
			//create index searches and index the repositories.
			AuthorRepositorySearch srcSearch = new AuthorRepositorySearch(srcGroup, p2Session);
			srcSearch.openAndIndex(monitor);
			AuthorRepositorySearch targetSearch = null;
			if (!fSameSource) {
				targetSearch = new AuthorRepositorySearch(targetGroup, p2Session);
				targetSearch.openAndIndex(monitor);
			} else {
				targetSearch = srcSearch;
			}
						
			//determine the work to be done.
			CompareMetadataOp.CompareDirective[] work = determineWork(srcSearch, targetSearch, ms);
			dumpMatches(work, fLog);
			//now actually perform the operation.
			CompareConfiguration config = new CompareConfiguration(fRelMode, fArtifactsForward);
			// Settings apply in the order they were added, so a later setting for the same name
			// overrides an earlier one.
			Iterator iter = fProperties.iterator();
			while (iter.hasNext()) {
				CompareSetting prop = (CompareSetting)iter.next();
				//handle each setting.
				boolean val = prop.getEnabled();
				if (!val) {
					config.unsetProperty(prop.getName());
				} else {
					config.setProperty(prop.getName());
				}
			}
			CompareMetadataOp op = new CompareMetadataOp(fLog, config, fIgnoreIS);
			IStatus s = op.execute(work, monitor);
			ms.add(s);
			// Lookup and operation errors only fail the build when failOnError is set; otherwise
			// the status is ignored here.
			if (fFailOnError && ms.matches(IStatus.ERROR)) {
				throw new BuildException("The task completed with errors.");
			}
		} catch (Exception e) {
			// BuildException is unchecked, so the catch above also sees it; it is rethrown as is
			// rather than wrapped. Other non-Core exceptions always fail the build. A
			// CoreException fails it only with failOnError, and otherwise the task returns
			// normally after logging it.
			if (e instanceof BuildException) {
				throw (BuildException)e; 
			}  else if (!(e instanceof CoreException)) {
				//On no there's an unhandled exception!
				e.printStackTrace();
				throw new BuildException("Unhandled Exception.", e);
			}
			CoreException ce = (CoreException)e;
			fLog.logException(ce);
			ms.add(ce.getStatus());
			if (fFailOnError) {
				throw new BuildException(ce);
			}
		} finally{
			// Runs even when opening a repository failed part way; the null checks cover a failure
			// before the groups exist.
			unsetNetworkPreferences();
			if (srcGroup != null) {
				srcGroup.removeAllRepositories();
			}
			if (targetGroup != null) {
				targetGroup.removeAllRepositories();
			}
		}
	}

	/**
	 * Tests the source id when there is a source and the target id only when there is none. A
	 * match whose source id passes is kept even if its target id would match a pattern.
	 */
	private boolean isIgnored(RepoContentMatcher.Match m) {
		Iterator iter = fIgnores.iterator();
		while (iter.hasNext()) {
			Ignore ig = (Ignore)iter.next();
			if (m.Source != null) {
				if (ig.getPattern().matcher(m.Source.getId()).matches()) {
					return true;
				}
			} else if (m.Target!= null) {
				if (ig.getPattern().matcher(m.Target.getId()).matches()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * matches() requires a pattern to cover the whole id, so a pattern that fits only part of an
	 * id does not ignore it.
	 */
	private boolean isIgnored(String id) {
		Iterator iter = fIgnores.iterator();
		while (iter.hasNext()) {
			Ignore ig = (Ignore)iter.next();
			if (ig.getPattern().matcher(id).matches()) {
				return true;
			}
		}
		return false;
	}
	
	private CompareMetadataOp.CompareDirective[] determineWork(AuthorRepositorySearch srcSearch, AuthorRepositorySearch targetSearch, MultiStatus ms) throws CoreException{
		RepoContentMatcher matcher = new RepoContentMatcher(srcSearch, targetSearch, fLog);
		ArrayList matches = new ArrayList();
		// With no nested offering or shareable-entity entries, everything is compared. Ignored ids
		// are filtered once while matching and checked again on each finished match.
		if (fOffComps.size() == 0 && fSEComps.size() == 0) {
			RepoContentMatcher.Match[] match = matcher.matchAll(fSameSource, new RepoContentMatcher.IMatchFilter() {
				public boolean include(AuthorRepositorySearch.Entry entry) {
					return !isIgnored(entry.getId());
				}});
			//strip out ignores
			for (int i = 0; i < match.length; i++) {
				if (!isIgnored(match[i]))
					matches.add(new CompareMetadataOp.CompareDirective(match[i]));
			}			
		} else {
			//determine our work specified in the list...
			Iterator iter = fOffComps.iterator();
			CompareEntry ce = null;
			while(iter.hasNext()) {
				ce = (CompareEntry)iter.next();
				RepoContentMatcher.Match[] m = matcher.getOfferingMatches(ce.getId(), IndexUtils.safeToVersion(ce.getSourceVersion()),
						IndexUtils.safeToVersion(ce.getTargetVersion()), IndexUtils.safeToRange(ce.getTolerance()), fSameSource);
				// A null result means the offering was not found in the source. The error is
				// recorded and the loop moves on, so the other entries are still compared.
				if (m == null) {
					//no offering was found, report an error.
					Object[] args = new Object[]{ce.getId(), ce.getTargetVersion() == null ? "0.0.0" : ce.getTargetVersion(), ce.getTolerance() == null ? "[0.0.0,0.0.0]" : ce.getTolerance()};
					String msg = Messages.bind("No offering with id : {0} and version {1} in tolerance {2} could be found in the source repository.", args);
					IStatus err = CICDevCore.getDefault().createErrorStatus(msg, null);
					ms.add(err);
					continue;
				}
				for (int i = 0; i < m.length; i++) {
					if (!isIgnored(m[i])) {
						matches.add(new CompareMetadataOp.CompareDirective(m[i]));
					}
				}
			}
			iter = fSEComps.iterator();
			while(iter.hasNext()) {
				ce = (CompareEntry)iter.next();
				RepoContentMatcher.Match m = matcher.getSEMatch(ce.getId(), IndexUtils.safeToVersion(ce.getSourceVersion()),
						IndexUtils.safeToVersion(ce.getTargetVersion()), IndexUtils.safeToRange(ce.getTolerance()), fSameSource); 
				if (m == null) {
					//no comparison was found, report an error.
					Object[] args = new Object[]{ce.getId(), ce.getTargetVersion() == null ? "0.0.0" : ce.getTargetVersion(), ce.getTolerance() == null ? "[0.0.0,0.0.0]" : ce.getTolerance()};
					String msg = Messages.bind("No shareable entity with id : {0} and version {1} in tolerance {2} could be found in the source repository.", args);
					IStatus err = CICDevCore.getDefault().createErrorStatus(msg, null);
					ms.add(err);
					continue;
				}
				// The entity exists in the source but has no target partner. This is a WARNING
				// unless noMatchIsError is set, and only an ERROR can later fail the build through
				// failOnError.
				if (m.Target == null) {
					int sev = (fNoMatchErr) ? IStatus.ERROR : IStatus.WARNING;
					Object[] args = new Object[]{ce.getId(), ce.getTargetVersion() == null ? "0.0.0" : ce.getTargetVersion(), ce.getTolerance() == null ? "[0.0.0,0.0.0]" : ce.getTolerance()};
					String msg = Messages.bind("Unable to find a match for comparison for shareable entity with parameters: id {0}, version {1}, tolerance {2} in the target repository.", args);
					ms.add(new Status(sev, "com.ibm.cic.dev.core", msg));
					continue;
				}
				if (!isIgnored(m))
					matches.add(new CompareMetadataOp.CompareDirective(m));
			}
		}
		CompareMetadataOp.CompareDirective[] ret = new CompareMetadataOp.CompareDirective[matches.size()];
		return (CompareMetadataOp.CompareDirective[])matches.toArray(ret);
	}

	/**
	 * Builds repository info from the location's string form and asks the group whether it can be
	 * added. A non-OK answer is thrown as its own status, and a null repository or an IOException
	 * become ERROR CoreExceptions. Callers rely on the group keeping the repository, not on the
	 * return value.
	 */
	private IRepository openRepository(RepositoryGroup group, Object locObject, IProgressMonitor monitor) throws CoreException{
		monitor.beginTask(Messages.bind("Opening Repository {0}", locObject.toString()), 1);
		IRepositoryInfo info = group.createRepositoryInfo(locObject.toString(), null, null, 
				new CicFileLocation(locObject.toString()), null);
		IStatus stat = group.canAddExistingRepository(info, monitor);
		if (stat.isOK()) {
			try{
				IRepository repo = group.addExistingRepository(info, false);
				if (repo == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", 
							Messages.bind(com.ibm.cic.dev.core.Messages.RepositoryManager_errUnableToOpen, 
									locObject.toString()), null));
				}
				return repo;
			}catch (IOException e){
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e));
			}
		}
		throw new CoreException(stat);
	}

	/**
	 * Dump the content to process
	 * @param matches
	 * @param log
	 */
	private void dumpMatches(CompareMetadataOp.CompareDirective[] matches, IOpLogger log) {
		// Only directives whose source is a shareable entity or an offering are logged; any other
		// kind is processed but not listed here.
		log.logInfo("Content to process:");
		for (int i = 0; i < matches.length; i++) {
			String msg;
			if (matches[i].getMatch().Source instanceof IAuthorShareableEntity) {
				msg = Messages.bind("     ShareableEntity:\n         Source: {0}\n         Target: {1}\n",
					new Object[]{matches[i].getMatch().Source.getDisplayString(),
						matches[i].getMatch().Target.getDisplayString()});
				log.logInfo(msg);
			} else if (matches[i].getMatch().Source instanceof IAuthorOffering) {
				msg = Messages.bind("     Offering:\n         Source: {0}\n         Target: {1}\n",
						new Object[]{matches[i].getMatch().Source.getDisplayString(),
							matches[i].getMatch().Target.getDisplayString()});
				log.logInfo(msg);
			}
		}
	}
	
	/**
	 * Ant calls this add method, and the others below, once for each nested element of the
	 * matching type; the order of calls is the order of processing.
	 */
	public void addShareableEntity(CompareEntry comp) {
		fSEComps.add(comp);
	}
	
	public void addOffering(CompareEntry comp) {
		fOffComps.add(comp);
	}

	public void setSourceRepository(String repo) {
		fSourceRepo = repo;
	}
	
	public void setTargetRepository(String target) {
		fTargetRepo = target;
	}
	
	public void setFailOnError(boolean val) {
		fFailOnError = val;
	}
	
	/**
	 * When true, an unmatched shareable entity is reported as an ERROR instead of a WARNING.
	 */
	public void setNoMatchIsError(boolean val) {
		fNoMatchErr = val;
	}

	/**
	 * @param val  whether to check artifacts forward
	 */
	public void setCheckArtifactsForward(boolean val) {
		// Passed together with release mode into the CompareConfiguration constructor; release
		// mode defaults to true.
		fArtifactsForward = val;
	}
	
	public boolean checkArtifactsForward() {
		return fArtifactsForward;
	}

	public void setReleaseMode(boolean val) {
		fRelMode = val;
	}
	
	public boolean isReleaseMode() {
		return fRelMode;
	}
	
	/**
	 * Handed straight to CompareMetadataOp; this task does not read it otherwise.
	 */
	public void setIgnoreInstallSizes(boolean value) {
		fIgnoreIS = value;
	}
	
	public void addIgnore(Ignore ignore) {
		fIgnores.add(ignore);
	}
	
	public void addProperty(CompareSetting prop) {
		fProperties.add(prop);
	}
}
