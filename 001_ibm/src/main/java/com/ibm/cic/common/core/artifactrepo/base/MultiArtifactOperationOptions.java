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

	/**
	 * The order the operation works the arguments in.
	 */
	public static enum ArgumentProcessingOrder {
		/** grouped for the shortest run (by disk, by repository) rather than as given */
		OPTIMIZE_TIME
	}

	private final List listeners = new ArrayList(1);

	/**
	 * Shared instances; the flag is immutable after construction.
	 */
	public static final MultiArtifactOperationOptions CONTINUE_ON_ERROR = new MultiArtifactOperationOptions(true);
	public static final MultiArtifactOperationOptions BREAK_ON_ERROR = new MultiArtifactOperationOptions(false);

	private boolean continueOnError;
	private ArgumentProcessingOrder processingOrder = ArgumentProcessingOrder.OPTIMIZE_TIME;
	private int operationFlags;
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

	/**
	 * Create a set of execute options with the order of the arguments and the operation's flags.
	 */
	public MultiArtifactOperationOptions(boolean continueOnError, ArgumentProcessingOrder processingOrder, int operationFlags) {
		this(continueOnError);
		this.processingOrder = processingOrder;
		this.operationFlags = operationFlags;
	}

	public int getOperationFlags() {
		return operationFlags;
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
