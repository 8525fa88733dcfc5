/*
 * Sends operation log calls to an Ant Task's log method at matching Ant priorities. logStatus maps
 * a status severity to a level and logs the message, then logs any attached exception at error
 * level. It then recurses into the children of either MultiStatus type, so a nested status tree is
 * written depth-first with parents before children.
 */
package com.ibm.cic.ant.build;

import com.ibm.cic.author.core.internal.operations.IOpLogger;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Logs operation messages, exceptions and statuses through an ANT task.
 * 
 */
public class ANTOpLogger implements IOpLogger {
	private Task fANTTask;

	/**
	 * 
	 * @param proj the task to log through
	 */
	public ANTOpLogger(Task proj) {
		fANTTask = proj;
	}

	public void logException(CoreException ex) {
		// The status tree is logged first, then the exception's own message and stack trace at
		// error level.
		logStatus(ex.getStatus());
		fANTTask.log(ex.getLocalizedMessage(), ex, Project.MSG_ERR);
	}

	public void logError(String msg, Throwable t) {
		fANTTask.log(msg, t, Project.MSG_ERR);
	}

	public void logError(String err) {
		fANTTask.log(err, Project.MSG_ERR);
	}

	public void logError(Throwable t) {
		// An empty message is passed so that only the throwable's details are reported.
		fANTTask.log("", t, Project.MSG_ERR); //$NON-NLS-1$
	}

	public void logInfo(String msg) {
		fANTTask.log(msg, Project.MSG_INFO);
	}

	public void logStatus(IStatus status) {
		// The level starts at info, so severities not listed below, such as CANCEL, are logged at
		// info.
		int level = Project.MSG_INFO;
		switch (status.getSeverity()) {
			case IStatus.OK :
				level = Project.MSG_VERBOSE;
				break;
			case IStatus.INFO :
				level = Project.MSG_INFO;
				break;
			case IStatus.WARNING :
				level = Project.MSG_WARN;
				break;
			case IStatus.ERROR :
				level = Project.MSG_ERR;
				break;
		}
		fANTTask.log(status.getMessage(), level);
		if (status.getException() != null) {
			logError(status.getException());
		}
		if (status instanceof MultiStatus) {
			MultiStatus ems = (MultiStatus) status;
			IStatus[] kids = ems.getChildren();
			for (int i = 0; i < kids.length; i++) {
				logStatus(kids[i]);
			}
		}

		// The common-utils MultiStatus is checked separately from Eclipse's, so its children are
		// walked by their own loop.
		if (status instanceof com.ibm.cic.common.core.utils.MultiStatus) {
			com.ibm.cic.common.core.utils.MultiStatus ms = (com.ibm.cic.common.core.utils.MultiStatus) status;
			IStatus[] kids = ms.getChildren();
			for (int i = 0; i < kids.length; i++) {
				logStatus(kids[i]);
			}
		}
	}
}
