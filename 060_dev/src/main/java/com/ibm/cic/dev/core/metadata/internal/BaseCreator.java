/*
 * Abstract base for metadata creators that supplies only clean, which strips the repository output
 * from a destination project: two top-level repository files and six top-level folders. Subclasses
 * implement the rest of ICreateMetadata, and CreateMetadataCreator's create calls this clean
 * before generating, so each run starts from an empty layout.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.dev.core.internal.FileUtility;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base implementation for @see ICreateMetadata that cleans the generated
 * repository files and folders from a project
 */
public abstract class BaseCreator implements ICreateMetadata {
	private static final String ATOC = "atoc";
	private static final String NATIVE = "native";
	private static final String FEATURES = "features";
	private static final String PLUGINS = "plugins";
	private static final String SHAREABLE_ENTITIES = "ShareableEntities";
	private static final String OFFERINGS = "Offerings";
	private static final String REPOSITORY_CONFIG = "repository.config";
	private static final String REPOSITORY_XML = "repository.xml";
	
	public void clean(IProject destProject, IProgressMonitor monitor) throws CoreException {
		IFile f = destProject.getFile(REPOSITORY_CONFIG);
		// The delete is forced, so the file is removed even when the workspace and the file system
		// are out of sync.
		if(f.exists()) {
			f.delete(true, monitor);
		}
		f = destProject.getFile(REPOSITORY_XML);
		if(f.exists()) {
			f.delete(true, monitor);
		}
		// Folders go after the two files, each looked up by name directly under the project root,
		// so nested folders with these names are untouched.
		deleteFolder(OFFERINGS, destProject, monitor);
		deleteFolder(SHAREABLE_ENTITIES, destProject, monitor);
		deleteFolder(PLUGINS, destProject, monitor);
		deleteFolder(FEATURES, destProject, monitor);
		deleteFolder(NATIVE, destProject, monitor);
		deleteFolder(ATOC, destProject, monitor);	
	}
	
	private void deleteFolder(String name, IProject destProject, IProgressMonitor fMonitor) throws CoreException {
		IFolder folder = destProject.getFolder(name);
		if(folder.exists()) {
			// The contents are emptied through FileUtility first, and only then is the folder
			// itself removed.
			FileUtility.safeClearFolder(folder);
			
		}
		folder.delete(true, fMonitor);
	}
}
