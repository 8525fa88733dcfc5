/*
 * A span in a file, as start offset and length, with its file and project.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.dev.core.model.ICICProject;

import org.eclipse.core.resources.IFile;

public interface ISourceLocation {
	int getSourceStartOffset();
	int getSourceLength();
	IFile getFile();
	ICICProject getProject();
}
