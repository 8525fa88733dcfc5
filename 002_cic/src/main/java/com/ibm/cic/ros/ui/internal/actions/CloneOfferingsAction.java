/*
 * Action that clones one selected offering through the clone dialog. It then invalidates the
 * original's parent node and the clone's node, refreshes the viewer and selects the clone.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.dialogs.CloneOfferingDialog;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;

public class CloneOfferingsAction extends ROSAction {

	public CloneOfferingsAction(StructuredViewer viewer) {
		super(viewer, Messages.CloneOfferingsAction_actionName);
		setToolTipText(Messages.CloneOfferingsAction_toolTipText);
		setEnabled(false);
	}

	public void setEnabled(SelectionProperties sp) {
		boolean isSingleOffering = sp.isSingle() && sp.getHomogenousObject() instanceof IOffering;
		// Enabled only for exactly one selected offering whose parent repository is writable.
		setEnabled(isSingleOffering && isParentRepositoryWritable(sp.getSingleNode()));
	}

	public void run() {
		ITreeNode offeringNode = (ITreeNode)getSelection().getFirstElement();
		List cloneList = new ArrayList(1);
		boolean needsRefresh = CloneOfferingDialog.cloneOffering(offeringNode, cloneList);
				
		if (needsRefresh) {
			// When the dialog returns true, the new offering is expected at index 0 of cloneList;
			// an empty list would make get(0) throw.
			IOffering newOffering = (IOffering) cloneList.get(0);
			
			ITreeNode newNode = getNodeProvider().getNode(newOffering);
			ContentWrapper.invalidate(offeringNode.getParent());
			ContentWrapper.invalidate(newNode);
						
			refreshViewer();
			
			selectNode(newNode);
		}
	}

}
