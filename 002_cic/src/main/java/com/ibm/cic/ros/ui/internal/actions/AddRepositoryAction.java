/*
 * Action that asks the user for a repository, records it as a user-added source repository and
 * saves the repository group to the plug-in's configuration file. It then refreshes the viewer and
 * selects the new repository.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.dialogs.AddRepositoryDialog;
import com.ibm.cic.ros.ui.internal.model.RepositoryExtInfo;

import org.eclipse.jface.viewers.StructuredViewer;

public class AddRepositoryAction extends ViewerAction {

	public AddRepositoryAction(StructuredViewer viewer) {
		super(viewer, Messages.AddRepositoryAction_actionName);
		setImageDescriptor(ROSAuthorUIImages.DESC_ADD_REPOSITORY_LCL);
		setToolTipText(Messages.AddRepositoryAction_tooltipText);
	}

	public void setEnabled(SelectionProperties selection) {
		// Always enabled
	}

	public void run() {
		IRepository repository = AddRepositoryDialog.addRepository(); 
		// A null result from the dialog ends the action without saving or refreshing.
		if (repository == null)
			return;
		
		RepositoryExtInfo.getInstance().setUserAddedSourceRepo(repository, true);
		RepositoryGroup.getDefault().save(ROSAuthorUI.getDefault().getConfigFile(), null);

		refreshViewer();

		ITreeNode node =  getNodeProvider().getNode(repository);
		// The node lookup may yield null, and selection is then skipped.
		if (node != null)
			selectNode(node);
	}
}
