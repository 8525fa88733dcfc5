/*
 * Removes the selected repositories from the repository group that is the viewer's input, then
 * writes the group back to the UI's configuration file. Enablement follows the selection, and run
 * assumes each selected element is a tree node that wraps an IRepository.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredViewer;

public class DeleteFromListAction extends ViewerAction {

	public DeleteFromListAction(StructuredViewer viewer) {
		super(viewer, Messages.DeleteFromListAction_actionName);
		setEnabled(false);
	}

	@Override
	public void setEnabled(SelectionProperties sp) {
		// Enabled only when every selected object is of one kind and that kind is a repository, so
		// a mixed selection disables it.
		setEnabled(sp.isHomogenous() &&
				sp.getHomogenousObject() instanceof IRepository);
	}

	@Override
	public void run() {
		IRepositoryGroup group = (IRepositoryGroup) 
								getViewer().getInput();
		for(Iterator it = getSelection().iterator(); it.hasNext(); ) {
			ITreeNode repNode = (ITreeNode) it.next();
			IRepository rep = (IRepository) repNode.getObject();
			group.removeRepository(rep);
		}
		group.save(ROSAuthorUI.getDefault().getConfigFile(), null);
	}
}
