package com.ibm.cic.dev.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A comment line of a property file.
 */
public interface IAuthorPropertyFileComment extends IAuthorPropFileItem {

	public byte getType();

	public void delete(IProgressMonitor monitor) throws CoreException;
}
