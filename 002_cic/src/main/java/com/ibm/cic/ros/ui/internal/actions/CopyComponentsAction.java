/*
 * Action that copies a selection of components of one kind through the copy dialog. The dialog
 * fills the list of copies and returns the repositories it wrote to, and each target repository's
 * node is invalidated before the view is updated.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.ros.ui.internal.dialogs.CopyComponentsDialog;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.StructuredViewer;

public class CopyComponentsAction extends ROSAction {

	public CopyComponentsAction(StructuredViewer viewer) {
		super(viewer, Messages.CopyComponentsAction_actionName);
		setToolTipText(Messages.CopyComponentsAction_toolTipText);
		setEnabled(false);
	}

    public void setEnabled(SelectionProperties sp) {
        setEnabled(ROEModelUtils.isHomogenousComponentSelection(sp));
    }

	public void run() {
		List offeringNodes = getSelectedComponentNodes(getSelection(), false);
		List copies = new Vector();
	    List targetRepositories = CopyComponentsDialog.copyComponents(offeringNodes, copies);
		
		// A null list from the dialog ends the action and leaves the viewer untouched.
		if (targetRepositories == null)
			return;
		
		for (Iterator it = targetRepositories.iterator(); it.hasNext();) {
			IRepository rep = (IRepository) it.next();
			ContentWrapper repWrapper = (ContentWrapper) getNodeProvider().getNode(rep);
			// A target repository that has no node in the viewer is skipped.
			if (repWrapper != null) {
				repWrapper.invalidate();
			}
		}
		
		// If we're adding elements to one repository, test if we can just select those.
		if (targetRepositories.size() == 1) {
			// Example: copying three components into one repository selects those three copies,
			// while copying into two repositories refreshes the whole viewer instead.
			selectNodes(getNodeProvider().getNodes(null, copies));
		} else {
			refreshViewer(); // Something in one of the repositories is changing
		}
	}

}
