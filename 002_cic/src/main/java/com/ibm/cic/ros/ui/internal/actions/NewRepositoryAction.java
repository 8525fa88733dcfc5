/*
 * Asks the user for a directory through NewRepositoryDialog and selects the resulting repository
 * in the viewer.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.ros.ui.internal.dialogs.NewRepositoryDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

public class NewRepositoryAction extends ViewerAction {
	public NewRepositoryAction(StructuredViewer viewer) {
		super(viewer, Messages.NewRepositoryAction_actionName);
	}

	/**
	 * Left empty so that selection changes never enable or disable this action.
	 */
	@Override
	public void setEnabled(SelectionProperties selection) {
	}

	@Override
	public void run() {
		IRepository rep = new NewRepositoryDialog(getViewer()
				.getControl().getShell()).browseToDirectory();
		// A null result means no repository was created, so the current selection is left
		// unchanged.
		if (rep == null) {
			return;
		}

		IStructuredSelection sel = new StructuredSelection(rep);
		getViewer().setSelection(sel);
	}
}
