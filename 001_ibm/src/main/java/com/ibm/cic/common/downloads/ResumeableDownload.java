package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.downloads.ProgressMessage;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Shareable functionality for Downloads.
 * 
 */
public class ResumeableDownload {
	/**
	 * Callback to announce verification progress. Verification is the process
	 * of calculating a MessageDigest and then comparing the resulting digest
	 * with a known value to be sure that the first digest is correct and that
	 * no corruption has occurred to the data downloaded.
	 */
	public interface IVerificationProgress extends IHasIsCanceled {
		/**
		 * Notify verification beginning.
		 */
		void beginVerification();

		/**
		 * Notify verification progress.
		 * 
		 * @param pct
		 *            completed 0..100
		 */
		void updateVerificationProgress(int pct);

		/**
		 * Notify verification done.
		 * 
		 */
		void endVerification();
	}

	/**
	 * Allows a call back with a restart notification when a transmission has
	 * failed -- for example. when the expected digest does not verify against
	 * the calculated digest or the data transfer fails in the middle.
	 */
	public interface IMonitorRestart extends IHasIsCanceled {
		void notifyRestart();
	}

	/**
	 * Callback for updates during data transmission of file
	 * 
	 */
	public interface ITransferProgress extends IHasIsCanceled {
		/**
		 * Notify transfer beginning.
		 * 
		 * @param downloadSize
		 *            bytes
		 */
		void beginTransfer(long downloadSize);

		/**
		 * Notify transfer progress.
		 * 
		 * @param percentComplete
		 *            complete 0..100
		 * @param bytesTransferred
		 *            bytes
		 * @param totalBytesToTransfer
		 *            bytes
		 * @param bytesPerSecondTotal
		 *            average rate over the whole transfer
		 * @param bytesPerLastSecond
		 *            rate during the last second
		 */
		void updateTransfer(int percentComplete, long bytesTransferred,
				long totalBytesToTransfer, long bytesPerSecondTotal,
				long bytesPerLastSecond);

		/**
		 * Notify transfer done.
		 * 
		 */
		void endTransfer();
	}

	public interface IProgress extends ITransferProgress, IMonitorRestart,
			IVerificationProgress {

		void startResumeableDownload(long fileSize, long downloadSize,
				boolean willVerify);

		void endResumeableDownload();
	}
	
	public static final CicCommonCoreTrace debugProgressVerification = new CicCommonCoreTrace(
			ComIbmCicCommonCorePlugin.getDefault(),
			CicCommonCoreDebugOptions.DEBUG_PROGRESS_VERIFICATION);
	
	public static interface IRetrievalResult {
		public IStatus getStatus();
		
		public void setStatus(IStatus status);
		
		/**
		 * Move the downloaded file to its final location.
		 * 
		 * @param location
		 *            final location of the file
		 */
		public void moveToFinalLocation(File location);
	}
	
	public static class Retrieved {
		private IRetrievalResult rr;
		private boolean done;
		private long readBytes;
		
		public Retrieved(IRetrievalResult result, boolean done) {
			this.rr = result;
			this.done = done;
		}
		
		public Retrieved(IRetrievalResult retrieval, boolean done,
				long bytesRetrieved) {
			this.done = done;
			this.rr = retrieval;
			this.readBytes = bytesRetrieved;
		}

		public boolean isDone() {
			return done;
		}
		
		public void setDone(boolean done) {
			this.done = done;
		}

		public long getRetrieved() {
			return readBytes;
		}

		public void setRetrieved(long retrieved) {
			this.readBytes = retrieved;
		}

		public IRetrievalResult getResult() {
			return rr;
		}
		
		public IStatus getStatus() {
			return rr.getStatus();
		}
		
		public void setStatus(IStatus status) {
			rr.setStatus(status);
		}
	}

	public static class Progress implements IProgress {
		private IProgressMonitor monitor;

		class TransferCallback extends TransferMonitor {

			public TransferCallback() {
				super(monitor);
			}

			public void startTransfer(long bytesTotal, long bytesToTransfer) {
				// count guards against calling startResumeableDownload again when a transfer
				// restarts before done() has balanced the previous startTransfer.
				if (count == 0) {
					Progress.this.startResumeableDownload(bytesTotal, bytesToTransfer, willVerify);
				}
				Progress.this.beginTransfer(bytesToTransfer);
				++count;
			}

			public void update(int percentDone, long bytesTransferred,
					long bytesToTransfer, long bytesPerSecondTotal, long bytesPerLastSecond) {
				Progress.this.updateTransfer(percentDone, bytesTransferred,
						bytesToTransfer, bytesPerSecondTotal, bytesPerLastSecond);
			}

