/*
 * Mutable holder for a region of a file, given by its start offset and length, together with its
 * project, filled in through setters. Offset and length read as zero until they are set, and the
 * fields are protected so subclasses can set them directly.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.dev.core.ISourceLocation;
import com.ibm.cic.dev.core.model.ICICProject;

import org.eclipse.core.resources.IFile;

public class SourceLocation implements ISourceLocation {
	protected IFile fFile;
	protected int fLen;
	protected int fOffset;
	protected ICICProject fProject;
	public IFile getFile() {
		return fFile;
	}
	public int getSourceLength() {
		return fLen;
	}
	public int getSourceStartOffset() {
		return fOffset;
	}
	public void setFile(IFile file) {
		this.fFile = file;
	}
	public void setSourceLength(int length) {
		this.fLen = length;
	}
	public void setSourceOffset(int offset) {
		this.fOffset = offset;
	}
	public ICICProject getProject() {
		return fProject;
	}
	public void setProject(ICICProject project) {
		this.fProject = project;
	}
}
