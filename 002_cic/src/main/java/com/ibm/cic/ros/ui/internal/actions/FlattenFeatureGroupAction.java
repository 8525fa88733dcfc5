/*
 * Dissolves the single selected feature group: its children are appended to the enclosing group,
 * the group itself is removed, and the owning offering is marked as changed. Enablement requires
 * exactly one selected node whose object is a feature group, and run relies on that to cast
 * without checks.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Removes a feature group. Adds the contents to the parent of the selected
 * feature group.
 */
public class FlattenFeatureGroupAction extends ViewerAction {
	public FlattenFeatureGroupAction(StructuredViewer viewer) {
		super(viewer, Messages.FlattenFeatureGroupAction_actionName); 
		setToolTipText(Messages.FlattenFeatureGroupAction_toolTipText); 
		setImageDescriptor(ROSAuthorUIImages.DESC_REMOVE_GROUP_ENA);
		setDisabledImageDescriptor(ROSAuthorUIImages.DESC_REMOVE_GROUP_DIS);
		setEnabled(false);
	}

	@Override
	public void setEnabled(SelectionProperties sp) {
		setEnabled(shouldEnable(sp));
	}
	
	private boolean shouldEnable(SelectionProperties sp) {
		if(!sp.isSingle()) {
			return false;
		}
		return sp.getHomogenousObject() instanceof IFeatureGroup;
	}

	@Override
	public void run() {
		ITreeNode node = (ITreeNode) getSelection().getFirstElement();
		IFeatureGroup group = (IFeatureGroup) node.getObject();
		// The parent tree node is kept because it is where the search for the offering node starts
		// and it is the node selected at the end.
		ITreeNode parentNode = node.getParent();
		IFeatureGroup parentGroup = ROEModelUtils.getParentGroup(node);
		
		// Add child nodes to parent group
		
		parentGroup.getChildren().addAll(group.getChildren());

		// Remove group from parent group
		
		parentGroup.getChildren().remove(group);

		// Mark the offering as changed
		
		ITreeNode offeringNode = ROEModelUtils.getOfferingNode(parentNode);
		// The offering node is both invalidated and marked dirty, so the flattened structure
		// counts as an unsaved change.
		ContentWrapper.invalidate(offeringNode);
		ContentWrapper.setDirty(offeringNode);
	
		// Force refresh 
		
		ContentWrapper.invalidate(parentNode);

		// The viewer is refreshed after the invalidations so it shows the moved children, and the
		// parent is selected because the removed group can no longer be.
		refreshViewer();
		selectNode(parentNode);
	}
}
