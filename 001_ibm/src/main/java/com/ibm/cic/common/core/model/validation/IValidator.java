/*
 * Declares a validator that has a display name, checks an IContent against a repository group and
 * returns an IStatus.
 */
package com.ibm.cic.common.core.model.validation;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IValidator {
	
	public abstract String getDisplayName();

	public IStatus validate(IContent content, IRepositoryGroup repoGroup, IProgressMonitor monitor);
	
}
