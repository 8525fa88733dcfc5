package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.downloads.IDownloadSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Progress of an add-artifacts operation: one unit of work per artifact record of the
 * repositories added to the totals, worked as the operation reports each record processed.
 */
public class AddArtifactsProgress {

	/**
	 * Sets the session's download progress formatter to the add-artifacts one while the
	 * artifacts are added; restorePrevious puts the session's earlier formatter back.
	 */
	public static class AddArtifactsProgressHelper implements IDownloadSession.IDownloadProgressMonitorFormatter {
		private final IArtifactSession session;
		private final IDownloadSession.IDownloadProgressMonitorFormatter previous;

		public AddArtifactsProgressHelper(IArtifactSession session) {
			this.session = session;
			this.previous = session.getProgressFormatter();
			session.setProgressFormatter(this);
		}

		public void restorePrevious() {
			session.setProgressFormatter(previous);
		}
	}

	private int totalRecords;
	private SubMonitor monitor;
	private MultiArtifactOperationOptions.ProcessRecordListener listener;

	/**
	 * Adds the records of the arguments (the artifacts to add from the repository) to the total.
	 */
	public void addRepositoryToTotals(IRepository repository, IMultiArtifactOperationArguments args) {
		totalRecords += args.getRecordCount();
	}

	/**
	 * Begins the task on the monitor and works one unit for each record the operation processes
	 * under the options.
	 */
	public void begin(MultiArtifactOperationOptions options, IProgressMonitor progress) {
		final SubMonitor sm = SubMonitor.convert(progress, totalRecords);
		monitor = sm;
		listener = new MultiArtifactOperationOptions.ProcessRecordListener() {
			public void onProcessedRecord(MultiArtifactOperationOptions o, IMultiArtifactOperationArguments multiArgs,
					IArtifactOperation.IArtifactOperationRecord record, boolean processed) {
				sm.worked(1);
			}
		};
		options.addListener(listener);
	}

	/**
	 * Stops counting the records of the options and ends the task.
	 */
	public void done(MultiArtifactOperationOptions options) {
		if (listener != null) {
			options.removeListener(listener);
			listener = null;
		}
		if (monitor != null) {
			monitor.done();
			monitor = null;
		}
	}
}
