/*
 * Viewer action that adds a new feature group under the selected feature group or offering.
 * Selection updates enable it, and the Insert key can also fire it. After the model change it
 * invalidates the owning offering and marks it dirty, refreshes the viewer and selects the new
 * group's node.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.core.internal.cicmodel.ContributedFeatureGroup;
import com.ibm.cic.author.core.internal.cicmodel.IContributedFeatureBase;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class AddFeatureGroupAction extends ViewerAction {

	public AddFeatureGroupAction(StructuredViewer viewer) {
		super(viewer, Messages.AddFeatureGroupAction_addGroupActionName);
		setToolTipText(Messages.AddFeatureGroupAction_toolTipText);
		setImageDescriptor(ROSAuthorUIImages.DESC_ADD_GROUP_ENA);
		setDisabledImageDescriptor(ROSAuthorUIImages.DESC_ADD_GROUP_DIS);
		// Insert with no modifier keys runs the action, but only while a selection update has
		// enabled it; Shift+Insert or Ctrl+Insert are ignored.
		viewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.INSERT && e.stateMask == 0
						&& isEnabled()) {
					run();
				}
			}
		});
		// Starts disabled until the first selection update calls setEnabled with
		// SelectionProperties.
		setEnabled(false);
	}
	
	public void setEnabled(SelectionProperties sp) {
		setEnabled(shouldEnable(sp));
	}
	
	private boolean shouldEnable(SelectionProperties sp) {
        if (sp.isSingle() &&
            (sp.getHomogenousObject() instanceof IFeatureGroup ||
             sp.getHomogenousObject() instanceof IOffering)) {
            return true;
        }
        return false;
    }

	public void run() {
		ITreeNode parentNode = (ITreeNode)getSelection().getFirstElement();
		IFeatureGroup parentGroup = ROEModelUtils.getGroup(parentNode);
		
		IFeatureGroup newGroup;
	    // A contributed parent gets a contributed group tied to the same contributing offering;
	    // any other parent gets a plain group from the factory.
	    if (parentGroup instanceof IContributedFeatureBase) {
	    	IContributedFeatureBase parentContributedBase = (IContributedFeatureBase) parentGroup;
	        newGroup = new ContributedFeatureGroup(parentContributedBase.getContributingOffering());
	    } else {
	        newGroup = CicFactory.getInstance().createFeatureGroup();
	    }
	    newGroup.setKind(FeatureKind.OPTIONAL_NOT_SELECTED);
	    newGroup.setInformation(new Information(Messages.AddFeatureGroupAction_newFeatureGroupDefaultName));
	    parentGroup.addChild(newGroup);
				
		getViewer().refresh(parentNode);
		ITreeNode offeringNode = ROEModelUtils.getOfferingNode(parentNode);
		// Marking the offering node dirty is what lets the save action pick up the change, because
		// doSaveMany saves only nodes flagged dirty.
		ContentWrapper.invalidate(offeringNode);
		ContentWrapper.setDirty(offeringNode);
		ContentWrapper.invalidate(parentNode);
		
		refreshViewer();
		
		// The node is looked up after the refresh, so the viewer already has an item for the new
		// group to select.
		ITreeNode newNode = getNodeProvider().getNode(parentNode, newGroup);
		selectNode(newNode);
	}

}
