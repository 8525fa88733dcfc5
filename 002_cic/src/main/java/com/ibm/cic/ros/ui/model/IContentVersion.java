/*
 * Declares what the UI asks of one package version: the item and source that hold it, its
 * recommended, update, fix and license flags, its service content and a warning or error state.
 */
package com.ibm.cic.ros.ui.model;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.core.runtime.IStatus;

/**
 * A version of a package (an offering or a fix) in a content source.
 */
public interface IContentVersion extends IUIItem {

	/**
	 * This can be null; AppController.getArtifacts skips a version whose offering is null.
	 */
	public IOfferingOrFix getOffering();

	public IContentItem getParent();

	public IContentSource getSource();

	public boolean isRecommended();

	public void setRecommended(boolean recommend);

	public boolean isUpdate();

	public boolean isFix();

	public boolean isLicense();

	public IServiceContent addServiceContent(IContentSource src, IFix fix);

	public IServiceContent[] getServiceContent();

	public boolean hasWarningOrError();

	public void setWarningOrErrorStatus(IStatus status);
}
