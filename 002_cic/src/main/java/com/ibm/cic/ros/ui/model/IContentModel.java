/*
 * Declares a model holding content sources that can be listed, opened under a progress monitor,
 * added from a repository or an existing source, and removed.
 */
package com.ibm.cic.ros.ui.model;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IContentModel {

	public IContentSource[] getSources();

	public IStatus openSources(IProgressMonitor monitor);

	public IContentSource addContentSource(IRepository repository);

	public IContentSource addContentSource(IContentSource to);

	public void removeContentSource(IContentSource toBeRemoved);

}
