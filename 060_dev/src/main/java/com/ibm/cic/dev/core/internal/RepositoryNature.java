/*
 * Project nature for repository projects; configure and deconfigure do nothing, so it only records
 * the project the platform assigns to it.
 */
package com.ibm.cic.dev.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class RepositoryNature implements IProjectNature {
	private IProject fProject;
	public RepositoryNature() {
	}
	public void configure() {
	}
	public void deconfigure() {
	}
	public IProject getProject() {
		return fProject;
	}
	public void setProject(IProject project) {
		this.fProject = project;
	}
}
