/*
 * Refreshes the product model held by the ROSAuthorUI plug-in singleton, reusing the label,
 * tooltip and icon of the viewer refresh action.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Refreshes the product model.
 */
public class RefreshProductModelAction extends ViewerAction {

	public RefreshProductModelAction(StructuredViewer viewer) {
		super(viewer, Messages.RefreshViewerAction_actionName); 
		setImageDescriptor(ROSAuthorUIImages.DESC_REFRESH_LCL);
		setToolTipText(Messages.RefreshViewerAction_toolTipText); 
	}

	/**
	 * Empty, so selection changes never alter this action's enablement.
	 */
	@Override
	public void setEnabled(SelectionProperties selection) {
	}

	@Override
	public void run() {
		ROSAuthorUI.getDefault().getProductModel().refresh();
	}
}
