/*
 * Wraps a workspace file as a file artifact, built from the file's local file system location, and
 * keeps the workspace file for later lookup.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.simplified.api.FileArtifact;

import org.eclipse.core.resources.IFile;

/**
 * File artifact that represents a project file.
 */
public class ProjectArtifact extends FileArtifact{
	private IFile fCoreFile;
	public ProjectArtifact(IFile f){
		super(f.getLocation().toFile());
		fCoreFile = f;
	}
	
	public IFile getProjectFile(){
		return fCoreFile;
	}
	
	/**
	 * An IFile argument is compared with the wrapped workspace file; any other object falls back
	 * to the parent's equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof IFile){
			return fCoreFile.equals(obj);
		}else{
			return super.equals(obj);
		}
	}
	
	@Override
	public int hashCode(){
		return Util.hashCode(fCoreFile);
	}
}
