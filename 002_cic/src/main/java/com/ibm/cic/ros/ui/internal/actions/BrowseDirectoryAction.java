package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.ros.ui.internal.dialogs.BrowseDirectoryDialog;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Opens an existing repository picked with a file dialog and selects it in the viewer; like
 * NewRepositoryAction, it does not depend on the selection.
 */
public class BrowseDirectoryAction extends ViewerAction {

	public BrowseDirectoryAction(StructuredViewer viewer) {
		super(viewer, Messages.AddRepositoryDialog_BrowseButton);
	}

	public void setEnabled(SelectionProperties selection) {
	}

	public void run() {
		IRepository rep = new BrowseDirectoryDialog(getViewer().getControl().getShell()).browseToDirectory();
		if (rep == null) {
			return;
		}
		getViewer().setSelection(new StructuredSelection(rep));
	}
}
