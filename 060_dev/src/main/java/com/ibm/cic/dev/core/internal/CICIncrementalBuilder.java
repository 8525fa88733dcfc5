/*
 * Performs no build work. Each build returns the project's referenced projects, which the Eclipse
 * builder framework treats as the projects whose resource deltas this builder receives on later
 * builds.
 */
package com.ibm.cic.dev.core.internal;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builder that only reports the projects referenced by its project
 *  
 */
public class CICIncrementalBuilder extends IncrementalProjectBuilder {

	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {
		IProject p = getProject();
		IProject[] refs = p.getReferencedProjects();
		return refs;
	}
}
