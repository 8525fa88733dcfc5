package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.xml.core.ProblemVisitor;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.dev.core.model.IAuthorContent;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Collects the problems of a parsed metadata model as statuses of the content: a problem of marker
 * severity error (2) becomes an error, a warning (1) a warning, any other an information.
 */
public class StatusCollectingProblemVisitor extends ProblemVisitor {

	private static final String PLUGIN_ID = "com.ibm.cic.dev.core"; //$NON-NLS-1$

	private final IAuthorContent fContent;

	public StatusCollectingProblemVisitor(IAuthorContent content) {
		fContent = content;
	}

	/** A multi-status with one child per problem collected; OK when there is none. */
	public IStatus getStatus() {
		MultiStatus ms = new MultiStatus(PLUGIN_ID, 0, fContent != null ? String.valueOf(fContent.getDisplayString()) : "", null); //$NON-NLS-1$
		for (Iterator i = getCollectedProblems().iterator(); i.hasNext();) {
			IProblem p = (IProblem) i.next();
			int severity = p.getSeverity() == IProblem.SEVERITY_ERROR ? IStatus.ERROR : p.getSeverity() == IProblem.SEVERITY_WARNING ? IStatus.WARNING : IStatus.INFO;
			ms.add(new Status(severity, PLUGIN_ID, p.getMessage() + " (" + p.getLineNumber() + ")")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ms;
	}
}
