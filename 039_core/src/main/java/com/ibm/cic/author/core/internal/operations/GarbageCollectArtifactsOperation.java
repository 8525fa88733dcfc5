/*
 * Deletes artifacts from a set of target repositories when no content in a set of referencing
 * repositories still points at them, in a mark-and-sweep pass. For each target repository a pruner
 * first lists every artifact in its table of contents into a map keyed by artifact key. The
 * content of each referencing repository is then walked, and every artifact an installable unit
 * names is struck from every map. Whatever stays in a map is removed from that repository in one
 * batched request, with per-record results logged; progress is split 5 units to list, 5 to prune
 * and 90 to remove.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.base.RemoveArtifacts;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactRepositoryAdapters;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

public class GarbageCollectArtifactsOperation extends BaseOperation {

	public final static Logger log = Logger.getLogger(GarbageCollectArtifactsOperation.class, CicAuthorCorePlugin.getDefault());
	/**
	 * Repositories whose unreferenced artifacts get removed; a null or empty collection makes
	 * doExecute return before any work.
	 */
	private final Collection targetRepositories;
	/**
	 * Repositories whose content decides which artifacts stay; they are only read and refreshed,
	 * never pruned.
	 */
	private final Collection referencingRepositories;
	
	@Override
	protected Logger getLogger() {
	    // The minimum level is set again each time the logger is handed out, so INFO messages
	    // pass.
	    log.setMinLevel(Level.INFO);
	    return log;
	}

	public GarbageCollectArtifactsOperation(Collection targetRepositories, Collection referencingRepositories) {
		super("GarbageCollectArtifactsOperation");
		this.targetRepositories = targetRepositories;
		this.referencingRepositories = referencingRepositories;
	}

	/**
	 * Runs list, prune and remove in that order: removal reads the maps left after every
	 * referencing repository was pruned, so removing earlier would delete artifacts still in use.
	 * A CoreException from listing or removal is only debug-logged and ends the run; the finally
	 * block still finishes the monitor, closes the default transfer session and turns a
	 * cancellation into InterruptedException.
	 */
	public void doExecute(IProgressMonitor monitor) throws InterruptedException {
		try {
			// This return runs inside the try, so the finally block still closes the transfer
			// session and checks for cancellation.
			if (targetRepositories==null || targetRepositories.size() == 0) {
	            return;
	        }

			monitor.beginTask(Messages.GarbageCollectorOperation_CollectingArtifacts, 100);
			// One pruner per target repository; init must fill each one's map with all its
			// artifacts before any pruning.
			ArtifactRepositoriesArtifactPruner repositoriesPruner = new ArtifactRepositoriesArtifactPruner(targetRepositories);
			repositoriesPruner.init(new SubProgressMonitor(monitor, 5));
            
			IProgressMonitor pruneMonitor = new SubProgressMonitor(monitor, 5);
			// Two units per referencing repository, one for reading its content elements and one
			// for pruning against them; with 3 referencers this sub-task has 6 units.
			pruneMonitor.beginTask(Messages.GarbageCollectorOperation_Pruning, referencingRepositories.size() * 2);  // time 5 (total 10)
			Iterator referencers = referencingRepositories.iterator();
			while (referencers.hasNext()) {
				IRepository reference = (IRepository) referencers.next();
			    Collection contents = reference.getAllContentElements(new SubProgressMonitor(pruneMonitor, 1));
                prune(repositoriesPruner, contents, new SubProgressMonitor(pruneMonitor, 1));
				reference.refresh();
			}

			IProgressMonitor removeMonitor = new SubProgressMonitor(monitor, 90);
			// One unit per target repository pruner, each unit split internally into 100.
			removeMonitor.beginTask(Messages.GarbageCollectorOperation_RemovingArtifacts, repositoriesPruner.getArtifactRepositoryPruners().size()); // time 90 (total 100)
			// A single artifact session serves every locator lookup and every removal below.
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			Iterator ito = repositoriesPruner.getArtifactRepositoryPruners().iterator();
			while (ito.hasNext()) {
				IMultiArtifactOperationArguments args = RemoveArtifacts.INSTANCE.createArguments();
				IProgressMonitor currentPrunerMonitor = new SubProgressMonitor(removeMonitor, 1);
				// Of these 100 units, 5 go to locator lookups and 95 to the removal call.
				currentPrunerMonitor.beginTask("", 100); //$NON-NLS-1$
				ArtifactRepositoryArtifactPruner pruner = (ArtifactRepositoryArtifactPruner) ito.next();
				IRepository repo = pruner.getRepository();
				// The artifacts still left in the pruner's map, meaning those no referencing
				// content named.
				Collection artifacts = pruner.getArtifacts();
				IProgressMonitor eachArtifact = new SubProgressMonitor(currentPrunerMonitor, 5);
				eachArtifact.beginTask(Messages.GarbageCollectorOperation_EachArtifact, artifacts.size());
				Iterator artifactsIter = artifacts.iterator();
				while (artifactsIter.hasNext()) {
					IArtifact artifact = (IArtifact) artifactsIter.next();
					// One-element array used as an out-parameter: getArtifactLocator stores the
					// locator in slot 0, which becomes the remove request.
					IArtifactLocator[] outLocator = new IArtifactLocator[1];
					RepoAs.IArtifactGet(repo).getArtifactLocator(session, artifact, new SubProgressMonitor(eachArtifact, 1), outLocator);
					args.addInput(RemoveArtifacts.createRemoveRequest(outLocator[0]));
				}
                //Execute the remove operation with the gathered args
                if (!args.getRecords().isEmpty()) {
	                // Runs only when at least one request was gathered; continue-on-error options
	                // let the remaining artifacts be removed when one removal fails, with each
	                // outcome kept in its record.
	                RemoveArtifacts.INSTANCE.execute(session, RemoveArtifacts.createOperationTarget(repo),
	                        MultiArtifactOperationOptions.newContinueOnErrorOptions(), args,
	                        new SubProgressMonitor(currentPrunerMonitor, 95));
	                //report errors and progress of each record to the log
                    for (Iterator iterator = args.getRecords().iterator(); iterator.hasNext();) {
                        IArtifactOperation.IArtifactOperationRecord dlRecord = (IArtifactOperation.IArtifactOperationRecord) iterator.next();
                        IStatus status = dlRecord.getTotalStatus();
                        Object o = dlRecord.getInput();
                        // Failed records are logged as errors at any level; the rest are logged
                        // only when the progress level is enabled, by artifact key for remove
                        // inputs and by toString otherwise.
                        if (status.matches(IStatus.ERROR)) {
                            log.error(o.toString());
                        } else if (log.isLoggable(LOGGER_PROGRESS_LEVEL)) {
                            if (o instanceof RemoveArtifacts.RemoveInput) {
                                RemoveArtifacts.RemoveInput removeInput = (RemoveArtifacts.RemoveInput) o;
                                log.log(LOGGER_PROGRESS_LEVEL,
                                        ArtifactRepositoryAdapters.toUserString(removeInput.getLocator().getArtifactKey()));

                            } else {
                                log.log(LOGGER_PROGRESS_LEVEL, o.toString());
                            }
                        }
                    }
                }
				// Sits outside the empty-records check, so the digest is rebuilt for each target
				// repository when updateMetadataRepositoryDigest is set, even if nothing was
				// removed.
				if (updateMetadataRepositoryDigest) {
					RepositoryUtils.createNewRepositoryDigest(repo, null);
				}
			}
		} catch (CoreException ce) {
			// A failure here ends the whole run, so target repositories after the failing one are
			// not processed.
			log.debug(ce.getStatus());
		} finally {
            monitor.done();
			TransferSessionManager.INSTANCE.closeDefaultSession();
            // Cancellation is checked only after the monitor is done and the session closed, so
            // both run on cancel too.
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }
		}
	}

	/**
	 * Walks the elements ContentCollection yields for contentElement and marks as referenced each
	 * artifact of every installable unit among them; other element kinds add nothing.
	 */
	private void pruneContent(ArtifactRepositoriesArtifactPruner repositoriesPruner, IContent contentElement, IProgressMonitor monitor) {
		ContentCollection contentCollection = new ContentCollection(contentElement, null, true, monitor);
		Iterator iter = contentCollection.iterator();
		while (iter.hasNext()) {
			IContent o = (IContent) iter.next();
			if (o instanceof IInstallableUnit) {
				IInstallableUnit iu = (IInstallableUnit) o;
				IAdapterData adapterData = iu.getAdapterData();
				Collection artifacts = adapterData.getArtifacts();
				Iterator artifactIter = artifacts.iterator();
				while (artifactIter.hasNext()) {
					IArtifact artifact = (IArtifact) artifactIter.next();
					repositoriesPruner.prune(artifact);
				}
			}
		}
	}

	/**
	 * Offerings are resolved before their content is walked and unresolved afterwards; a resolve
	 * status that is not OK is logged and the walk still goes ahead. Each element takes one unit
	 * of content.size().
	 */
	private void prune(ArtifactRepositoriesArtifactPruner repositoriesPruner, Collection content, IProgressMonitor monitor) {
		try {
			monitor.beginTask(Messages.GarbageCollectorOperation_PruningArtifacts, content.size());
			Iterator contentIter = content.iterator();
			while (contentIter.hasNext()) {
				IContent contentElement = (IContent) contentIter.next();
				if (contentElement instanceof IOffering) {
					IOffering offering = (IOffering) contentElement;
					log.statusNotOK(RepositoryUtils.resolve(offering, monitor));
					pruneContent(repositoriesPruner, offering, new SubProgressMonitor(monitor, 1));
					RepositoryUtils.unresolve(offering);
				} else {
					pruneContent(repositoriesPruner, contentElement, new SubProgressMonitor(monitor, 1));
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Holds one ArtifactRepositoryArtifactPruner per target repository, in the order the
	 * repositories were iterated, and fans each prune call out to all of them.
	 */
	private static class ArtifactRepositoriesArtifactPruner {

		/**
		 * Filled only by init, so prune before init marks nothing.
		 */
		private final Collection artifactRepositoryPruners = new ArrayList(5);

		private final Collection repositories;

		public ArtifactRepositoriesArtifactPruner(Collection repositories) {
			this.repositories = repositories;
		}

		/**
		 * A CoreException from any repository stops init, keeping pruners only for the
		 * repositories before it.
		 */
		public void init(IProgressMonitor monitor) throws CoreException {
			try {
				monitor.beginTask(Messages.GarbageCollectorOperation_InitializingPruner, repositories.size());
				Iterator iter = repositories.iterator();
				while (iter.hasNext()) {
					IRepository repository = (IRepository) iter.next();
					ArtifactRepositoryArtifactPruner pruner = new ArtifactRepositoryArtifactPruner(repository);
					pruner.init(new SubProgressMonitor(monitor, 1));
					artifactRepositoryPruners.add(pruner);
				}
			} finally {
				monitor.done();
			}
		}
		
		/**
		 * The artifact is struck from every target map that holds its key, so an artifact present
		 * in two targets is kept in both.
		 */
		public void prune(IArtifact artifact) {
			Iterator iter = artifactRepositoryPruners.iterator();
			while (iter.hasNext()) {
				ArtifactRepositoryArtifactPruner pruner = (ArtifactRepositoryArtifactPruner) iter.next();
				pruner.prune(artifact);
			}
		}

		public Collection getArtifactRepositoryPruners() {
			return artifactRepositoryPruners;
		}
	}

	/**
	 * Tracks one repository: the map holds artifacts not yet seen referenced, the set holds keys
	 * already struck.
	 */
	private static class ArtifactRepositoryArtifactPruner {
		private final IRepository repository;

		/**
		 * Created by init and read through getArtifacts, so init must run before prune or
		 * getArtifacts.
		 */
		private HashMap artifacts;
		private HashSet prunedArtifacts;

		public ArtifactRepositoryArtifactPruner(IRepository repository) {
			this.repository = repository;
		}

		/**
		 * The map and set are created before the table of contents is read, so a repository
		 * without one ends with an empty map and nothing is removed from it. The session is closed
		 * even when reading fails.
		 */
		public void init(IProgressMonitor monitor) throws CoreException {
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			try {
				this.artifacts = new HashMap(20);
				this.prunedArtifacts = new HashSet(20);
				IReadArtifactRepo.IArtifactToc atoc = repository.readArtifactToc(session, monitor);
				if (atoc == null) {
					/* no artifact toc, nothing to collect; just continue */
					return;
				}
				Iterator iter = atoc.getContainedCategories().iterator();
				while (iter.hasNext()) {
					IReadArtifactRepo.ICategory cat = (IReadArtifactRepo.ICategory) iter.next();
					listCatagory(this.artifacts, atoc, cat, this.repository, session, monitor);
				}
			} finally {
				session.close();
			}
		}

		/**
		 * Recurses through nested categories; the first entry of each list decides whether the
		 * whole list is read as subcategories or as artifacts. An artifact whose key is already in
		 * the map replaces the earlier one, and an empty list adds nothing.
		 */
		private void listCatagory(HashMap artifacts, IReadArtifactRepo.IArtifactToc atoc, IReadArtifactRepo.ICategory cat, IRepository repo, IArtifactSession session, IProgressMonitor monitor) throws CoreException {
			List contents = atoc.getContents(session, cat, monitor);
			if (contents.size() == 0) {
				return;
			}
			Object content = contents.get(0);
			if (content instanceof IReadArtifactRepo.ICategory) {
				Iterator iter = contents.iterator();
				while (iter.hasNext()) {
					IReadArtifactRepo.ICategory containedCat = (IReadArtifactRepo.ICategory) iter.next();
					listCatagory(artifacts, atoc, containedCat, repo, session, monitor);
				}
			} else if (content instanceof IArtifact) {
				Iterator iter = contents.iterator();
				while (iter.hasNext()) {
					IArtifact artifact = (IArtifact) iter.next();
					if (artifacts != null) {
						artifacts.put(artifact.getKey(), artifact);
					}
				}
			}
		}

        //Marks an artifact as still referenced by a content element:
        //it is taken out of the artifacts map (whose remaining entries
        //will be removed from this artifact repository) and recorded
        //in the pruned set
		public void prune(IArtifact artifact) {
			IArtifactKey key = artifact.getKey();
			// A key already struck is no longer in the map, so repeated references from several
			// units are no-ops after the first.
			if (artifacts.containsKey(key)) {
				artifacts.remove(key);
				assert !prunedArtifacts.contains(key);
				prunedArtifacts.add(key);
			}
		}

		/**
		 * Returns the map's live values view, so it reflects every prune done before the call.
		 */
		public Collection getArtifacts() {
			return artifacts.values();
		}

		public IRepository getRepository() {
			return repository;
		}
	}
}
