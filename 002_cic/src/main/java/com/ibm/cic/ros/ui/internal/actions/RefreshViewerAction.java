/*
 * Reloads the default repository group and makes the viewer show it again by clearing and then
 * restoring the viewer's input.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Refreshes the viewer from disk state.
 */
public class RefreshViewerAction extends ViewerAction {

	public RefreshViewerAction(StructuredViewer viewer) {
		super(viewer, Messages.RefreshViewerAction_actionName); 
		setImageDescriptor(ROSAuthorUIImages.DESC_REFRESH_LCL);
		setToolTipText(Messages.RefreshViewerAction_toolTipText); 
	}

	@Override
	public void setEnabled(SelectionProperties selection) {
	}

	@Override
	public void run() {
		Object oldInput = getViewer().getInput();
		// The input is cleared before the group refreshes and the same object is set back
		// afterwards, so the viewer rebuilds its whole content from the refreshed group instead of
		// keeping its old items.
		getViewer().setInput(null);
		RepositoryGroup.getDefault().refresh();
		getViewer().setInput(oldInput);
	}
}
