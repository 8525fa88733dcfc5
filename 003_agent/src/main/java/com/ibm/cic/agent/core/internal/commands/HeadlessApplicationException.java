/*
 * CoreException subclass that carries an error status for headless command failures; the string
 * constructor wraps the message in an ERROR status from the agent plug-in with code OK.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An exception thrown if there is an error using headless install
 * 
 */
public final class HeadlessApplicationException extends CoreException {
	private static final long serialVersionUID = 8842555060411044814L;

	public HeadlessApplicationException(String msg) {
		this(new Status(IStatus.ERROR, Agent.PI_AGENT, IStatus.OK, msg, null));
	}
	
	public HeadlessApplicationException(IStatus status) {
        super(status);
    }
}
