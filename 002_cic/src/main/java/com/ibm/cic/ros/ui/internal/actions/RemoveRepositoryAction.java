package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.ros.ui.internal.dialogs.RemoveRepositoriesDialog;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Removes the selected repositories from the repository group, after the user confirms them in
 * the remove repositories dialog (which can also delete their contents).
 */
public class RemoveRepositoryAction extends ViewerAction {

	public RemoveRepositoryAction(StructuredViewer viewer) {
		super(viewer, Messages.RemoveRepositoryAction_actionName);
		setToolTipText(Messages.RemoveRepositoryAction_toolTipText);
		setImageDescriptor(ROSAuthorUIImages.DESC_REMOVE_REPOSITORY_ENA);
		setDisabledImageDescriptor(ROSAuthorUIImages.DESC_REMOVE_REPOSITORY_DIS);
		setEnabled(false);
	}

	/** Enabled when only repositories are selected. */
	public void setEnabled(SelectionProperties sp) {
		Object object = sp.getHomogenousObject();
		setEnabled(object instanceof IRepository || object instanceof ProductRepository);
	}

	public void run() {
		if (RemoveRepositoriesDialog.removeRepositories(getSelection(), false) != null) {
			refreshViewer();
		}
	}
}
