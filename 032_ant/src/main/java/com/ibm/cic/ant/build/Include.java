/*
 * Stores the path, relative folder and flags Ant sets on an include element; recursive defaults to
 * true and empty folders are left out unless requested. validate() reports a missing or
 * nonexistent path as an error status instead of throwing.
 */
package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An include element of a generated artifact: a file or folder packed into it, its paths taken relative to
 * the relative folder.
 */
public class Include extends AbstractDataType {

	private File fPath;
	/**
	 * Not checked by validate(), so it may stay null.
	 */
	private File fRelative;
	private boolean fRecursive = true;
	private boolean fIncludeEmptyDirs;

	public void setPath(File path) {
		fPath = path;
	}

	public void setRelative(File relative) {
		fRelative = relative;
	}

	public void setRecursive(boolean value) {
		fRecursive = value;
	}

	public void setIncludeEmptyDirs(boolean value) {
		fIncludeEmptyDirs = value;
	}

	public IStatus validate() {
		if (fPath == null)
			return CICDevCore.getDefault().createErrorStatus("The include element needs a path parameter.", null); //$NON-NLS-1$
		// Existence is tested when validate() runs, not when the path is set.
		if (!fPath.exists())
			return CICDevCore.getDefault().createErrorStatus(Messages.bind("The include path {0} does not exist.", fPath.getAbsolutePath()), null); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	public File getPath() {
		return fPath;
	}

	public File getRelative() {
		return fRelative;
	}

	public boolean isRecursive() {
		return fRecursive;
	}

	public boolean getIncludeEmptyDirs() {
		return fIncludeEmptyDirs;
	}
}
