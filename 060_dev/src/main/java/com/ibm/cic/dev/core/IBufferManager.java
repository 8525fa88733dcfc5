/*
 * Declares how callers obtain ISourceConverter objects: from a workspace IFile, optionally under a
 * model lock; from an ISourceFile, read-only or not; or through the NoCache variants for an IFile
 * or for a java.io.File with a variable model. Per-file providers can be registered and removed,
 * and a project's converter can be closed.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.dev.core.model.ISourceConverterProvider;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IVariableModel;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IBufferManager {

	public ISourceConverter getSourceConverter(IFile file, boolean modelLock) throws CoreException;

	void addSourceConverterProvider(IFile file, ISourceConverterProvider p);

	void removeSourceConverterProvider(IFile file);

	void removeIfCached(IFile file);

	public ISourceConverter getSourceConverterNoCache(File file, IVariableModel varModel)
			throws CoreException;

	public ISourceConverter getSourceConverterNoCache(IFile file) throws CoreException;

	public ISourceConverter getSourceConverter(ISourceFile model, boolean readOnly)
			throws CoreException;

	/**
	 * closes the converter for a project if no longer in use
	 */
	void closeProject(IProject project);

}
