package com.ibm.cic.author.ros.ui;

import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IUIItem;

import org.eclipse.swt.graphics.Image;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;

/**
 * The image cache and label provider shared by the authoring user interface.
 */
public class ROSAuthorUILabelProvider extends AbstractCICLabelProvider {

	/**
	 * @return the image of an item of the content model: a repository, a package, a fix or a package version
	 */
	public Image getModelItemImage(Object element) {
		if (element instanceof IContentSource) {
			return get(ROSAuthorUIImages.DESC_REPOSITORY_OBJ);
		}
		if (element instanceof IContentVersion && ((IContentVersion) element).isFix()) {
			return get(ROSAuthorUIImages.DESC_FIX_OBJ);
		}
		if (element instanceof IUIItem) {
			return get(ROSAuthorUIImages.DESC_OFFERING_OBJ);
		}
		return null;
	}

	protected void logException(Throwable t) {
		ROSAuthorUI.logException(t);
	}
}
