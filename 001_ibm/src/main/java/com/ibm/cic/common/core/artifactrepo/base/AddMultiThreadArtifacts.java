/*
 * Runs artifact add operations on several worker threads that take records from one shared
 * iterator. If the repository keeps an artifact table of contents, it then updates that table with
 * the artifacts that were added. doExecute appends a marker input before it counts records, so the
 * marker is the last record; the finally block finds it at count - 1 and stores the table update
 * status on it. makeSimpleAddArgs uses the same thread helper to find a locator for each record in
 * a source repository and copies each found record into a second argument set. Workers share state
 * through synchronized methods of one anonymous Runnable, and syncThreadsExec blocks until every
 * worker has ended.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocUpdate;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IStatusCodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class AddMultiThreadArtifacts extends AddArtifacts {

	/**
	 * The field initializer's 4 runs before this body, so fConnectionCount always ends up as
	 * maxConnections; it caps the number of worker threads in both multi-threaded methods.
	 */
	public AddMultiThreadArtifacts(int maxConnections) {
		super();
		fConnectionCount = maxConnections;
	}
	int fConnectionCount = 4;

	/**
	 * Starts threadCount threads that all run the same Runnable instance, named threadName plus
	 * the index, then joins each one in turn. A threadCount of zero or less starts nothing and
	 * returns at once. Because one instance is shared, the Runnable must guard its own state.
	 */
	public static void syncThreadsExec(int threadCount, String threadName, Runnable runnable) {
		List threads = new Vector();
		for (int i = 0; i < threadCount; i++) {
			Thread t = new Thread(runnable, threadName + i);
			threads.add(t);
			t.start();
		}
		for (Iterator it1 = threads.iterator(); it1.hasNext();) {
			Thread thread = (Thread) it1.next();
			// An interrupted join is retried, so this method does not return until each thread has
			// died; break leaves the loop after a join that completes.
			while (thread.isAlive()) {
				try {
					thread.join();
					break;
				} catch (InterruptedException e) {
					// Keep going
				}
			}
		}
	}

	/**
	 * Requires the target to be an AbstractModifyArtifactsAndUpdateToc.Context with a non-null
	 * repository, and throws IllegalArgumentException otherwise.
	 */
	@Override
	protected void doExecute(final IArtifactSession session, IArtifactOperation.IOperationContext target, final IMultiArtifactOperationArguments multiArgs, final MultiArtifactOperationOptions options, final IProgressMonitor monitor) {
		if (!(target instanceof AbstractModifyArtifactsAndUpdateToc.Context)) {
			throw new IllegalArgumentException();
		}
		AbstractModifyArtifactsAndUpdateToc.Context context = (AbstractModifyArtifactsAndUpdateToc.Context) target;
		final IReadArtifactRepo repo = context.getRepo();
		if (repo == null) {
			throw new IllegalArgumentException();
		}

		// The marker is added before getRecordCount, so count includes it and it sits last. The
		// adapter is checked here so that the finally block can rely on it.
		if (repo.hasArtifactToc(session, new SubProgressMonitor(monitor, 0))) {
			multiArgs.addInput(new AbstractModifyArtifactsAndUpdateToc.MarkUpdateTocInput());
			IArtifactTocUpdate tocUpdate = repo.getAdapter(IArtifactTocUpdate.class);
			if (tocUpdate == null) {
				throw new AssertionError();
			}
		}
		int count = multiArgs.getRecordCount();

		monitor.beginTask("", count); //$NON-NLS-1$
		try {
			// The count includes the marker record. For example, a limit of 4 with 2 records gives
			// 2 threads, and a limit of 4 with 10 records gives 4.
			int threadCount = Math.min(fConnectionCount, count);

			Runnable runnable = new Runnable() {
				// There is one Runnable instance, so all workers share this flag. When it is
				// cleared after an error with continue-on-error off, every worker stops at its
				// next isCanceled check.
				boolean keepCopying = true;
				Iterator it;
				{
					it = multiArgs.getRecords().iterator();
				}

				public void run() {
					IArtifactOperation.IArtifactOperationRecord dlRecord;
					while ((dlRecord = pop()) != null) {
						IStatus status = dlRecord.getLastStatus();
						// The status is compared by identity with the shared requested constant,
						// so only records still waiting to run are processed.
						if (status != IArtifactOperation.STATUS_OK_REQUESTED) {
							continue;
						}
						// The check runs after pop. A record taken during a cancel keeps its
						// requested status, and the table update loop then leaves it out.
						if (isCanceled()) {
							return;
						}
						// Each record that is run takes one unit of the monitor's count.
						boolean performed = doSingleRecord(repo, session, options.getSingleArtifactOptions(), dlRecord, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
						if (performed) {
							IStatus dlStatus = dlRecord.getLastStatus();
							// A cancel on one record marks the whole argument set canceled, which
							// stops the other workers through isCanceled.
							if (dlStatus.getSeverity() == IStatus.CANCEL) {
								cancel();
							} else {
								boolean isError = dlStatus.matches(IStatus.ERROR);
								if (!options.getContinueOnError() && isError) {
									keepCopying = false;
								}
							}
						}
					}
				}

				synchronized boolean isCanceled() {
					if (!keepCopying || multiArgs.isCanceled()) {
						return true;
					}
					return false;
				}

				synchronized void cancel() {
					multiArgs.setCanceled();
				}

				// Iterators are not safe to share between threads. Synchronizing here hands each
				// record to exactly one worker and returns null once the records run out.
				synchronized IArtifactOperation.IArtifactOperationRecord pop() {
					return (it.hasNext()) ? (IArtifactOperation.IArtifactOperationRecord) it.next() : null;
				}
			};

			syncThreadsExec(threadCount, "Download Thread ", runnable);

		} finally {
			try {
				// This runs even if a worker path threw. The table check is repeated to decide
				// whether the update is needed.
				if (repo.hasArtifactToc(session, new SubProgressMonitor(monitor, 0))) {
					// This is the marker appended before counting. Anything else here raises
					// AssertionError.
					IArtifactOperation.IArtifactOperationRecord opRecord = multiArgs.getRecord(count - 1);

					if (!(opRecord.getInput() instanceof AbstractModifyArtifactsAndUpdateToc.MarkUpdateTocInput)) {
						throw new AssertionError();
					}

					// Calculate artifacts list to update the toc
					// Find all successfully added artifacts
					ArrayList listArtifacts = new ArrayList(count);
					IArtifactTocUpdate tocUpdate = repo.getAdapter(IArtifactTocUpdate.class);
					// Stopping at count - 1 excludes the marker; with count 5, records 0 to 3 are
					// examined. Canceled records, failed records, records with code 14 and records
					// still in the requested state are skipped.
					for (int i = 0; i < count - 1; i++) {
						IArtifactOperation.IArtifactOperationRecord record = multiArgs.getRecord(i);
						IStatus status = record.getLastStatus();
						if (status.matches(IStatus.CANCEL | IStatus.ERROR) || status.getCode() == 14) {
							continue;
						}
						if (status == IArtifactOperation.STATUS_OK_REQUESTED) {
							continue;
						}
						IArtifact artifact = getArtifactForToc(record);
						if (artifact != null) {
							listArtifacts.add(artifact);
						}
					}

					IArtifact[] artifacts = (IArtifact[]) listArtifacts.toArray(new IArtifact[listArtifacts.size()]);
					// The table update uses one more unit of progress, and its result is stored in
					// the marker record's history.
					IStatus status = doUpdateToc(tocUpdate, session, artifacts, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					opRecord.getHistory().setHistoryStatus(session, status);
				}
			} finally {
				// The nested finally calls done even if the table update throws.
				monitor.done();
			}
		}
	}

	/**
	 * Get the artifact for the specified record.
	 */
	@Override
	public IArtifact getArtifact(IArtifactOperation.IArtifactOperationRecord record) {
		// Returns the artifact held by the record's add input.
		IArtifact artifact = getAddInputArtifact(record);
		return artifact;
	}

	/**
	 * Turns a normal multi add into an add arguments set containing simple copy
	 * operations, by locating each artifact in the source repository and
	 * setting the locator on its add input.
	 * 
	 * @param diskArgs
	 * @param simpleAddArgs
	 * @param monitor
	 */
	public IStatus makeSimpleAddArgs(final IArtifactSession session, final IRepository repo, final IMultiArtifactOperationArguments diskArgs, final IMultiArtifactOperationArguments simpleAddArgs, final IProgressMonitor monitor) {
		int totalRecords = diskArgs.getRecordCount();

		monitor.beginTask("", totalRecords); //$NON-NLS-1$
		// A one-element array gives the anonymous Runnable a shared, changeable result. It starts
		// as OK and is replaced only by a cancel status.
		final IStatus[] result = new IStatus[] { Status.OK_STATUS };

		int count = diskArgs.getRecordCount();
		// count equals totalRecords, so threads are capped by the smaller of fConnectionCount and
		// the number of records.
		int threadCount = Math.min(fConnectionCount, count);
		Runnable runnable = new Runnable() {
			Iterator it;
			{
				it = diskArgs.getRecords().iterator();
			}

			public void run() {
				IArtifactOperation.IArtifactOperationRecord record;
				while ((record = pop()) != null) {
					IArtifact artifact = getArtifact(record);
					// Returns true once result is no longer OK, meaning some worker hit a cancel;
					// each worker then stops at its next record.
					if (isContinue()) {
						return;
					}
					IArtifactLocator[] refLocator = new IArtifactLocator[1];
					IStatus status = RepoAs.IArtifactGet(repo).getArtifactLocator(session, artifact, new SubProgressMonitor(monitor, 1), refLocator);
					// A record that is not found gets that status in its history and is not copied
					// into simpleAddArgs.
					if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
						// Not found in the source repository.
						record.getHistory().setHistoryStatus(session, status);
					} else {
						// A cancel is recorded on both diskArgs and result before this worker
						// stops. Any other status leads to storing the locator and copying the
						// record.
						if (status.matches(IStatus.CANCEL)) {
							setFailedOperationStatus(status);
							return;
						}
						AddInput addInput = getAddInput(record);
						addInput.setLocator(refLocator[0]);
						addRecord(record);
					}
				}
			}

			synchronized boolean isContinue() {
				return !result[0].isOK();
			}

			synchronized void setFailedOperationStatus(IStatus status) {
				diskArgs.setFailedOperationStatus(status);
				result[0] = status;
			}

			// simpleAddArgs is shared by all workers, so additions are serialized. Records arrive
			// in the order workers finish, not in the original order.
			synchronized void addRecord(IArtifactOperation.IArtifactOperationRecord record) {
				simpleAddArgs.addRecord(record);
			}

			synchronized IArtifactOperation.IArtifactOperationRecord pop() {
				return (it.hasNext()) ? (IArtifactOperation.IArtifactOperationRecord) it.next() : null;
			}
		};

		syncThreadsExec(threadCount, "Artifacts Thread ", runnable);

		monitor.done();
		// The return value is OK unless a cancel was recorded, in which case it is that cancel
		// status.
		return result[0];
	}
}
