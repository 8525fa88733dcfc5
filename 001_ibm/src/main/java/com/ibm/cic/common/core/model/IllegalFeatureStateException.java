package com.ibm.cic.common.core.model;

/**
 * Thrown when a feature is asked for its relatives before they have been computed.
 */
public class IllegalFeatureStateException extends Exception {
	private static final long serialVersionUID = -4290519262342460815L;

	public IllegalFeatureStateException(String message) {
		super(message);
	}
}
