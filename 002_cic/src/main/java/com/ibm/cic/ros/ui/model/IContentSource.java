/*
 * Declares a displayable, storable content source wrapping a repository that is opened under a
 * progress monitor and lists its content items.
 */
package com.ibm.cic.ros.ui.model;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IContentSource extends IUIItem, IStorableContent {
	public boolean isWriteable();

	public boolean isService();

	public IContentItem[] getContentItems();

	IStatus open(IProgressMonitor monitor);

	public IRepository getRepository();
}
