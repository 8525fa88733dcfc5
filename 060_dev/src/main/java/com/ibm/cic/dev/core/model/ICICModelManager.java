/*
 * Updates the authoring model for changed resources and maps workspace files to their source
 * files.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.dev.core.model.internal.CICModelManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface ICICModelManager {

	/**
	 * Assigned once, when the interface is initialized, so every use reads the same reference.
	 */
	ICICModelManager INSTANCE = CICModelManager.getInstance();

	/**
	 * Update the model for the given resource
	 * 
	 * @param resource
	 */
	ISourceFile update(IResource resource) throws CoreException;

	ISourceFile getSourceFile(IFile file);

}
