package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Hides the selected feature: it moves into a hidden (required, not visible) group of its parent
 * group, and the offering is marked changed.
 */
public class HideFeatureAction extends ViewerAction {

	public HideFeatureAction(StructuredViewer viewer) {
		super(viewer, Messages.HideFeatureAction_actionName);
		setToolTipText(Messages.HideFeatureAction_toolTipText);
		setImageDescriptor(ROSAuthorUIImages.DESC_FK_REQ_HIDDEN);
		setEnabled(false);
	}

	/** Only a single feature, not hidden yet and not in a read-only repository, qualifies. */
	public void setEnabled(SelectionProperties sp) {
		ITreeNode node = sp.getSingleNode();
		setEnabled(node != null && node.getObject() instanceof IFeatureBase && !node.getBoolProperty(ROEProperty.IS_HIDDEN)
				&& !ROEModelUtils.isHiddenGroup(node.getObject()) && !ROEModelUtils.isInReadonlyRepository(node));
	}

	public void run() {
		ITreeNode node = (ITreeNode) getSelection().getFirstElement();
		ITreeNode parentNode = node.getParent();
		if (!ROEModelUtils.hideFeature(node))
			return;
		ITreeNode offeringNode = ROEModelUtils.getOfferingNode(parentNode);
		ContentWrapper.invalidate(offeringNode);
		ContentWrapper.setDirty(offeringNode);
		ContentWrapper.invalidate(parentNode);
		refreshViewer();
		selectNode(parentNode);
	}
}
