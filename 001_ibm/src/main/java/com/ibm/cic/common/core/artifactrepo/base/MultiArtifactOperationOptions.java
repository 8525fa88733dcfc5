package com.ibm.cic.common.core.artifactrepo.base;

import java.util.ArrayList;
import java.util.List;

public class MultiArtifactOperationOptions implements IArtifactOperation.IArtifactOperationOptions {

	/**
	 * Told of each record the operation has run through; processed is whether it was run.
	 */
	public interface ProcessRecordListener {
		void onProcessedRecord(MultiArtifactOperationOptions options, IMultiArtifactOperationArguments multiArgs,
				IArtifactOperation.IArtifactOperationRecord record, boolean processed);
	}

	private final List listeners = new ArrayList(1);

	/**
	 * Shared instances; the flag is immutable after construction.
	 */
	public static final MultiArtifactOperationOptions CONTINUE_ON_ERROR = new MultiArtifactOperationOptions(true);
	public static final MultiArtifactOperationOptions BREAK_ON_ERROR = new MultiArtifactOperationOptions(false);

	private boolean continueOnError;
	/**
	 * Create a set of execute options.
	 * @param continueOnError
	 */
	public MultiArtifactOperationOptions(boolean continueOnError) {
		this.continueOnError = continueOnError;
	}

	/**
	 * Create options that let the remaining artifacts proceed when one fails.
	 */
	public static MultiArtifactOperationOptions newContinueOnErrorOptions() {
		return new MultiArtifactOperationOptions(true);
	}

	public boolean getContinueOnError() {
		return continueOnError;
	}

	/**
	 * Always returns null here.
	 */
	public SingleArtifactOperationOptions getSingleArtifactOptions() {
		return null;
	}

	public synchronized void addListener(ProcessRecordListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(ProcessRecordListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of a record the operation has run through.
	 */
	public void fireProcessedRecord(IMultiArtifactOperationArguments multiArgs, IArtifactOperation.IArtifactOperationRecord record, boolean processed) {
		Object[] snapshot;
		synchronized (this) {
			snapshot = listeners.toArray();
		}
		for (int i = 0; i < snapshot.length; i++)
			((ProcessRecordListener) snapshot[i]).onProcessedRecord(this, multiArgs, record, processed);
	}
}
