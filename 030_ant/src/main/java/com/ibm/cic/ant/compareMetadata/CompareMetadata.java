/*
 * Compares authored metadata between a source and a target repository. execute resolves both
 * locations, opens each into its own RepositoryGroup and indexes them with AuthorRepositorySearch,
 * using a single index when both locations are equal. determineWork then turns either the nested
 * offering and shareable-entity entries, or the whole source content when there are none, into
 * CompareDirectives filtered by the ignore patterns. Nested settings are applied to a
 * CompareConfiguration before CompareMetadataOp runs the directives. The includes string limits
 * which kinds of metadata are indexed, and failOnError decides whether error statuses abort the
 * build.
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
import com.ibm.cic.dev.core.internal.index.MetadataIncludes;
import com.ibm.cic.dev.core.model.IAuthorContent;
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
	 * CompareEntry requests for shareable entities; when this list and fOffComps are both empty,
	 * everything in the source is compared.
	 */
	private ArrayList fSEComps;
	/**
	 * Ignore entries whose patterns must match a whole content id.
	 */
	private ArrayList fIgnores;
	private ArrayList fOffComps;
	/**
	 * CompareSetting entries; each enabled one sets its property and each disabled one unsets it,
	 * in the order they were added.
	 */
	private ArrayList fProperties;
	private String fSourceRepo;
	private String fTargetRepo;
	/**
	 * Holds either a URL or a File, chosen in validateParameters from fSourceRepo.
	 */
	private Object fSrcLoc;
	private Object fTargetLoc;
	/**
	 * Defaults to true, so error statuses end the build unless turned off.
	 */
	private boolean fFailOnError = true;
	/**
	 * When true, a shareable entity found in the source but not in the target is reported as an
	 * error instead of a warning.
	 */
	private boolean fNoMatchErr = false;
	/**
	 * Set when source and target locations are equal, so one index serves both sides.
	 */
	private boolean fSameSource = false;
	private boolean fIgnoreIS = false;
	private IOpLogger fLog;
	private boolean fArtifactsForward;
	/**
	 * Defaults to true and is passed to CompareConfiguration.
	 */
	private boolean fRelMode = true;
	/**
	 * Comma-separated kinds of metadata to index, turned into metadataIncludes.
	 */
	private String includes;
	private MetadataIncludes metadataIncludes;
	

	public String getIncludes() {
		return includes;
	}

	public void setIncludes(String includes) {
		this.includes = includes;
	}

	public CompareMetadata() {
		fSEComps = new ArrayList(2);
		fOffComps = new ArrayList(2);
		fIgnores = new ArrayList(1);
		fProperties = new ArrayList(1);
	}

	/**
	 * Resolves each repository string to a URL when its protocol is supported, otherwise to a
	 * project-relative File that must exist.
	 */
	private void validateParameters() throws BuildException {
		if (fSourceRepo == null) {
			throw new BuildException("You must specify a target repository.");
		}
		if (CoreNomenclature.isSupportedProtocol(fSourceRepo)) {
			try {
				URL url = new URL(fSourceRepo);
				fSrcLoc = url;
			} catch (MalformedURLException e) {
				throw new BuildException(
						"The sourceRepository parameter has a malformed or invalid value.");
			}
		} else {
			// Ant resolves a relative path against the project base directory.
			fSrcLoc = getProject().resolveFile(fSourceRepo);
			if (!((File) fSrcLoc).exists()) {
				throw new BuildException(Messages.bind("The sourceRepository parameter does not exist at {0}.",fSrcLoc
						.toString()));
			}
		}
		if (CoreNomenclature.isSupportedProtocol(fTargetRepo)) {
			try {
				URL url = new URL(fTargetRepo);
				fTargetLoc = url;
			} catch (MalformedURLException e) {
				throw new BuildException(
						"The targetRepository parameter has a malformed or invalid value.");
			}
		} else {
			fTargetLoc = getProject().resolveFile(fTargetRepo);
			if (!((File) fTargetLoc).exists()) {
				throw new BuildException(Messages.bind("The targetRepository parameter does not exist at {0}.",fTargetLoc
						.toString()));
			}
		}
		// Every Ignore is validated before any repository is opened.
		Iterator iter = fIgnores.iterator();
		while (iter.hasNext()) {
			Ignore i = (Ignore) iter.next();
			i.validate();
		}
		metadataIncludes = createMetadataIncludes();
	}
	
	/**
	 * Example: "offering,su" turns on offerings and sus only; "foo" matches no known kind, so all
	 * values stay on. Tokens are not trimmed, so with "offering, su" the token " su" is skipped
	 * and only offerings are included. A null string includes all values.
	 */
	private MetadataIncludes createMetadataIncludes()
	{
		MetadataIncludes mi = new MetadataIncludes();
		if (includes != null) {
			String [] options = includes.split(",");
			boolean allValues= true;
			for (String option : options){
				if ("offering".equals(option)) {
					mi.setIncludeOfferings(true);
					allValues = false;
				} else if ("fix".equals(option)) {
					mi.setIncludeFixes(true);
					allValues = false;
				} else if ("assembly".equals(option)) {
					mi.setIncludeAssemblies(true);
					allValues = false;
				} else if ("su".equals(option)) {
					mi.setIncludeSus(true);
					allValues = false;
				}
			}
			if(allValues)
			{
				mi.setAllValues(true);
			}
			
		} else {
			mi.setAllValues(true);
		}
		return mi;
	}

	@Override
	public void execute() throws BuildException {
		fLog = new ANTOpLogger(this);
		validateParameters();
		setNetworkPreferences();
		dumpNetPrefs();
		RepositoryGroup srcGroup = null;
		RepositoryGroup targetGroup = null;
		IProgressMonitor monitor = new ANTLoggingProgressMonitor(this);
		IP2Session p2Session = null;
		MultiStatus ms = OpUtils.newMultiStatus();
		try {
			srcGroup = new RepositoryGroup("compare.source");
			targetGroup = new RepositoryGroup("compare.target");
			fLog.logInfo("Opening repositories.");
			openRepository(srcGroup, fSrcLoc, monitor);
			openRepository(targetGroup, fTargetLoc, monitor);
			// Equal locations are opened twice into separate groups, but only the source side is
			// indexed.
			if (fSrcLoc.equals(fTargetLoc))
				fSameSource = true;

			p2Session = CicP2Model.getDefault().getP2Session();
			AuthorRepositorySearch srcSearch = new AuthorRepositorySearch(
					srcGroup, p2Session, metadataIncludes);
			srcSearch.openAndIndex(monitor);
			AuthorRepositorySearch targetSearch = null;
			if (!fSameSource) {
				targetSearch = new AuthorRepositorySearch(targetGroup, p2Session, metadataIncludes);
				targetSearch.openAndIndex(monitor);
			} else
				targetSearch = srcSearch;

			CompareMetadataOp.CompareDirective[] work = determineWork(srcSearch,
					targetSearch, ms);
			// Missing requested entries are logged together; with failOnError false the comparison
			// continues with whatever directives were found.
			if (ms.matches(IStatus.ERROR)) {
				fLog.logException(new CoreException(ms));
				if (fFailOnError)
					throw new BuildException("The task completed with errors.");
			}
			dumpMatches(work, fLog);
			CompareConfiguration config = new CompareConfiguration(fRelMode,
					fArtifactsForward);
			Iterator iter = fProperties.iterator();
			while (iter.hasNext()) {
				CompareSetting prop = (CompareSetting) iter.next();
				boolean val = prop.getEnabled();
				if (!val)
					config.unsetProperty(prop.getName());
				else
					config.setProperty(prop.getName());
			}

			CompareMetadataOp op = new CompareMetadataOp(fLog, config,
					fIgnoreIS);
			IStatus s = op.execute(work, monitor);
			// ERROR results from the comparison abort only when failOnError is set; warnings never
			// do.
			if (fFailOnError && s.matches(IStatus.ERROR))
				throw new BuildException("The task completed with errors.");

		} catch (Exception e) {
			// BuildExceptions pass through unchanged; a CoreException is logged and aborts only
			// under failOnError; any other exception always aborts.
			if (e instanceof BuildException)
				throw (BuildException) e;
			else if (e instanceof CoreException) {
				CoreException ce = (CoreException) e;
				fLog.logException(ce);
				ms.add(ce.getStatus());
				if (fFailOnError)
					throw new BuildException(ce);

			} else {
				e.printStackTrace();
				throw new BuildException("Unhandled Exception.", e);
			}
		} finally {
			// Both groups are emptied even after a failure; a group stays null if its creation
			// never ran.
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
	 * Tests the source id when a source exists, otherwise the target id; a match with neither side
	 * is never ignored.
	 */
	private boolean isIgnored(CompareMetadataOp.Match m) {
		Iterator iter = fIgnores.iterator();
		while (iter.hasNext()) {
			Ignore ig = (Ignore) iter.next();
			if (m.Source != null) {
				if (ig.getPattern().matcher(m.Source.getId()).matches())
					return true;
			} else {
				if (m.Target != null
						&& ig.getPattern().matcher(m.Target.getId()).matches())
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as one pattern matches the whole id.
	 */
	private boolean isIgnored(String id) {
		Iterator iter = fIgnores.iterator();
		while (iter.hasNext()) {
			Ignore ig = (Ignore) iter.next();
			if (ig.getPattern().matcher(id).matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Errors and warnings for entries that cannot be matched go into ms, and no directive is added
	 * for them.
	 */
	private CompareMetadataOp.CompareDirective[] determineWork(
			AuthorRepositorySearch srcSearch,
			AuthorRepositorySearch targetSearch,
			MultiStatus ms) throws CoreException {
		// first up.. we need to build up all our matches
		RepoContentMatcher matcher = new RepoContentMatcher(srcSearch,
				targetSearch, fLog);
		ArrayList matches = new ArrayList();
		// The filter keeps ignored ids out of matching, and each resulting match is checked again,
		// so an ignored target-only entry is also dropped.
		if (fOffComps.size() == 0 && fSEComps.size() == 0) {
			// match everything in the source repo
			CompareMetadataOp.Match[] match = matcher.matchAll(
					fSameSource,
					new RepoContentMatcher.IMatchFilter() {
				
						public boolean include(AuthorRepositorySearch.Entry entry) {
							return !isIgnored(entry.getId());
						}
			});
			for (int i = 0; i < match.length; i++) {
				if (!isIgnored(match[i]))
					matches.add(new CompareMetadataOp.CompareDirective(match[i]));
			}

		} else {
			Iterator iter = fOffComps.iterator();
			// add in offering instructions
			while (iter.hasNext()) {
				CompareEntry ce = (CompareEntry) iter.next();
				// Null version or tolerance strings are passed through safeToVersion and
				// safeToRange; the error message shows them as "0.0.0" and "[0.0.0,0.0.0]".
				CompareMetadataOp.Match[] m = matcher.getOfferingMatches(ce
						.getId(), IndexUtils.safeToVersion(ce
						.getSourceVersion()), IndexUtils.safeToVersion(ce
						.getTargetVersion()), IndexUtils.safeToRange(ce
						.getTolerance()), fSameSource);
				// A null result means no matching offering exists in the source, which always
				// counts as an error.
				if (m == null) {
					String msg = Messages.bind("No offering with id : {0} and version {1} in tolerance {2} could be found in the source repository.", new Object[]{ce
							.getId(),
							ce.getTargetVersion() == null ? "0.0.0" : ce.getTargetVersion(),
							ce.getTolerance() == null ? "[0.0.0,0.0.0]" : ce.getTolerance()
											});
					IStatus err = CICDevCore.getDefault().createErrorStatus(msg,
							null);
					ms.add(err);
				} else {
					for (int i = 0; i < m.length; i++) {
						if (!isIgnored(m[i]))
							matches
									.add(new CompareMetadataOp.CompareDirective(
											m[i]));
					}
				}
			}
			// add in SE instructions
			iter = fSEComps.iterator();
			while (iter.hasNext()) {
				CompareEntry ce = (CompareEntry) iter.next();
				CompareMetadataOp.Match m = matcher.getSEMatch(ce.getId(),
						IndexUtils.safeToVersion(ce.getSourceVersion()),
						IndexUtils.safeToVersion(ce.getTargetVersion()),
						IndexUtils.safeToRange(ce.getTolerance()), fSameSource);
				if (m == null) {
					String msg = Messages.bind(
							"No shareable entity with id : {0} and version {1} in tolerance {2} could be found in the source repository.", new Object[]{ce
									.getId(),
									ce.getTargetVersion() == null ? "0.0.0" : ce.getTargetVersion(),
									ce.getTolerance() == null ? "[0.0.0,0.0.0]" : ce.getTolerance()
													});
					IStatus err = CICDevCore.getDefault().createErrorStatus(msg,
							null);
					ms.add(err);
				} else {
					// The source entity was found but no target counterpart was, so the severity
					// depends on fNoMatchErr and nothing is compared.
					if (m.Target == null) {
						int sev = fNoMatchErr ? IStatus.ERROR : IStatus.WARNING;
						String msg = Messages.bind(
								"Unable to find a match for comparison for shareable entity with parameters: id {0}, version {1}, tolerance {2} in the target repository.", new Object[]{ce.getId(),
										ce.getTargetVersion() == null ? "0.0.0"
												: ce.getTargetVersion(),
										ce.getTolerance() == null ? "[0.0.0,0.0.0]"
												: ce.getTolerance(),
												});
						ms.add(new Status(sev, "com.ibm.cic.dev.core",
								msg));
					} else {
						if (!isIgnored(m))
							matches
									.add(new CompareMetadataOp.CompareDirective(
											m));
					}
				}
			}

		}
		CompareMetadataOp.CompareDirective[] ret = new CompareMetadataOp.CompareDirective[matches
				.size()];
		return (CompareMetadataOp.CompareDirective[]) matches.toArray(ret);
	}

	/**
	 * Builds repository info from the location string and adds the repository only if the group
	 * accepts it; a rejected status, a null repository or an IOException each become a
	 * CoreException.
	 */
	private IRepository openRepository(RepositoryGroup group, Object locObject, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask(Messages.bind("Opening Repository {0}", locObject
				.toString()), 1);
		IRepositoryInfo info = group.createRepositoryInfo(locObject.toString(),
				null, null, new CicFileLocation(locObject.toString()), null);
		IStatus stat = group
				.canAddExistingRepository(info, monitor);
		if (stat.isOK()) {
			try {
				IRepository repo = group.addExistingRepository(info, false);
				if (repo == null) {
					throw new CoreException(new Status(IStatus.ERROR,
							"com.ibm.cic.dev.core",Messages.bind(
							com.ibm.cic.dev.core.Messages.RepositoryManager_errUnableToOpen, 
							locObject.toString()), null));
				}
				return repo;
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e));			
			}
		}
		throw new CoreException(stat);
	}

	/**
	 * Each line names the content type, taken from the source side or from the target when the
	 * source is missing, followed by descriptions of both sides.
	 */
	private void dumpMatches(CompareMetadataOp.CompareDirective[] matches,
			IOpLogger log) {

		log.logInfo("Content to process:"); //$NON-NLS-1$
		for (int i = 0; i < matches.length; i++) {
			IAuthorContent content = matches[i].getMatch().Source;
			if (content == null)
				content = matches[i].getMatch().Target;

			Object[] objs = new Object[] {
					getContentTypeDescription(content),
					getContentDescription(matches[i].getMatch().Source),
					getContentDescription(matches[i].getMatch().Target) };

			log.logInfo(Messages.bind(Messages.CompareMetadata_SeMatchLog, objs));

		}
	}

	/**
	 * Shareable entities are checked before offerings; anything else, null included, is described
	 * as unknown.
	 */
	private String getContentTypeDescription(IAuthorContent content) {
		if (content instanceof IAuthorShareableEntity)
			return Messages.bind(Messages.CompareMetadata_ContentSe, null);
		else {
			if (content instanceof IAuthorOffering)
				return Messages.bind(Messages.CompareMetadata_ContentOffering, null);
		}
		return Messages.bind(Messages.CompareMetadata_ContentUnknown, null);
	}

	/**
	 * A missing side is shown with the not-found message instead of a display string.
	 */
	private String getContentDescription(IAuthorContent content) {
		if (content != null) {
			return content.getDisplayString();
		} else
			return Messages.bind(Messages.CompareMetadata_ContentNotFound, null);
	}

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

	public void setNoMatchIsError(boolean val) {
		fNoMatchErr = val;
	}

	public void setCheckArtifactsForward(boolean val) {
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