			public void done() {
				Progress.this.endTransfer();
				--count;
			}

			public boolean needsUpdates() {
				return true;
			}

		}

		private ITransferMonitor transferPerformanceEventSource;

		private TransferCallback transferPerformance;

		private boolean willVerify;

		private boolean calledBeginTask = false;

		private int ticksUsedDownload = 0;
		private int ticksUsedVerification = 0;

		private int ticksForDownload;
		private int ticksForVerification;

		private int count = 0;

		private long lastVerificationUpdate = 0;
		private int pctVerification = -1;

		private String mainTask = EMPTY_STRING;
		private static final String EMPTY_STRING = ""; //$NON-NLS-1$
		
		private ProgressMessage progressMessage;
		/**
		 * Last progress message of Main Task : Progress
		 */
		private String lastProgressPartMsg;
		private int retryCount = 0;
		private String hasUserString;

		public Progress(IProgressMonitor monitor,
				ITransferMonitor transferPerformanceEventSource,
				boolean willVerify, String hasUserString) {
			this.monitor = monitor;
			this.hasUserString = hasUserString;
			this.transferPerformanceEventSource = transferPerformanceEventSource;
			this.willVerify = willVerify;
			this.transferPerformance = new TransferCallback();
			this.transferPerformanceEventSource
					.addListener(this.transferPerformance);
		}
		
		boolean getNeedMonitorDone() {
			return calledBeginTask;
		}

		private void newMainTask(String taskKey) {
			mainTask = NLS.bind(taskKey, this.hasUserString);
			monitor.subTask(mainTask);
		}

		public void startResumeableDownload(long fileSize, long downloadSize,
				boolean verify) {
			// Must precede any worked() call; calledBeginTask records that done() is owed in
			// endResumeableDownload.
			monitor.beginTask(EMPTY_STRING, 100);
			calledBeginTask = true;
			// A size of -1 in either argument means unknown; then no ticks are assigned and
			// worked() is never called, though beginTask(100) was.
			if (! (fileSize == -1 || downloadSize == -1)) {
				if (verify) {
					// download gets 10 ticks plus 80 scaled by the share of
					// the file still to transfer; verification gets the rest
					this.ticksForDownload = fileSize == 0 ? 10 : (int) ((downloadSize * 100 / fileSize) * 80 / 100 + 10);
					this.ticksForVerification = 100 - this.ticksForDownload;	
				} else {
					this.ticksForDownload = 100;
					this.ticksForVerification = 0;
				}
			} else { 
				this.ticksForDownload = 0;
				this.ticksForVerification = 0;
			}
		}

		public void endResumeableDownload() {
			// The listener added in the constructor is removed here; endResumeableDownload has to
			// be called once per Progress.
			this.transferPerformanceEventSource
					.removeListener(this.transferPerformance);
			if (this.calledBeginTask) {
				monitor.done();
				this.calledBeginTask = false;
			}
		}

		public void beginTransfer(long downloadSize) {
			ticksUsedDownload = 0;
			newMainTask(retryCount > 0 ? Messages.ResumeableDownload_task_retry_downloading : Messages.ResumeableDownload_task_downloading);
			
			progressMessage = new ProgressMessage();
			progressMessage.startTransfer(downloadSize);
			lastProgressPartMsg = EMPTY_STRING;
		}

		public void endTransfer() {
			// Don't want to kill progress for beginVerification
		}

		public void updateTransfer(int percentComplete, long bytesTransferred,
				long bytesToTransfer, long bytesPerSecondTotal, long bytesPerLastSecond) {
			if (this.calledBeginTask) {
				// Ticks are derived from the cumulative percentage and only the positive
				// difference is reported, so repeated or decreasing percentages never push the
				// monitor backwards.
				int ticks = (percentComplete * this.ticksForDownload) / 100;
				int work = ticks - this.ticksUsedDownload;
				if (work > 0) {
					monitor.worked(work);
					this.ticksUsedDownload += work;
				}
			}
			
			String curMsg = progressMessage.getRateMessage(percentComplete, bytesTransferred,
					bytesToTransfer, bytesPerSecondTotal, bytesPerLastSecond);
			// The subtask text is only replaced when the rate message changes, to avoid flooding
			// the monitor with identical updates.
			if (!curMsg.equals(lastProgressPartMsg)) {
				String task = NLS.bind(Messages.ResumeableDownload_task_progress, mainTask, curMsg);
				monitor.subTask(task);
				lastProgressPartMsg = curMsg;
			}
		}

		public void notifyRestart() {
			// Only care that the amount of ticks are correct here...
			monitor
					.worked(-1
							* (this.ticksUsedDownload + this.ticksUsedVerification));
			retryCount ++;
		}

