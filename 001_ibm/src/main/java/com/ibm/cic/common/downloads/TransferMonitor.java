/*
 * Fans transfer-progress events out to a list of listener monitors and answers cancellation from
 * either a listener or a separate IHasIsCanceled source. Each notification copies the listener
 * list to an array first, so a listener may add or remove listeners during its callback without
 * disturbing the loop. isCanceled returns true if any listener is canceled, otherwise it defers to
 * the cancel source, which may be absent.
 */
package com.ibm.cic.common.downloads;

import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class TransferMonitor implements ITransferMonitor {

	/**
	 * Optional; when null, only listeners can report cancellation.
	 */
	private IHasIsCanceled monitorCanceled;
	private LinkedList listeners = new LinkedList();

	/**
	 * Convenience constructor to create a transfer monitor from
	 * a IProgressMonitor, with "monitorCancelable" based off that monitor.
	 * 
	 * If the input monitor is null, a NullProgressMonitor is provided.
	 */
	public TransferMonitor(IProgressMonitor progressMonitor) {
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}
		setMonitorCanceled(progressMonitor);
	}

	/**
	 * True when at least one listener is registered.
	 */
	public boolean needsUpdates() {
		if (listeners.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a TransferMonitor with the provided monitor that
	 * implements "monitorCanceled".
	 */
	public TransferMonitor(IHasIsCanceled monitorCanceledIn) {
		monitorCanceled = monitorCanceledIn;
	}
	
	/**
	 * <code>TransferMonitor</code> is never monitor canceled
	 * @see #TransferMonitor(IHasIsCanceled)
	 */
	public TransferMonitor() {
		// The cast selects the IHasIsCanceled constructor over the IProgressMonitor one, which
		// would substitute a NullProgressMonitor for null.
		this((IHasIsCanceled)null);
	}
	
	public void setMonitorCanceled(IHasIsCanceled monitorCanceledIn) {
		monitorCanceled = monitorCanceledIn;
	}

	/**
	 * Set monitor canceled based off input progress monitor.
	 */
	public void setMonitorCanceled(final IProgressMonitor progressMonitor) {
		// The wrapper asks the progress monitor on every isCanceled call instead of saving its
		// state once.
		monitorCanceled = new IHasIsCanceled() {
			public boolean isCanceled() {
				return progressMonitor.isCanceled();
			}
		};
	}

	public void addListener(final ITransferMonitor transferPerformance) {
		// Duplicates by equals are ignored, so each listener receives each event once.
		if (!listeners.contains(transferPerformance)) {
			listeners.add(transferPerformance);
		}
	}

	public void removeListener(final ITransferMonitor transferPerformance) {
		listeners.remove(transferPerformance);
	}
	
	public void noTransferNecessary() {
		final ITransferMonitor[] probes = (ITransferMonitor[]) listeners.toArray(new ITransferMonitor[listeners.size()]);
		for (int i = 0; i < probes.length; i++) {
			final ITransferMonitor probe = probes[i];
			probe.noTransferNecessary();
		}
	}
	
	public void done() {
		final ITransferMonitor[] probes = (ITransferMonitor[]) listeners.toArray(new ITransferMonitor[listeners.size()]);
		for (int i = 0; i < probes.length; i++) {
			final ITransferMonitor probe = probes[i];
			probe.done();
		}
	}
	
	public void startTransfer(long bytesTotal, long bytesToTransfer) {
		final ITransferMonitor[] probes = (ITransferMonitor[]) listeners.toArray(new ITransferMonitor[listeners.size()]);
		for (int i = 0; i < probes.length; i++) {
			final ITransferMonitor probe = probes[i];
			probe.startTransfer(bytesTotal, bytesToTransfer);
		}
	}
	
	public void update(int percentDone, long bytesTransferred, long bytesToTransferTotal, long bytesPerSecondTotal, long bytesPerLastSecond) {
		final ITransferMonitor[] probes = (ITransferMonitor[]) listeners.toArray(new ITransferMonitor[listeners.size()]);
		for (int i = 0; i < probes.length; i++) {
			final ITransferMonitor probe = probes[i];
			probe.update(percentDone, bytesTransferred, bytesToTransferTotal, bytesPerSecondTotal, bytesPerLastSecond);
		}
	}

	public boolean isCanceled() {
		// Listeners are checked in order and the first canceled one ends the search.
		final ITransferMonitor[] probes = (ITransferMonitor[]) listeners.toArray(new ITransferMonitor[listeners.size()]);
		for (int i = 0; i < probes.length; i++) {
			final ITransferMonitor probe = probes[i];
			if (probe.isCanceled()) {
				return true;
			}
		}
		return (monitorCanceled != null) ? monitorCanceled.isCanceled() : false;
	}
}
