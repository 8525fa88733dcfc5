package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.AddArtifactsByDisk;
import com.ibm.cic.common.core.artifactrepo.base.ArtifactOperationStatusSummary;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperationMultiple;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class AssignArtifacts  {


	/**
	 * Records where an artifact was found: the repository, plus a locator that is null when only
	 * existence could be checked.
	 */
	static class AssignedArtifact {
		private IArtifact artifact;
		private IRepository repo;
		private IArtifactLocator locator;
		
		public AssignedArtifact(IArtifact artifact, IRepository repo, IArtifactLocator locator) {
			this.artifact = artifact;
			this.repo = repo;
			this.locator = locator;
		}
		
		public IArtifact getArtifact() {
			return artifact;
		}
		
		public IRepository getRepo() {
			return repo;
		}
		
		public IArtifactLocator getArtifactLocator() {
			return locator;
		}
	}

	private static final Logger log = Logger.getLogger(AssignArtifacts.class, ComIbmCicCommonCorePlugin.getDefault());

	/**
	 * Insertion-ordered maps, so repositories and artifacts are iterated in the order they were
	 * first assigned.
	 */
	private LinkedHashMap mapRepoToArgs = new LinkedHashMap();
	private LinkedHashMap artifacts = new LinkedHashMap();
	private IRepository[] srcRepos;
	private IOperationFactory factory;

	public static interface IOperationFactory {
		public IArtifactOperation.IOperationContext createContext(IRepository sourceRepo);
		public IMultiArtifactOperationArguments createArguments();
		public default IArtifactOperation.IArtifactOperationInput createInput(IArtifact artifact, IRepository sourceRepo, IArtifactLocator sourceArtifactLocator) {
			return createInput(artifact, sourceRepo, (IContentLocator) sourceArtifactLocator);
		}
		/** A factory implements this form or the one above. */
		public default IArtifactOperation.IArtifactOperationInput createInput(IArtifact artifact, IRepository sourceRepo, IContentLocator sourceLocator) {
			throw new UnsupportedOperationException();
		}
	}

	public class OpenRepositoryResult {
		private IStatus status;
		private IRepositoryGroup group;
		private IRepository repository;

		/**
		 * @param status the status of the operation
		 * @param group the repository group that was extended
		 * @param repository the repository in the repository group that was opened, may be null 
		 */
		public OpenRepositoryResult(IStatus status, IRepositoryGroup group, IRepository repository) {
			this.status = status;
			this.group = group;
			this.repository = repository;
		}
		/**
		 * The group to add the repository to. May be null.
		 */
		public IRepositoryGroup getGroup() {
			return group;
		}
		/**
		 * The repository to be used. 
		 * May be a repository already in the group, or a newly opened repository. 
		 * May be a parent or child of a repository in the group.
		 * May be null meaning that no alternative repository is available.
		 */
		public IRepository getRepository() {
			return repository;
		}
		/**
		 * @return the status of the operation.
		 */
		public IStatus getStatus() {
			return status;
		}
	}
	
	/**
	 * Used when no alternatives are given, so later code never has to check alternativeRepos for
	 * null.
	 */
	private static final IAlternativeRepositories NULL_ALTERNATIVE_REPOS = 
		new IAlternativeRepositories () {
			public IAlternativeRepositories.IAlternativeArtifactRepositories getAlternativeRepos(Object artifactParent, IArtifact artifact, IProgressMonitor monitor)
			{
				return AssignArtifacts.NULL_ALTERNATIVE_ARTIFACT_REPOS;
			}
		
			public void done() {
			}	
		};
	
	private static final IAlternativeRepositories.IAlternativeArtifactRepositories NULL_ALTERNATIVE_ARTIFACT_REPOS = 
		new IAlternativeRepositories.IAlternativeArtifactRepositories() {
			public int count() {
				return 0;
			}
			public boolean hasNext() { return false; }
			public IReopenRepositoryPrompter.ReopenRepositoryResult nextRepo(IArtifactSession session) {
				// nextRepo must only be called while hasNext is true, and here hasNext is always
				// false.
				throw new NoSuchElementException();
			}
		};
		
	/**
	 * The alternative repositories that were checked and used by AssignArtifacts.
	 */
	private ArrayList alternativeReposUsed;
	private IAlternativeRepositories alternativeRepos;

	/**
	 * A new AssignArtifact, to check availability of archive files before they are installed.
	 * @param group the source repositories to check
	 * @param alternative the alternative repositories, or null if there are none
	 * @param entryFactory the operation factory
	 */
	public AssignArtifacts(IRepositoryGroup group, IAlternativeRepositories alternative, IOperationFactory entryFactory) {
		this.factory = entryFactory;
		this.alternativeRepos = (alternative == null) ? NULL_ALTERNATIVE_REPOS : alternative;
		this.alternativeReposUsed = new ArrayList();
		
		// allocate srcRepos array. First element is left open for original repository.
		ArrayList repoList = new ArrayList(group.size()+1);
		// Slot 0 is kept for the artifact's own fromRepo, which getAssignedArtifact writes on
		// every call.
		repoList.add(null);
		Iterator i = group.iterator();		
		while (i.hasNext()) {
			IRepository repository = (IRepository) i.next();
			String repoLoc = repository.getLocationStr();
			// Closed repositories are never searched.
			if (repository.isOpen()) {
				repoList.add(repository);
				log.debug("Source repository: {0}", repoLoc); //$NON-NLS-1$
			} else {
				log.debug("Skip closed repository: {0}", repoLoc); //$NON-NLS-1$
			}
		}
		srcRepos = new IRepository[repoList.size()];
		repoList.toArray(srcRepos);
	}


	public String toString() {
		StringBuffer sb = new StringBuffer(50 * artifacts.size());
		for (final Iterator i = artifacts.keySet().iterator(); i.hasNext();) {
			final IArtifact artifact = (IArtifact) i.next();
			sb.append(artifact).append('\n');
		}
		return sb.toString();
	}

	/**
	 * 	
	 * Assign archive sources to the passed archive, looking for IArtifact files in repositories.
	 * Will apply to either the primary source repositories (srcRepos),
	 * or alternative repositories (if opened interactively if needed) 
	 * 
	 * @param artifactParent the parent for this artifact (typically an IU)
	 * @param fromRepo the repository that the archives originate at, or null if unknown
	 * @param artifact an archive.
	 */
	public IStatus assignArtifact(IArtifactSession session, IRepository fromRepo, Object artifactParent, 
			IArtifact artifact, IProgressMonitor monitor) {
		
		final SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		// An artifact is assigned only once; a repeat request succeeds without searching again.
		if (artifacts.containsKey(artifact)) {
			log.debug("Artifact already requested: {0}", artifact); //$NON-NLS-1$
			pm.done();
			return Status.OK_STATUS;
		}
		AssignedArtifact[] aaRef = new AssignedArtifact[1];
		IStatus status = getAssignedArtifact(session, fromRepo, artifactParent, artifact, pm.next(), aaRef);
		// A cancel or error status is returned before addAssignedArtifact, so nothing is recorded
		// for a failed lookup.
		if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
			return status;
		}
		addAssignedArtifact(aaRef[0]);
		return Status.OK_STATUS;
	}
	
	/**
	 * As the form above; when mustExist is false, an artifact no source holds is left unassigned
	 * with a "content not found" OK status instead of an error.
	 */
	public IStatus assignArtifact(IArtifactSession session, IRepository fromRepo, Object artifactParent,
			IArtifact artifact, boolean mustExist, IProgressMonitor monitor) {
		IStatus status = assignArtifact(session, fromRepo, artifactParent, artifact, monitor);
		if (!mustExist && status.matches(IStatus.ERROR) && !contains(artifact)) {
			return new Status(IStatus.OK, status.getPlugin(), StatusCodes.CONTENT_NOT_FOUND, status.getMessage(), null);
		}
		return status;
	}

	/**
	 * Adds an artifact already known to be in repo; a null locator leaves it to be located there.
	 */
	public void addAssignedArtifact(IRepository repo, IArtifact artifact, IArtifactLocator locator) {
		addAssignedArtifact(new AssignedArtifact(artifact, repo, locator));
	}

	/**
	 * @return the artifacts assigned to the source repository, in the order they were assigned
	 */
	public Collection getAssignedArtifacts(IRepository sourceRepo) {
		IMultiArtifactOperationArguments args = getArguments(sourceRepo);
		List result = new ArrayList();
		if (args == null)
			return result;
		Collection records = args.getRecords();
		for (Iterator i = artifacts.entrySet().iterator(); i.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) i.next();
			if (records.contains(entry.getValue()))
				result.add(entry.getKey());
		}
		return result;
	}

	public IArtifactOperation.IArtifactOperationRecord getAssignedRecord(IArtifact artifact) {
		final IArtifactOperation.IArtifactOperationRecord record = (IArtifactOperation.IArtifactOperationRecord) artifacts.get(artifact);
		return record;
	}

	/**
	 * Returns the assigned source repositories.
	 * @return the assigned source repositories.
	 */
	public Collection getAssignedRepos() {
		return Collections.unmodifiableCollection(mapRepoToArgs.keySet());
	}

	public IMultiArtifactOperationArguments getArguments(IRepository sourceRepo) {
		Object o = mapRepoToArgs.get(sourceRepo);
		if (o == null) {
			return null;
		}
		IMultiArtifactOperationArguments args = (IMultiArtifactOperationArguments) mapRepoToArgs.get(sourceRepo);
		return args;
	}

	/**
	 * Executes a set of operations, grouped by source repository. 
	 * 
	 * @param session the artifact session
	 * @param operation the operations to perform. Each operation is executed once for each source repository in which entries occur with a list of all entries for that repository.
	 * @param options the options to control validation
	 * @return the status of the operation
	 */
	public IStatus execute(IArtifactSession session, IArtifactOperationMultiple operation, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		return execute(session, null, operation, options, monitor);
	}

	/**
	 * As {@link #execute(IArtifactSession, IArtifactOperationMultiple, MultiArtifactOperationOptions, IProgressMonitor)},
	 * with the given context for every source repository, or the factory's context of each when null.
	 */
	public IStatus execute(IArtifactSession session, IArtifactOperation.IOperationContext givenContext, IArtifactOperationMultiple operation, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		Collection statusCollection = new ArrayList(getArtifacts().size());
		// One progress weight per repository, equal to its record count, so progress follows the
		// work per repository.
		int[] weights = new int[getAssignedRepos().size()];
		int i=0;
		for (Iterator iter = getAssignedRepos().iterator(); iter.hasNext();) {
			IRepository sourceRepo = (IRepository) iter.next();
			IMultiArtifactOperationArguments args = getArguments(sourceRepo);
			weights[i++] = args.getRecordCount();
		}
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, weights);
		try {
			for (Iterator iter = getAssignedRepos().iterator(); iter.hasNext();) {
				IRepository sourceRepo = (IRepository) iter.next();
				IMultiArtifactOperationArguments args = getArguments(sourceRepo);
				IArtifactOperation.IOperationContext context = givenContext != null ? givenContext : factory.createContext(sourceRepo);
				operation.execute(session, context, options, args, spm.next());
				IStatus failedStatus = args.getFailedOperationStatus();
				// The first repository that fails or is cancelled stops the loop; the repositories
				// after it are not run.
				if (failedStatus.matches(IStatus.CANCEL | IStatus.ERROR)) {
					return failedStatus;
				}
				
				statusCollection.addAll(AddArtifactsByDisk.INSTANCE.getTotalStatusCollection(args));
			}
			ArtifactOperationStatusSummary statusSummary = 
				new ArtifactOperationStatusSummary(statusCollection);
			// Results are checked in order of precedence: cancel, then errors, then not-found,
			// then the requested OK results.
			if (statusSummary.matchesMostSevereStatus(IStatus.CANCEL)) {
				return Status.CANCEL_STATUS;
			}
			MultiStatus result = new MultiStatus();
			if (statusSummary.matchesMostSevereNonCancelOrNotFound(IStatus.ERROR)) {
				result.addAll(statusSummary.getErrorMultiStatus());
				return result;
			}
			if (statusSummary.getNotFoundMultiStatus().hasChildren()) { // not found status
				result.addAll(statusSummary.getNotFoundMultiStatus());
				return result;
			}
			if (statusSummary.getRequestedOKMultiStatus().hasChildren()) {
				result.addAll(statusSummary.getRequestedOKMultiStatus());
			}	
			return result;
		} finally {
			// Runs on every exit path, including the early failure return, so the alternative
			// repositories are always released.
			alternativeRepos.done();
			spm.done();
		}
	}
	
	private static IStatus getAssignedArtifactOneRepo(IArtifactSession session, 
			IRepository srcRepo, IArtifact artifact, IProgressMonitor monitor, AssignedArtifact[] aaRef) {
		final SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		try {
			IVolumeAccessByDisk byDisk = RepoAs.IVolumeAccessByDisk(srcRepo);
			boolean canGetLocator;
			IStatus status = Status.OK_STATUS;
			if (byDisk != null) {
				try {
					// A CoreException here is kept as the status and checked just below, rather
					// than thrown.
					canGetLocator = byDisk.canGetLocatorsFromDisk1(pm.next());
				} catch (CoreException e) {
					canGetLocator = false;
					status = e.getStatus();
				}
			} else {
				canGetLocator = true;
				// Uses up the first progress slice so the monitor split stays balanced.
				pm.next();
			}
			if (status.matches(IStatus.CANCEL)) {
				return status;
			}
			if (status.matches(IStatus.ERROR)) {
				return status;
			}
			if (canGetLocator) {
				final IArtifactLocator[] locatorRef = new IArtifactLocator[1];
				status = RepoAs.IArtifactGet(srcRepo).getArtifactLocator(session, artifact, pm.next(), locatorRef);
				// An OK status with code 1 means the lookup finished without finding the artifact;
				// only other OK statuses count as found.
				if (status.isOK() && status.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
					// found
					aaRef[0] = new AssignedArtifact(artifact, srcRepo, locatorRef[0]);
				}
			}
			else {
				// Without a locator, only existence is checked, so the stored locator is null.
				status = RepoAs.IArtifactGet(srcRepo).existsArtifact(session, artifact, pm.next());
				if (status.isOK() && status.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
					// found
					aaRef[0] = new AssignedArtifact(artifact, srcRepo, null);
				}				
			}
			return status;
		} finally {
			pm.done();
		}
	}
	
	/**
	 * Get the assigned archive, looking for the archive in repositories.
	 * @param fromRepo the repository that the archive originates at, or null if unknown
	 * @param artifact an archive.
	 * @return the assigned archive
	 */
	private IStatus getAssignedArtifact(IArtifactSession session, 
			IRepository fromRepo,Object artifactParent, IArtifact artifact, 
			IProgressMonitor monitor, AssignedArtifact[] aaRef) {
		List allStatus = new LinkedList();
		// fromRepo is searched first. The i == 0 test below keeps it from being searched twice,
		// since the same repository may also appear later in the list.
		srcRepos[0] = fromRepo;
		// One progress slice per source repository and per alternative already used, plus one for
		// the new alternatives.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, srcRepos.length+alternativeReposUsed.size()+1);
		for (int i = 0; i < srcRepos.length; i++) {			
			final IRepository srcRepo = srcRepos[i];
			// Slot 0 stays null when fromRepo is unknown.
			if (srcRepo == null) {
				continue;
			}
			if (srcRepo != fromRepo || i == 0) {
				IStatus status = getAssignedArtifactOneRepo(session, srcRepo, artifact, pm.next(), aaRef);
				if (status.matches(IStatus.CANCEL)) {
					return status;
				}
				if (status.isOK() && status.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
					return status;
				}
				allStatus.add(status);
			}
		}
		
		// see if has already been used
		for (Iterator iter = alternativeReposUsed.iterator(); iter.hasNext();) {
			final IRepository srcRepo = (IRepository) iter.next();
			IStatus status = getAssignedArtifactOneRepo(session, srcRepo, artifact, pm.next(), aaRef);
			if (status.matches(IStatus.CANCEL)) {
				return status;
			}
			if (status.isOK() && status.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
				return status;
			}
			allStatus.add(status);
		}	
		
		// ask for alternative repositories for this artifact
		final SplitProgressMonitor spmAlternatives = new SplitProgressMonitor(pm.next(),2);
        final IAlternativeRepositories.IAlternativeArtifactRepositories alternativeReposForArtifact = 
            alternativeRepos.getAlternativeRepos(artifactParent, artifact, spmAlternatives.next());
        
        final SplitProgressMonitor spmUseAlternatives = new SplitProgressMonitor(spmAlternatives.next(),
        		alternativeReposForArtifact.count());
        while (alternativeReposForArtifact.hasNext()) {
            final IReopenRepositoryPrompter.ReopenRepositoryResult rr = alternativeReposForArtifact.nextRepo(session);
            IStatus status = rr.getStatus();
            if (status.matches(IStatus.CANCEL)) {
            	return status;
            }
            if (rr.getRepository() != null) {
                // The repository is remembered before it is searched, so later artifacts will
                // search it even if this artifact is not found there.
                alternativeReposUsed.add(rr.getRepository());
    			status = getAssignedArtifactOneRepo(session, rr.getRepository(), artifact, spmUseAlternatives.next(), aaRef);
    			if (status.matches(IStatus.CANCEL)) {
    				return status;
    			}
    			if (status.isOK() && status.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
    				spmUseAlternatives.done();
    				return status;
    			}
    			allStatus.add(status);
            }
        }
        spmUseAlternatives.done();
		// With one failure, its status is returned directly as an error instead of being wrapped
		// in a MultiStatus.
		if (allStatus.size() == 1) {
			return toErrorStatus((IStatus)allStatus.get(0));
		}
		// An empty list means no repository was searched at all: fromRepo was null, there were no
		// open sources and no alternatives.
		if (allStatus.size() == 0) {
			return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), 0, 
					NLS.bind(Messages.AssignArtifacts_Artifact_Not_Found_No_Source_Repositories, artifact.toUserString()), null);
		}
		MultiStatus result = new MultiStatus(NLS.bind(Messages.AssignArtifacts_Artifact_Not_Found, artifact.toUserString()));
		for (final Iterator i = allStatus.iterator(); i.hasNext();) {
			IStatus status = (IStatus) i.next();
			result.add(toErrorStatus(status));
		}
		return result;
	}


	/**
	 * The statuses of an artifact operation with each "content not found" status turned into an
	 * ERROR (it keeps its code, so a summary still sorts it as not found).
	 */
	public static Collection recodeNotFoundStatusToError(Collection statusCollection) {
		List result = new ArrayList(statusCollection.size());
		for (Iterator i = statusCollection.iterator(); i.hasNext();) {
			IStatus status = (IStatus) i.next();
			result.add(status.getCode() == StatusCodes.CONTENT_NOT_FOUND ? toErrorStatus(status) : status);
		}
		return result;
	}

	/**
	 * The summary of an artifact operation's statuses, in order of precedence: cancel, then the
	 * errors, then the not-found statuses, then (when includeRequestedOK) the requested OK results.
	 */
	public static IStatus getSummaryStatus(Collection statusCollection, boolean includeRequestedOK) {
		ArtifactOperationStatusSummary statusSummary = new ArtifactOperationStatusSummary(statusCollection);
		if (statusSummary.matchesMostSevereStatus(IStatus.CANCEL)) {
			return Status.CANCEL_STATUS;
		}
		MultiStatus result = new MultiStatus();
		if (statusSummary.matchesMostSevereNonCancelOrNotFound(IStatus.ERROR)) {
			result.addAll(statusSummary.getErrorMultiStatus());
		} else if (statusSummary.getNotFoundMultiStatus().hasChildren()) {
			result.addAll(statusSummary.getNotFoundMultiStatus());
		} else if (includeRequestedOK && statusSummary.getRequestedOKMultiStatus().hasChildren()) {
			result.addAll(statusSummary.getRequestedOKMultiStatus());
		}
		return result;
	}

	/**
	 * Turns a not-found OK or warning status into an ERROR while keeping its plugin, code,
	 * message, exception and children; cancel and error statuses are returned as they are.
	 */
	private static IStatus toErrorStatus(IStatus status) {
		if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
			return status;
		}
		if (!status.isMultiStatus()) {	
			return new Status(IStatus.ERROR, 
					status.getPlugin(), status.getCode(), status.getMessage(), 
					status.getException());
		}
		return new MultiStatus(IStatus.ERROR,
				status.getPlugin(), status.getCode(), 
				status.getMessage(), status.getChildren(), 
				status.getException());
	}
	
	/**
	 * Creates the arguments for a repository the first time it is used, so getAssignedRepos lists
	 * only repositories that have artifacts.
	 */
	private IMultiArtifactOperationArguments getRepoArgs(IRepository sourceRepo) {
		Object o = mapRepoToArgs.get(sourceRepo);
		if (o == null) {
			mapRepoToArgs.put(sourceRepo, factory.createArguments());
		}
		IMultiArtifactOperationArguments args = (IMultiArtifactOperationArguments) mapRepoToArgs.get(sourceRepo);
		return args;
	}


	private void addAssignedArtifact(AssignedArtifact aa) {
		IArtifact artifact = aa.getArtifact();
		// The repository key here may be an alternative repository, not only one from the original
		// group.
		IRepository sourceRepo = aa.getRepo();
			
		final IArtifactOperation.IArtifactOperationInput input = factory.createInput(artifact, sourceRepo, aa.getArtifactLocator());
		final IArtifactOperation.IArtifactOperationRecord record = getRepoArgs(sourceRepo).addInput(input);
		artifacts.put(artifact, record);
	}


	public boolean contains(IArtifact artifact) {
		return artifacts.containsKey(artifact);
	}


	public Collection getArtifacts() {
		return artifacts.keySet();
	}

	/**
	 * Decides which disk sets of a volume repository are used first.
	 */
	public static interface IDetermineDiskSetsPriorities {
		DiskSetPriority determineDiskSetsPriority(IVolumeAccessByDisk diskRepo, IArtifactSession session, IVolumeAccessByDisk.IDiskSet[] allDiskSets,
				IProgressMonitor monitor) throws CoreException, java.io.IOException;
	}

	/**
	 * The disk sets of a volume repository to use first (primary) and those to use only when an
	 * artifact is on no primary one (secondary).
	 */
	public static class DiskSetPriority {
		private final IVolumeAccessByDisk.IDiskSet[] primaryDiskSets;
		private final IVolumeAccessByDisk.IDiskSet[] secondaryDiskSets;

		public DiskSetPriority(IVolumeAccessByDisk.IDiskSet[] primaryDiskSets, IVolumeAccessByDisk.IDiskSet[] secondaryDiskSets) {
			this.primaryDiskSets = primaryDiskSets;
			this.secondaryDiskSets = secondaryDiskSets;
		}

		public IVolumeAccessByDisk.IDiskSet[] getPrimaryDiskSets() {
			return primaryDiskSets;
		}

		public IVolumeAccessByDisk.IDiskSet[] getSecondaryDiskSets() {
			return secondaryDiskSets;
		}
	}
}
