/*
 * An incremental builder for repository projects. Each build visits the resource delta with a
 * shared collector, and if any changed resource is named .project, .capilanoRepo or
 * repositories.properties, it cleans the repository project before building it. The build
 * refreshes the project from disk, builds the repository project and opens its sources when it
 * reports it should build, then notifies the workspace model. Author projects that reference this
 * project are then rechecked through LinkageManager. The repository project's building flag is set
 * for the whole run and cleared in the finally block, even when the build fails.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.internal.CICProject;
import com.ibm.cic.dev.core.model.internal.CICWorkspace;
import com.ibm.cic.dev.core.model.internal.RepositoryProject;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RepositoryBuilder extends IncrementalProjectBuilder {
	private static final String PROJECT = ".project"; //$NON-NLS-1$

	/**
	 * One collector serves every build, so it must be reset at the start of each run or changes
	 * from an earlier build would force a needless clean.
	 */
	private ModifiedFileCollector fVisitor = new ModifiedFileCollector();

	@Override
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {
		fVisitor.reset();
		
		CICWorkspace wsInternal = (CICWorkspace) CICDevCore.getDefault().getWorkspace();
		IProject project = getProject();
		CICProject repoProject = (CICProject) CICDevCore.getDefault().getWorkspace().getRepositoryProject(project);
		// A closed project, or one the workspace does not know as a repository project, is skipped
		// with an empty array, and no delta is visited.
		if (!project.isAccessible() || repoProject == null)
			return new IProject[0];
		
		// The delta is null when the platform has no earlier build state, such as on a first or
		// full build; then no resource counts as modified and no clean happens.
		IResourceDelta delta = getDelta(project);
		if (delta != null) {
			delta.accept(fVisitor);
		}

		boolean cleanFirst = false;
		try {
			IResource[] mods = fVisitor.getModifiedResources();
			for (int i=0; i<mods.length; i++) {
				// A change to any of these configuration files triggers a clean before the build;
				// the loop stops at the first match.
				if (PROJECT.equals(mods[i].getName()) || ".capilanoRepo".equals(mods[i].getName()) || "repositories.properties".equals(mods[i].getName())) { //$NON-NLS-1$ //$NON-NLS-2$
					cleanFirst = true;
					break;
				}
			}
			
			repoProject.setBuilding(true);
			
			// Total progress ticks: one for the build, plus one more when a clean runs first.
			int count = 1;
			if (cleanFirst) {
				count = 2;
			}
			
			monitor.beginTask(Messages.bind(Messages.RepositoryBuilder_building_label, getProject().getName()), count);
			
			if (cleanFirst) {
				SubProgressMonitor cleanSub = new SubProgressMonitor(monitor, 1);
				doClean(cleanSub);
				cleanSub.done();
			}

			SubProgressMonitor buildSub = new SubProgressMonitor(monitor, 1);
			doBuild(buildSub);
			buildSub.done();
			
			// Author projects that reference this repository are relinked and their models
			// refreshed, so they see the rebuilt contents.
			IProject[] refTo = getProject().getReferencingProjects();
			for (int i = 0; i < refTo.length; i++) {
				IAuthorProject auth = wsInternal.getAuthorProject(refTo[i]);
				if (auth != null) {
					LinkageManager.getInstance().checkProject(auth, true);
					wsInternal.notifyModelChanged(refTo[i]);
				}
			}

			// The platform uses the returned projects to decide whose deltas to supply on the next
			// build.
			IProject[] refs = getProject().getReferencedProjects();
			
			return refs;
		} 
		catch (RuntimeException e) {
			// A runtime failure is logged rather than rethrown, and the method then falls through
			// to return null.
			CICDevCore.getDefault().logException(e);
		}
		finally {
			monitor.done();
			if (repoProject != null) {
				repoProject.setBuilding(false);
			}
		}
		return null;
	}

	private void doBuild(IProgressMonitor monitor) {
		// Ten ticks in total: one for the refresh, eight for the build and one for opening
		// sources.
		monitor.beginTask(Messages.bind(Messages.RepositoryBuilder_building_label, getProject().getName()), 10);
		try {

			// force a refresh
			IProject project = getProject();
			try {
				SubProgressMonitor refreshSub = new SubProgressMonitor(monitor, 1);
				project.refreshLocal(IResource.DEPTH_INFINITE, refreshSub);
				refreshSub.done();
			} catch (CoreException e) {
				// A failed refresh is only logged, and the build still goes on with whatever the
				// workspace already holds.
				CICDevCore.getDefault().logException(e);
			}

			RepositoryProject repoProject = (RepositoryProject) CICDevCore.getDefault().getWorkspace().getRepositoryProject(project);
			if (repoProject != null && repoProject.shouldBuild()) {
				SubProgressMonitor buildSub = new SubProgressMonitor(monitor, 8);
				repoProject.build(buildSub);
				buildSub.done();

				SubProgressMonitor openSub = new SubProgressMonitor(monitor, 1);
				repoProject.openSources(openSub);
				openSub.done();

				CICWorkspace ws = (CICWorkspace) CICDevCore.getDefault().getWorkspace();
				ws.notifyModelChanged(project);
			}
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Shared by the build path, when a configuration file changed, and by the platform's clean
	 * request; it gives the repository project's clean one tick and then notifies the model.
	 */
	private void doClean(IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		monitor.beginTask(Messages.bind(Messages.RepositoryBuilder_taskClean, project.getName()), 1);
		
		RepositoryProject repoProject = (RepositoryProject) CICDevCore.getDefault().getWorkspace().getRepositoryProject(project);
		try {
			SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
			repoProject.clean(sub);
			sub.done();
			
			CICWorkspace ws = (CICWorkspace) CICDevCore.getDefault().getWorkspace();
			ws.notifyModelChanged(project);
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * A clean requested by the platform goes straight to doClean and does not set the building
	 * flag.
	 */
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		doClean(monitor);
	}



}
