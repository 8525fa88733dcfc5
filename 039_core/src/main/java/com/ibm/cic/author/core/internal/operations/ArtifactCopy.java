/*
 * Collects the artifacts of installable units and copies them into a local artifact repository.
 * prepare opens a session and builds an AssignArtifacts object and a ReferenceContexts map, all
 * aimed at the given target repository; with no target they stay null, and the assign and copy
 * methods then do nothing and return OK. Each assign call registers an artifact, or notes that it,
 * or its opposite exploded form, is already registered, and records the IU that referenced it.
 * copy then runs every assigned operation with addOptions, logs the source order and sizes, and
 * reports each processed record. Call prepare, then setAddOptions if needed, then the assign
 * methods, then copy, then close.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts;
import com.ibm.cic.common.core.artifactrepo.IAlternativeRepositories;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.ReferenceContexts;
import com.ibm.cic.common.core.artifactrepo.base.AbstractAddCopyArtifacts.AddOrCopyResult;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifacts.AddInput;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifactsByDisk;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation.IArtifactOperationInput;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation.IArtifactOperationRecord;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation.IArtifactOperationResult;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation.IOperationContext;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions.ProcessRecordListener;
import com.ibm.cic.common.core.artifactrepo.impl.AddOptions;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.impl.OppositeExplodedArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.utils.IStatusCodes;
import com.ibm.cic.common.core.utils.MapListUtil.ICollectionFactory;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ArtifactCopy {

	/**
	 * Plugin id given to every MultiStatus that the assign methods build.
	 */
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	/**
	 * Holds ERROR statuses from assignArtifact and ERROR or CANCEL results from copy; prepare
	 * creates it only when a target repository is given.
	 */
	private List artifactErrors = null;
	/**
	 * Opened in prepare, passed to every assign and execute call, and released by close.
	 */
	private IArtifactSession session = null;
	/**
	 * Holds the assigned artifacts grouped by source repository; null after prepare without a
	 * target, and each null check on it makes a method a no-op.
	 */
	private AssignArtifacts copyArgs = null;
	private IRepositoryGroup serviceRepository = null;
	/**
	 * Set from the first IU passed to the collection form of assignInstallableUnitArtifacts, and
	 * listed first by logServiceRepository; prepare does not reset it.
	 */
	private IRepository sourceRepository = null;
	/**
	 * Its delta-mode flag is negated and passed to copyArgs.assignArtifact, and copy attaches a
	 * listener to it for the length of one execute.
	 */
	private AddOptions addOptions = AddOptions.newDefaultAddMode();
	/**
	 * Maps each artifact to the IU that first found content for it, and each record to the further
	 * artifact references that share it.
	 */
	private ReferenceContexts referenceContexts;

	private static final Logger log = Logger.getLogger(ArtifactCopy.class, CicAuthorCorePlugin.getDefault());

	/**
	 * After {@link #prepare(IRepositoryGroup, IRepository)}, call to set how to add the artifacts.
	 * Call before any artifacts are assigned or copied.
	 */
	public void setAddOptions(AddOptions addOptions) {
		this.addOptions = addOptions;
	}

	public void logAssignedArtifacts() {
		Collection repos = this.copyArgs.getAssignedRepos();
		if (repos.size() != 0) {
			// Sizes the buffer at 256 characters per repository.
			StringBuffer sb = new StringBuffer(256 * repos.size());

			sb.append("Source of artifacts:"); //$NON-NLS-1$
			for (Iterator i = repos.iterator(); i.hasNext();) {
				IRepository repo = (IRepository) i.next();
				Collection artifacts = this.copyArgs.getAssignedArtifacts(repo);

				sb.append("\n  "); //$NON-NLS-1$
				sb.append(NLS.bind("{0} artifacts from {1}", Integer.valueOf(artifacts.size()), repo.getLocationStr())); //$NON-NLS-1$

				// Long.MIN_VALUE marks an unknown size: once any artifact reports it, the total
				// stays MIN_VALUE and later sizes are not added. For sizes 100, MIN_VALUE and 50,
				// the total becomes 100, then MIN_VALUE, then is skipped, so the log prints
				// "undefined".
				long artifactsSize = 0L;
				for (Iterator j = artifacts.iterator(); j.hasNext();) {
					IArtifact artifact = (IArtifact) j.next();
					long downloadSize = artifact.getContentInfo().getSizeInfo().getDownloadSize();
					if (downloadSize == Long.MIN_VALUE) {
						artifactsSize = Long.MIN_VALUE;
					}
					if (artifactsSize != Long.MIN_VALUE) {
						artifactsSize += downloadSize;
					}
				}
				sb.append("\n    Total size: "); //$NON-NLS-1$
				if (artifactsSize == Long.MIN_VALUE) {
					sb.append("undefined"); //$NON-NLS-1$
				}
				else {
					sb.append(artifactsSize);
				}
			}
			log.info(sb.toString());
		}
		else {
			log.info("No artifacts to copy"); //$NON-NLS-1$
		}
	}

	public void logServiceRepository() {
		// Logs nothing until the service group is set by prepare and a source repository has been
		// captured.
		if (this.serviceRepository == null || this.sourceRepository == null)
			return;
		Collection repositories = this.serviceRepository.getRepositories();
		if (repositories.size() != 0) {
			StringBuffer sb = new StringBuffer(256 * repositories.size());

			sb.append("Order of repositories considered to copy artifacts from: "); //$NON-NLS-1$

			// The source repository is always number 1 and the service group's repositories follow
			// as 2, 3 and so on. An empty group logs the "no repositories" line even when a source
			// repository is set.
			int currentRepoNum = 1;
			sb.append("\n  "); //$NON-NLS-1$
			sb.append(currentRepoNum++);
			sb.append(". "); //$NON-NLS-1$
			sb.append(this.sourceRepository.getLocationStr());

			for (Iterator i = repositories.iterator(); i.hasNext();) {
				IRepository repo = (IRepository) i.next();

				sb.append("\n  "); //$NON-NLS-1$
				sb.append(currentRepoNum++);
				sb.append(". "); //$NON-NLS-1$
				sb.append(repo.getLocationStr());
			}
			log.info(sb.toString());
		}
		else {
			log.info("No repositories to copy artifacts from"); //$NON-NLS-1$
		}
	}

	/**
	 * Prepare to assign IU artifacts.
	 * @param service Service repository.  Maybe null.
	 * @param artifactsRepository Local repository to contain artifacts.  Maybe null.
	 */
	public void prepare(IRepositoryGroup service, final IRepository artifactsRepository) {
		// Each call clears the previous session and error list, so errors from an earlier
		// preparation are dropped.
		this.artifactErrors = null;
		this.session = null;
		this.serviceRepository = service;
		if (artifactsRepository != null) {
			this.artifactErrors = new ArrayList();
			this.session = IArtifactSessionFactory.INSTANCE.createArtifactSession();

			IAlternativeRepositories alternativeRepos = null;

			// In the factory, the argument sets and per-artifact requests come from
			// AddArtifactsByDisk. getArtifact recovers the artifact only from an AddInput and
			// gives null for any other input.
			this.copyArgs = new AssignArtifacts(service, alternativeRepos,
					new AssignArtifacts.IOperationFactory() {

						public IMultiArtifactOperationArguments createArguments() {
							return AddArtifactsByDisk.INSTANCE.createArguments();
						}

						public IArtifactOperationInput createInput(
								IArtifact artifact, IRepository sourceRepo, IContentLocator locator) {
							return AddArtifactsByDisk.createGetRequest(artifact, locator);
						}

						public IArtifact getArtifact(
								IArtifactOperationInput input) {
							if (input instanceof AddArtifacts.AddInput) {
								AddArtifacts.AddInput addInput = (AddArtifacts.AddInput)input;
								return addInput.getArtifact();
							}
							return null;
						}

						public IOperationContext createContext(
								IRepository sourceRepo) {
							// Every source repository gets a grouped context that writes into the
							// artifactsRepository captured here.
							return new AddArtifactsByDisk.AddGroupedContext(sourceRepo, artifactsRepository);
						}
					});
			this.referenceContexts = new ReferenceContexts();
		}
		else {
			this.copyArgs = null;
			this.referenceContexts = null;
		}
	}

	/**
	 * @param record
	 * @return true if the record indicates a success.
	 */
	public static boolean isSuccessRecord(IArtifactOperationRecord record) {
		// getDownloadedArtifactsSize uses this same test to decide which records to count.
		return AddArtifacts.INSTANCE.isSuccessRecord(record);
	}

	//
	// Public interface
	//

	public Collection getOtherArtifactReferences(IArtifactOperationRecord dlRecord) {
		// Returns the extra references that assignArtifact stored when an artifact was already
		// assigned; this needs prepare with a target, because referenceContexts is null otherwise.
		return referenceContexts.getReferences(dlRecord);
	}

	/**
	 * Receives the outcome of assignArtifact: a new assignment that found content, a repeat of an
	 * artifact already assigned, or a repeat in opposite exploded form, which comes with the
	 * warning status.
	 */
	public interface IAssignCallback {
		void onAssigned(IInstallableUnit iu, IArtifact artifact);

		void onPreviouslyAssigned(IArtifactOperationRecord record, IInstallableUnit iu, IArtifact artifact);

		void onPreviouslyAssignedOppositeExploded(IStatus status,
				IArtifactOperationRecord record, IInstallableUnit assignedIu,
				IArtifact assignedArtifact, IInstallableUnit oppositeIu,
				IArtifact oppositeArtifact);
	}

	/**
	 * assigning is called before each IU's artifacts are assigned; processed is called after copy
	 * for each record whose last status is not STATUS_OK_REQUESTED.
	 */
	public interface ICopyProgressCallBack {
		void assigning(IInstallableUnit iu, IProgressMonitor monitor);

		void processed(IArtifactOperationRecord dlRecord);
	}

	public IInstallableUnit getInstallableUnitOfAssignedArtifact(IArtifact artifact) {
		// Returns the IU remembered when content was found for the artifact; this is null when the
		// artifact was assigned through assignArtifacts without an IU.
		IInstallableUnit iu = (IInstallableUnit) this.referenceContexts.getReferenceContext(artifact);
		return iu;
	}

	public void assignInstallableUnitArtifacts(Collection ius, IProgressMonitor monitor, ICopyProgressCallBack copyProgressCallback) {
		assignInstallableUnitArtifacts(ius, monitor, NULL_ASSIGN_CALLBACK, copyProgressCallback);
	}

	public void assignInstallableUnitArtifacts(Collection ius, IProgressMonitor monitor, IAssignCallback assignCallback, ICopyProgressCallBack copyProgressCallback) {
		// One unit of work per IU.
		monitor.beginTask(null, ius.size());
		for (Iterator iter = ius.iterator(); iter.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) iter.next();
			// The source repository is captured before the cancel check, so even a cancelled run
			// sets it.
			if (this.sourceRepository == null) {
				this.sourceRepository = iu.getRepository();
			}
			if (monitor.isCanceled()) {
				return;
			}
			if (this.copyArgs != null) {
				// Only cancellation stops the loop; the other statuses for each IU are dropped
				// here, though errors stay in artifactErrors through assignArtifact.
				IStatus status = assignInstallableUnitArtifacts(iu, new SubProgressMonitor(monitor, 1), assignCallback, copyProgressCallback);
				if (status.matches(Status.CANCEL)) {
					return;
				}
			}
			else {
				// Keeps the monitor's count equal to ius.size() when nothing is assigned.
				monitor.worked(1);
			}
		}
	}

	public AssignArtifacts getAssignedArtifacts() {
		return this.copyArgs;
	}

	/**
	 * Full set of operations to copy the artifacts of the given IUs.
	 */
	public void copyInstallableUnitArtifacts(Collection ius, IProgressMonitor monitor, ICopyProgressCallBack copyProgressCallback) {
		// Assignment takes 10 parts of the work and the copy takes 90. Unlike the collection
		// assign method, this does not capture sourceRepository.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 10, 90 });
		IProgressMonitor createArgsMonitor = spm.next();
		IProgressMonitor copyMonitor = spm.next();

		createArgsMonitor.beginTask(null, ius.size());
		for (Iterator iter = ius.iterator(); iter.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) iter.next();

			if (createArgsMonitor.isCanceled()) {
				return;
			}
			if (this.copyArgs != null) {
				IStatus status = assignInstallableUnitArtifacts(iu, new SubProgressMonitor(createArgsMonitor, 1), copyProgressCallback);
				if (status.matches(Status.CANCEL)) {
					return;
				}
			}
			else {
				createArgsMonitor.worked(1);
			}
		}

		// This is reached only when no cancellation returned earlier, so a cancelled assignment
		// never starts a copy.
		copy(copyProgressCallback, copyMonitor);
	}

	public void copy(ICopyProgressCallBack copyProgressCallback, IProgressMonitor monitor) {
		// Without assigned artifacts nothing is logged or executed and no callback fires.
		if (this.copyArgs != null && !this.copyArgs.getArtifacts().isEmpty()) {
			logServiceRepository();
			logAssignedArtifacts();

			final ProcessRecordListener listener = new ProcessRecordListener() {
				public synchronized void onProcessedRecord(MultiArtifactOperationOptions options, IMultiArtifactOperationArguments multiArgs, IArtifactOperationRecord record, boolean processed) {
					// The target location stays an empty string unless the result is an
					// AddOrCopyResult that has a target locator.
					String targetRepo = ""; //$NON-NLS-1$
					if (record.getResult() instanceof AddOrCopyResult) {
						AddOrCopyResult temp = (AddOrCopyResult) record.getResult();
						if (temp.getTargetLocator() != null) {
							targetRepo = temp.getTargetLocator().getArtifactWriteRepository().getLocationStr();
						}
					}

					logUnsafeDownload(targetRepo, record);
				}
			};

			// The listener lives only for this execute and is removed in finally, so repeated copy
			// calls don't pile up listeners on the shared addOptions.
			this.addOptions.addListener(listener);
			try {
				IStatus status = this.copyArgs.execute(this.session, null, AddArtifactsByDisk.INSTANCE, this.addOptions, monitor);

				// Only an overall ERROR or CANCEL is stored; warnings are not.
				if (status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
					this.artifactErrors.add(status);
				}

				for (Iterator iterator = this.copyArgs.getAssignedRepos().iterator(); iterator.hasNext();) {
					IRepository sourceRepo = (IRepository) iterator.next();

					for (Iterator iterator2 = this.copyArgs.getArguments(sourceRepo).getRecords().iterator(); iterator2.hasNext();) {
						IArtifactOperationRecord record = (IArtifactOperationRecord) iterator2.next();
						// Records whose last status is still STATUS_OK_REQUESTED are not passed to
						// the callback.
						if (record.getLastStatus() == IArtifactOperation.STATUS_OK_REQUESTED) {
							continue;
						}
						if (copyProgressCallback != null) {
							copyProgressCallback.processed(record);
						}
					}
				}
			}
			finally {
				this.addOptions.removeListener(listener);
			}
		}
	}

	private void logUnsafeDownload(String cmLocationOrDescription, IArtifactOperationRecord record) {
		IStatus status = record.getTotalStatus();
		// Only records whose total status carries code 24 under IStatusCodes.PLUGIN_ID are logged.
		if (MultiStatusUtil.hasStatus(status, IStatusCodes.PLUGIN_ID, 24)) {
			logUnsafeDownload(cmLocationOrDescription, record, status);
		}
	}

	private void logUnsafeDownload(String cmLocationOrDescription, IArtifactOperationRecord record, IStatus status) {
		// Logs the raw status when no custom warning could be built.
		if (!logCustom(cmLocationOrDescription, record)) {
			log.status(status);
		}
	}

	/**
	 * Returns false when the record has no AddInput or that input has no locator; otherwise logs a
	 * warning with the locator's system name and the target location.
	 */
	private boolean logCustom(String cmLocationOrDescription, IArtifactOperationRecord record) {
		AddInput addInput = AddArtifacts.getAddInput(record);
		if (addInput == null) {
			return false;
		}
		IContentLocator locator = addInput.getLocator();
		if (locator == null) {
			return false;
		}
		String source = locator.getUserNames().getSystemName();
		log.warning(Messages.ArtifactCopy_Unverified_Download, new Object[] { source, cmLocationOrDescription });

		return true;
	}

	public void close() {
		// Does nothing when prepare was given no target repository.
		if (this.session != null) {
			this.session.close();
		}
	}

	/**
	 * Assign an IU to copy its artifacts
	 */
	public IStatus assignInstallableUnitArtifacts(IInstallableUnit iu, IProgressMonitor monitor, ICopyProgressCallBack copyProgessCallback) {
		return assignInstallableUnitArtifacts(iu, monitor, NULL_ASSIGN_CALLBACK, copyProgessCallback);
	}

	public IStatus assignInstallableUnitArtifacts(IInstallableUnit iu, IProgressMonitor monitor, IAssignCallback assignCallback, ICopyProgressCallBack copyProgessCallback) {
		// Returns OK without calling the progress callback when prepare had no target repository.
		if (this.copyArgs == null) {
			return Status.OK_STATUS;
		}
		if (copyProgessCallback != null) {
			copyProgessCallback.assigning(iu, monitor);
		}
		try {
			Collection artifacts = iu.getAdapterData().getArtifacts();

			String msg = Messages.ArtifactCopy_assigningArtifacts;
			MultiStatus ms = new MultiStatus(pluginId, IStatus.OK, msg, null);

			// One unit of work per artifact of the IU.
			monitor.beginTask(null, artifacts.size() * 1);
			for (Iterator iter = artifacts.iterator(); iter.hasNext();) {
				IArtifact artifact = (IArtifact) iter.next();
				IStatus status = assignArtifact(iu, artifact, assignCallback, new SubProgressMonitor(monitor, 1));
				// Cancellation is returned at once and the statuses gathered so far are dropped.
				if (status.matches(IStatus.CANCEL)) {
					return status;
				}
				else if (!status.isOK()) {
					// Warnings and errors are gathered, and the MultiStatus takes the highest
					// severity of its children.
					ms.add(status);
				}
			}
			return ms;
		}
		finally {
			// Runs even on cancel or exception, so the sub-monitor is always finished.
			monitor.done();
		}
	}

	/**
	 * Assign artifacts, each paired with its IU.
	 * Stops at the first error or cancellation.
	 * @param artifacts Collection of {@link ArtifactOfInstallableUnit}
	 */
	public IStatus assignIuArtifacts(Collection artifacts, IProgressMonitor monitor) {
		// Every artifact shares this monitor instead of getting a sub-monitor.
		monitor.beginTask("", artifacts.size()); //$NON-NLS-1$
		try {
			String msg = Messages.ArtifactCopy_assigningArtifacts;
			MultiStatus ms = new MultiStatus(pluginId, IStatus.OK, msg, null);

			for (Iterator iter = artifacts.iterator(); iter.hasNext();) {
				ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) iter.next();
				IStatus status = assignArtifact(iuArtifact, monitor);
				if (!status.isOK()) {
					ms.add(status);
				}
				// The bitmask stops at the first ERROR or CANCEL, but warnings let the loop go on.
				// For a warning, an error, then a third artifact, ms holds the warning and the
				// error, and the third artifact is never assigned.
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					break;
				}
			}
			return ms;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Assign the artifacts without associating them with a particular IU.
	 * Stops at the first error or cancellation.
	 */
	public IStatus assignArtifacts(Collection artifacts, IProgressMonitor monitor) {
		monitor.beginTask("", artifacts.size()); //$NON-NLS-1$
		try {
			String msg = Messages.ArtifactCopy_assigningArtifacts;
			MultiStatus ms = new MultiStatus(pluginId, IStatus.OK, msg, null);

			for (Iterator iter = artifacts.iterator(); iter.hasNext();) {
				IArtifact artifact = (IArtifact) iter.next();
				// With a null IU, no source repository is passed on and null is remembered as the
				// artifact's context.
				IStatus status = assignArtifact((IInstallableUnit)null, artifact, monitor);
				if (!status.isOK()) {
					ms.add(status);
				}
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					break;
				}
			}
			return ms;
		}
		finally {
			monitor.done();
		}
	}

	public IStatus assignArtifact(ArtifactOfInstallableUnit iuArtifact, IProgressMonitor monitor) {
		return assignArtifact(iuArtifact.getInstallableUnit(), iuArtifact.getArtifact(), monitor);
	}

	/**
	 * Stands in for the overloads that take no callback, so assignArtifact calls its callback
	 * without null checks.
	 */
	private static final IAssignCallback NULL_ASSIGN_CALLBACK = new IAssignCallback()
	{

		public void onAssigned(IInstallableUnit iu, IArtifact artifact) {
		}

		public void onPreviouslyAssigned(IArtifactOperationRecord record, IInstallableUnit iu, IArtifact artifact) {
		}

		public void onPreviouslyAssignedOppositeExploded(IStatus status, IArtifactOperationRecord record, IInstallableUnit assignedIu, IArtifact assignedArtifact, IInstallableUnit oppositeIu, IArtifact oppositeArtifact) {
		}
	};

	public IStatus assignArtifact(IInstallableUnit iu, IArtifact artifact, IProgressMonitor monitor) {
		return assignArtifact(iu, artifact, NULL_ASSIGN_CALLBACK, monitor);
	}

	public IStatus assignArtifact(IInstallableUnit iu, IArtifact artifact, IAssignCallback assignCallback, IProgressMonitor monitor) {
		if (this.copyArgs == null)
			return Status.OK_STATUS;

		IStatus status;
		// Case 1: the same artifact is already assigned. This IU's pair is added as an extra
		// reference on the existing record, and OK is returned without assigning again.
		IArtifactOperationRecord record = this.copyArgs.getAssignedRecord(artifact);
		if (record != null) {
			// The factory makes the list that holds a record's references.
			this.referenceContexts.rememberReference(new ICollectionFactory() {
				public Collection createCollection() {
					return new ArrayList();
				}
			}, new ArtifactOfInstallableUnit(iu, artifact), record);
			assignCallback.onPreviouslyAssigned(record, iu, artifact);
			return Status.OK_STATUS;
		}

		// Case 2: the artifact is already assigned in opposite exploded form. The assigned
		// artifact is looked up by a wrapper of this artifact.
		IArtifact assignedArtifact = new OppositeExplodedArtifact(artifact);
		record = this.copyArgs.getAssignedRecord(assignedArtifact);
		if (record != null) {
			this.referenceContexts.rememberReference(new ICollectionFactory() {
				public Collection createCollection() {
					return new ArrayList();
				}
			}, new ArtifactOfInstallableUnit(iu, artifact), record);
			// Looks up the IU remembered for the opposite-form artifact, so the message can name
			// both IUs, their parents and which exploded form was kept.
			IInstallableUnit assignedIu = (IInstallableUnit) this.referenceContexts.getReferenceContext(assignedArtifact);
			String msg = NLS.bind(Messages.ArtifactCopy_assignedInconsistentExplodedArtifact0, new Object[] {
					artifact.toUserString(), // Assumes original CM is the same
					assignedIu, assignedIu.getParent(), Boolean.toString(assignedArtifact.isExploded()),
					iu, iu.getParent()
			});
			// A warning, not an error, so it is not added to artifactErrors and the batch assign
			// loops keep going.
			status = Statuses.WARNING.get(msg, new Object[0]);
			assignCallback.onPreviouslyAssignedOppositeExploded(status, record, assignedIu, assignedArtifact, iu, artifact);
			return status;
		}

		// Case 3: a new assignment. The source repository is the IU's own repository, or null when
		// there is no IU.
		status = this.copyArgs.assignArtifact(this.session, iu != null ? iu.getRepository() : null, iu, artifact, !this.addOptions.getAddOption().isAddDeltaMode(), monitor);

		// Cancellation returns before anything is recorded.
		if (status.matches(IStatus.CANCEL)) {
			return status;
		}

		// The error is stored and also returned to the caller.
		if (status.matches(IStatus.ERROR)) {
			this.artifactErrors.add(status);
		}
		// Only when content is found is the IU remembered as the artifact's context, which the
		// lookups in getInstallableUnitOfAssignedArtifact and case 2 read later.
		if (StatusCodes.isContentFound(status)) {
			assignCallback.onAssigned(iu, artifact);
			this.referenceContexts.rememberReferenceContext(artifact, iu);
		}
		return status;
	}

	/**
	 * @return Total size of all artifacts successfully downloaded.
	 * May be zero if zero artifacts are downloaded successfully.
	 */
	public long getDownloadedArtifactsSize() {
		SizeInfo sizeInfo = new SizeInfo(0, 0);
		// Returns 0 after prepare without a target repository.
		if (this.copyArgs == null || this.copyArgs.getAssignedRepos() == null)
			return 0;

		for (Iterator iterator = this.copyArgs.getAssignedRepos().iterator(); iterator.hasNext();) {
			IRepository arepo = (IRepository) iterator.next();

			IMultiArtifactOperationArguments args = this.copyArgs.getArguments(arepo);
			// Repositories with no arguments or records are skipped.
			if (args == null || args.getRecords() == null) {
				continue;
			}

			for (Iterator it = args.getRecords().iterator(); it.hasNext();) {
				IArtifactOperationRecord record = (IArtifactOperationRecord) it.next();

				// Failed records add nothing to the total.
				if (!isSuccessRecord(record))
					continue;

				IArtifactOperationResult result = record.getResult();
				if (result instanceof AddOrCopyResult) {
					AddOrCopyResult aresult = (AddOrCopyResult) result;
					IArtifactLocator targetLocator = aresult.getTargetLocator();
					if (targetLocator != null) {
						// Sizes are taken from the artifact of the target locator that was
						// written, not from the artifact that was requested.
						sizeInfo.add(targetLocator.getArtifact().getContentInfo().getSizeInfo());
					}
				}
			}
		}
		return sizeInfo.getDownloadSize();
	}

	/**
	 * Add an already assigned artifact.
	 * @see AssignArtifacts#addAssignedArtifact(IRepository, IArtifact, IArtifactLocator)
	 */
	public void addAssignedArtifact(IRepository repo, IArtifact artifact, IArtifactLocator locator) {
		// Needs prepare with a target repository first, because copyArgs is null otherwise.
		this.copyArgs.addAssignedArtifact(repo, artifact, locator);
	}

	public List getArtifactErrors() {
		if (this.artifactErrors == null) {
			// Returns an empty list when prepare never created the error list.
			return Collections.EMPTY_LIST;
		}
		return this.artifactErrors;
	}

}
