/*
 * A workspace job that rebuilds one project from scratch: runInWorkspace runs a clean build and
 * then a full build on the project given to the constructor, with each build counted as one of two
 * progress units. Normal completion returns OK, and a failing build throws its CoreException out
 * of the job instead.
 */
package com.ibm.cic.dev.core.jobs;

import com.ibm.cic.dev.core.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CleanJob extends WorkspaceJob {
	private IProject fProject;

	public CleanJob(IProject project) {
		super(Messages.bind(Messages.CICModelManager_buildTaskLabel, project.getName()));
		fProject = project;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		// Two units of work, one for each build, handed out below through a SubProgressMonitor
		// each.
		monitor.beginTask(getName(), 2);
		SubProgressMonitor sub1 = new SubProgressMonitor(monitor, 1);
		// The clean has to come first so that the full build then regenerates everything the clean
		// removed.
		fProject.build(IncrementalProjectBuilder.CLEAN_BUILD, sub1);
		sub1.done();
		SubProgressMonitor sub2 = new SubProgressMonitor(monitor, 1);
		fProject.build(IncrementalProjectBuilder.FULL_BUILD, sub2);
		sub2.done();
		return Status.OK_STATUS;
	}

}