		public void beginVerification() {
			this.ticksUsedVerification = 0;

			this.pctVerification = -1;
			this.lastVerificationUpdate = System.currentTimeMillis();

			String task = NLS.bind(Messages.ResumeableDownload_task_progress,
					mainTask, Messages.ResumeableDownload_progress_verification);
			monitor.subTask(task);
		}

		public void endVerification() {
			// Don't want to kill progress for beginVerification
		}

		public void updateVerificationProgress(int percent) {
			long curTime = System.currentTimeMillis();
			// Don't care to slow the verification with progress monitoring
			// letting it go every second
			long elapsed = curTime - this.lastVerificationUpdate;
			// Updates within one second of the last one are dropped. lastVerificationUpdate is
			// only set in beginVerification, so after the first second every call passes this
			// check.
			if (elapsed < 1000) {
				return;
			}

			if (this.calledBeginTask) {
				int ticks = (percent * this.ticksForVerification) / 100;
				// work done this update / diffs
				int work = ticks - this.ticksUsedVerification;
				if (work > 0) {
					monitor.worked(work);
					this.ticksUsedVerification += work;
				}
			}

			if (this.pctVerification != percent) {
				// handle the update here!
				String percentMsg = NLS
						.bind(
								Messages.ResumeableDownload_progress_verification_pct,
								Integer.toString(percent));
				String task = NLS.bind(Messages.ResumeableDownload_task_progress, mainTask, percentMsg);
				monitor.subTask(task);
				this.pctVerification = percent;

				// Debug-only pause of 100 ms per changed percentage so the verification progress
				// is visible; the interruption is ignored.
				if (ResumeableDownload.debugProgressVerification.enabled) {
					try {
						// No real point to your monitor checked with a nearly instant
						// verification...at least this debug helps
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		public boolean isCanceled() {
			return monitor.isCanceled();
		}
	}

	static Class resumeableDownloadClass;
	private static final Logger log;
	static {
		Class class1 = resumeableDownloadClass;
		if (class1 == null) {
			try {
				class1 = Class
						.forName("com.ibm.cic.common.downloads.ResumeableDownload"); //$NON-NLS-1$
			} catch (ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception
						.getMessage());
			}
			resumeableDownloadClass = class1;
		}
		log = Logger.getLogger(class1);
	}

	public static interface IBytesRetriever {
		/**
		 * Retrieve the file.
		 * @param progressMonitor 
		 * @return the retrieval; not done if the download could possibly be
		 *         resumed
		 */
		public Retrieved retrieve(IProgress progressMonitor);
		
		public void end();
		
		public boolean willVerify();
		
		public IRetrievalHelper getHelper();
	}

	private static class TimeoutDuration {
		private long previousTimeout = -1;
		private int count = 0;

		/**
		 * Returns next time out duration in seconds
		 * 
		 * @return timeout in seconds
		 */
		public long getTimeoutDuration() {
			// Calls within 10 seconds of the previous one keep the current step; a longer gap
			// moves to the next step. Step 1 gives 60 s, step 2 gives 300 s, steps 3 to 5 give 600
			// s, later steps 900 s.
			long current = System.currentTimeMillis();
			if (previousTimeout == -1) {
				previousTimeout = current;
				count = 1;
				return getCountTimeout();
			}
			if ((current - previousTimeout) < (10 * 1000)) {
				previousTimeout = current;
				return getCountTimeout();
			}
			previousTimeout = current;
			++count;
			return getCountTimeout();
		}

		private long getCountTimeout() {
			long timeoutSeconds;
			if (count == 1) {
				timeoutSeconds = 1 * 60;
			} else if (count <= 2) {
				timeoutSeconds = 5 * 60;
			} else if (count <= 5) {
				timeoutSeconds = 10 * 60;
			} else {
				timeoutSeconds = 15 * 60;
			}
			return timeoutSeconds;
		}

		public void reset() {
			previousTimeout = -1;
			count = 0;
		}
	}
	
	public static Retrieved doRetrieveFile(IBytesRetriever retriever, Progress progressMonitor) {
		int retrieveCount = 0;

		int retryNpCount = 0;
		int retryNpLimit = 1;

		MultiStatus multiStatus = retriever.getHelper().createFailedMultiStatus();

		List otherStatus = new LinkedList();

		Retrieved retrieved = null;

		TimeoutDuration timeout = new TimeoutDuration();

		// Ends after retryNpLimit + 1 consecutive retrievals that made no progress; any progress
		// resets retryNpCount to 0, and each granted interrupt raises the limit by one.
		while (retryNpCount <= retryNpLimit) {
			// retrying a stalled download -- not on the first pass
			if (retryNpCount != 0) {
				String msg = Messages.ResumeableDownload_retryStalledDownload;
				multiStatus.merge(StatusUtil.getInfo(0, msg, null));
			}

			// ////////////////////////////////////////////////////
			// retrieve returns a not done result for resume-able
			retrieved = retriever.retrieve(progressMonitor);
			retrieveCount++;

			// A done result is returned as is; end() is only called when the loop gives up.
			if (retrieved.isDone()) {
				return retrieved;
			}
			// else resume-ing

			final boolean noProgressMade = retrieved.getRetrieved() == 0;
			if (noProgressMade) {
				retryNpCount++;
			} else {
				retryNpCount = 0;
			}

			final boolean validationFailed = retriever.getHelper().isValidationFailed(retrieved.getStatus());
			boolean tryInterrupt = !validationFailed;
			// Failures with no progress or with a bad digest are collected into the returned
			// status; other failures are only kept in otherStatus and start the timeout sequence
			// over.
			if (noProgressMade || validationFailed) {
				// These errors will be used/shown if error... otherwise log
				// them when good! See code below the while loop!
				List statusList = MultiStatusUtil.getStatusLeaves(retrieved.getStatus());
				Iterator iter = statusList.iterator();
				while (iter.hasNext()) {
					IStatus status = (IStatus) iter.next();
					multiStatus.merge(status);
				}
			} else {
				otherStatus.add(retrieved.getStatus());
				// progress was made, start the timeouts over
				timeout.reset();
			}
			if (tryInterrupt) {
				// interrupt in the middle, good chance starting the
				// download (using partial) will finally work!
				log.debug("Requesting interrupted state. Status of last retrieval {0}.", //$NON-NLS-1$
						retrieved.getStatus());

				long timeoutSeconds = timeout.getTimeoutDuration();
				boolean granted = SuspendResume.INSTANCE
						.requestInterruptedState(timeoutSeconds * 1000);
				if (granted) {
					SuspendResume.INSTANCE.checkWait();
					retryNpLimit++;
					// Errors gathered before a granted interrupt are logged and a fresh status is
					// started, so the final status only holds errors since the last interrupt.
					if (multiStatus.matches(IStatus.ERROR)) {
						// report error
						log.status(multiStatus);
						// reset for new error
						multiStatus = retriever.getHelper().createFailedMultiStatus();
					}
				}
			}
		}
		// Reached only after retries are exhausted; retrieved is non-null because the loop body
		// runs at least once.
		retriever.end();
		retrieved.setStatus(multiStatus);
		return retrieved;
	}

	public static class NonResumeableBytesRetriever implements IBytesRetriever {

		private DownloadInProgressManager dipm = DownloadInProgressManager.INSTANCE;

		private DownloadInProgressManager.NonValidatedDownload nrd;
		private IRetrievalHelper helper;
		
		public NonResumeableBytesRetriever(IRetrievalHelper helper,
				DownloadInProgressManager.NonValidatedDownload nrd) {
			this.helper = helper;
			this.nrd = nrd;
		}
		
		public void end() {
			dipm.forget(nrd);
		}

		public Retrieved retrieve(IProgress progress) {
			long[] bytesRetrieved = new long[1];

			// ////////////////////////////////////////////
			// query
			IRetrievalResult result = this.helper.retrieve(nrd, progress, bytesRetrieved);
			IStatus statusGetFile = result.getStatus();

			// validation is not an issue here, not possible (without expected
			// digest)
			if (statusGetFile.isOK() || statusGetFile.matches(IStatus.INFO | IStatus.WARNING)) {
				try {
					dipm.completed(nrd, new NullProgressMonitor() /* FULLY */);
					result.moveToFinalLocation(nrd.getTargetLocation().toFile());
				} catch (CoreException e) {
					result.setStatus(e.getStatus());
				}
				return new Retrieved(result, true);
			}
			if (this.helper.isNotFound(statusGetFile)) {
				dipm.forget(nrd); // gets interested again...
				return new Retrieved(result, true);
			}
			// Only an ERROR is worth resuming, and the bytes read decide whether progress was
			// made; any other status ends the retrieval.
			if (statusGetFile.matches(IStatus.ERROR)) {
				return new Retrieved(result, false,
						bytesRetrieved[0]);
			}
			return new Retrieved(result, true);
		}

		public IRetrievalHelper getHelper() {
			return helper;
		}
		
		public boolean willVerify() {
			return false;
		}
	}
	
	public static class ResumeableBytesRetriever implements IBytesRetriever {

		private DownloadInProgressManager dipm = DownloadInProgressManager.INSTANCE;

		private DownloadInProgressManager.ValidatedDownload dr;
		private IRetrievalHelper helper;
		
		public ResumeableBytesRetriever(IRetrievalHelper helper,
				DownloadInProgressManager.ValidatedDownload dr) {
			this.helper = helper;
			this.dr = dr;
		}
		
		public void end() {
			dipm.failedNotDone(dr);
		}

		public Retrieved retrieve(IProgress progress) {
			int retryDvfCount = 0;
			int retryDvfLimit = 1;

			MultiStatus multiStatus = this.helper.createValidationFailedMultiStatus();

			IRetrievalResult result = null;
			
			while (retryDvfCount <= retryDvfLimit) {
				// can be set from failedWrongDigest: transition
				// vdr => new vdr
				if (this.dr.getState() != DownloadInProgressManager.State.INITIAL) {
					throw new IllegalStateException();
				}
				
				if (retryDvfCount != 0) {
					String msg = Messages.ResumeableDownload_retryCorruptRetrieval;
					multiStatus.merge(StatusUtil.getInfo(0, msg, null));
					progress.notifyRestart();
				}

				// ////////////////////////////////////////////
				// query
				long[] bytesRetrieved = new long[1];
				result = this.helper.retrieve(dr, progress, bytesRetrieved);
				IStatus statusGetFile = result.getStatus();

				boolean notFound = this.helper.isNotFound(statusGetFile);
				// A not-found status is excluded first so it cannot be taken as success when it is
				// also INFO or WARNING.
				if (!notFound && 
						(statusGetFile.isOK() || statusGetFile
						.matches(IStatus.INFO | IStatus.WARNING))) {
					try {
						dipm.completed(dr, new NullProgressMonitor() /* FULLY */);
						result.moveToFinalLocation(dr.getTargetLocation().toFile());
					} catch (CoreException e) {
						result.setStatus(e.getStatus());
					}
					if (retryDvfCount > 0) {
						String msg = Messages.ResumeableDownload_retry_bad_digest_successful;
						multiStatus.merge(StatusUtil.getInfo(0, msg, null));
						log.status(multiStatus);
					}
					return new Retrieved(result, true);
				}
				// A digest mismatch is retried at most retryDvfLimit more times, each retry
				// resetting progress through notifyRestart.
				if (this.helper.isValidationFailed(statusGetFile)) {
					// validation fail only... not download fail:
					// sets failedWrongDigest// transition
					// vdr => new vdr
					IStatus status = dipm.failedWrongDigest(dr);
					dr = dipm.getValidatedDownload(dr.getArtifact(), dr
							.getDipRoot(), dr.getDigestValue(), dr.getTargetLocation());
					
					multiStatus.merge(statusGetFile);
					multiStatus.merge(status);
					retryDvfCount++;
					continue;
				}
				if (statusGetFile.matches(IStatus.CANCEL)) {
					// canceled
					dipm.failedNotDone(dr);
					return new Retrieved(result, true);
				}
				if (notFound) {
					dipm.failedNotFound(dr);
					return new Retrieved(result, true);
				}
				if (statusGetFile.matches(IStatus.ERROR)) {
					// When earlier digest failures exist, the resumable error is merged into them
					// so it is still reported.
					if (multiStatus.matches(IStatus.ERROR)) {
						/**
						 * INTERRUPTED could be lost in validation code.
						 * always report this (resumable) error.
						 */
						multiStatus.merge(statusGetFile);
						result.setStatus(multiStatus);
					}
					return new Retrieved(result,
							false, bytesRetrieved[0]);
				}
			}

			// Reached after the digest failed retryDvfLimit + 1 times; the collected validation
			// status is returned as a finished result.
			result.setStatus(multiStatus);
			return new Retrieved(result, true);
		}

		public IRetrievalHelper getHelper() {
			return helper;
		}
		
		public boolean willVerify() {
			return true;
		}
	}
	
	public static interface IRetrievalHelper {

		public ITransferMonitor getTransferPerformance();

		public boolean isValidationFailed(IStatus status);
	
		public boolean isNotFound(IStatus status);

		/**
		 * Retrieve the file.
		 * @param download 
		 * @param progressMonitor 
		 * @param bytesRetrieved receives the number of bytes retrieved
		 * @return the result of the retrieval
		 */
		public IRetrievalResult retrieve(DownloadInProgressManager.IDownloadInProgress download, IProgress progressMonitor, long[] bytesRetrieved);

		public MultiStatus createValidationFailedMultiStatus();
		
		public MultiStatus createFailedMultiStatus();
	}
}
