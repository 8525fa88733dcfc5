/*
 * Keeps the workspace's CIC projects, both authoring and repository, and finds them by name or by
 * Eclipse project. Authoring projects are created from an Eclipse project, with an option to
 * update markers. Repository projects are added ready made. Listeners are registered and told of
 * model changes, given as one delta or as an array. publishModel takes a parsed XML root together
 * with its file.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.dev.core.ICICWorkspaceListener;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The authoring and repository projects of the workspace.
 */
public interface ICICWorkspace {

	public IAuthorProject[] getAuthorProjects();

	public ICICProject[] getProjects();

	public ICICProject getProject(String name);

	public IRepositoryProject[] getRepositoryProjects();

	public ICICProject getCICProject(IProject project);

	public IRepositoryProject getRepositoryProject(IProject project);

	public IAuthorProject getAuthorProject(IProject project);

	public void addRepositoryProject(IRepositoryProject project);

	public IAuthorProject createAuthorProject(IProject project) throws CoreException;

	public IAuthorProject createAuthorProject(IProject project, boolean updateMarkers) throws CoreException;

	public void addListener(ICICWorkspaceListener listener);

	public void removeListener(ICICWorkspaceListener listener);

	public void notifyModelChanged(Object delta);

	public void notifyModelChanged(Object[] deltaElements);

	public void publishModel(IXMLTextModelItem root, IFile file);
}
