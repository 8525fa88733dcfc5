package com.ibm.cic.common.core.artifactrepo.base;

public class MultiArtifactOperationOptions implements IArtifactOperation.IArtifactOperationOptions {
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
}
