/*
 * Contract for persisted metadata sources: an implementation exposes its id and a DOM node and
 * reader for saving and loading its settings, writes metadata into a destination project with
 * create, removes it with clean, converts itself to an ANT task, and reports the statuses of its
 * last run through getStatus.
 */
package com.ibm.cic.dev.core.metadata;

import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;
import com.ibm.cic.dev.core.model.ant.IANTTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface for persisted objects that can generate cic metadata 
 */
public interface ICreateMetadata {
	
	public String getId();
	
	public IDOMSerializable getPersistanceNode();
	
	public IDOMReader getReader();
	
	public boolean create(IProject destProject, IProgressMonitor monitor) throws CoreException;
	
	public void clean(IProject destProject, IProgressMonitor monitor) throws CoreException;
	
	public IANTTask toTask(IProject parentProject, String outputLocation, String imComp);
	
	public IStatus[] getStatus();

}
