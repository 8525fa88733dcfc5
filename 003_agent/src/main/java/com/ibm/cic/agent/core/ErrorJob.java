/*
 * A job of the error type that carries an error status in place of work. It is made only through
 * the create methods, which wrap it in a one-element job array, and its flag tells whether the
 * error concerns a profile.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IStatus;

public class ErrorJob extends AgentJob {

	private final IStatus errorStatus;

	private final boolean isProfileError;

	public static AgentJob[] create(boolean isProfileError, String msg,
			Object... args) {
		// Builds the error status from the message and its arguments.
		return create(isProfileError, Statuses.ERROR.get(msg, args));
	}

	public static AgentJob[] create(boolean isProfileError, IStatus errorStatus) {
		return new AgentJob[] { new ErrorJob(isProfileError, errorStatus) };
	}

	private ErrorJob(boolean isProfileError, IStatus errorStatus) {
		super(AgentJob.AgentJobType.ERROR_JOB, null, null);
		this.errorStatus = errorStatus;
		this.isProfileError = isProfileError;
	}

	@Override
	public String toString() {
		return getType() + ": " + errorStatus;//$NON-NLS-1$
	}

	public IStatus getErrorStatus() {
		return errorStatus;
	}

	public boolean isProfileError() {
		return isProfileError;
	}

}
