/*
 * Viewer actions that set every selected feature to one fixed feature kind. The abstract base
 * holds the kind and does the work, while each of the four nested subclasses binds one kind and an
 * image and passes no text. Each successful write marks the enclosing offering dirty and updates
 * the labels of that offering and of the changed node.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelAdapters;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;

public abstract class ChangeFeatureKindAction extends ViewerAction {
	
	/**
	 * The kind that run writes, fixed at construction.
	 */
	private FeatureKind thisKind;

	ChangeFeatureKindAction(FeatureKind fk, StructuredViewer viewer,
							String text, ImageDescriptor descr) {
		super(viewer, text, descr);
		thisKind = fk;
	}
	
	public void setEnabled(SelectionProperties selection) {
		// Always enabled
	}

	public void run() {
		// Nodes whose object is not a feature are skipped, so a mixed selection changes only its
		// features; NOT_A_FEATURE_KIND is never written.
		for (Iterator it = getSelection().iterator(); it.hasNext(); ) {
			ITreeNode node = (ITreeNode) it.next();
			Object content = node.getObject();
            if (content instanceof IFeatureBase &&
            		thisKind != FeatureKind.NOT_A_FEATURE_KIND) {
            	setFeatureKind(node, thisKind);
            }
		}
	}
	
    private void setFeatureKind(ITreeNode node, FeatureKind newFK) {
    	// The write goes through the model adapters, which report whether it took effect. Only
    	// then is the offering marked dirty for saving and the two labels redrawn, using update
    	// with a null property list rather than a full refresh.
    	if (ROEModelAdapters.getInstance().write(node, ROEProperty.KIND, newFK)) {
    		ITreeNode offeringNode = ROEModelUtils.getOfferingNode(node);
			ContentWrapper.setDirty(offeringNode);
    		getViewer().update(offeringNode,  null);
    		getViewer().update(node,  null);
    	}
    }

	public static class OptionalSelected extends ChangeFeatureKindAction {
		public OptionalSelected(StructuredViewer viewer) {
			super(FeatureKind.OPTIONAL_SELECTED, viewer, null, ROSAuthorUIImages.DESC_FK_OPT_PRESEL);
		}
	}

	public static class OptionalNotSelected extends ChangeFeatureKindAction {
		public OptionalNotSelected(StructuredViewer viewer) {
			super(FeatureKind.OPTIONAL_NOT_SELECTED, viewer, null, ROSAuthorUIImages.DESC_FK_OPT_UNSEL);
		}
	}

	public static class RequiredVisible extends ChangeFeatureKindAction {
		public RequiredVisible(StructuredViewer viewer) {
			super(FeatureKind.REQUIRED_VISIBLE, viewer, null, ROSAuthorUIImages.DESC_FK_REQ_VISIBLE);
		}
	}

	public static class RequiredNotVisible extends ChangeFeatureKindAction {
		public RequiredNotVisible(StructuredViewer viewer) {
			super(FeatureKind.REQUIRED_NOT_VISIBLE, viewer, null, ROSAuthorUIImages.DESC_FK_REQ_HIDDEN);
		}
	}
}
