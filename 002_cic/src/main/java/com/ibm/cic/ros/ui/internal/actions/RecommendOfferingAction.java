package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelAdapters;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.osgi.framework.Version;

/**
 * Flag an offering version to indicate that it should be recommended 
 * over other versions. 
 */
public class RecommendOfferingAction extends ROSAction {

	public RecommendOfferingAction(StructuredViewer viewer) {
		super(viewer, Messages.RecommendOfferingAction_actionName); 
		setToolTipText(Messages.RecommendOfferingAction_toolTipText); 
		setEnabled(false);
	}

	@Override
	public void setEnabled(SelectionProperties sp) {
		boolean isSingleOffering = sp.isSingle() && sp.getHomogenousObject() instanceof IOffering;
		// Enabled only for a single offering whose parent repository is writable.
		setEnabled(isSingleOffering && isParentRepositoryWritable(sp.getSingleNode()));
	}

	public void run() {
		ITreeNode offeringNode = (ITreeNode) getSelection().getFirstElement();
		List refreshNodes = changeRecommendedVersion(offeringNode, true);
		// Only the labels of the changed nodes are updated, instead of refreshing the whole
		// viewer.
		getViewer().update(refreshNodes.toArray(), null);
	}
	
	/**
	 * Set the given offering to be recommended. Demote all other versions of this offering. 
	 * @param recOfferingAdapter The recommended offering to be changed
	 * @param value true if the offering is to become recommended. 
	 * @return a list of nodes that were changed; they are marked dirty.
	 */
	static public List changeRecommendedVersion(ITreeNode recOfferingAdapter, boolean value) {
		List refreshNodes = new ArrayList();
		// Other versions are demoted only when this write reports a change and value is true.
		// Clearing the flag leaves the other versions untouched.
		if (ROEModelAdapters.getInstance().write(recOfferingAdapter, ROEProperty.RECOMMENDED, Boolean.valueOf(value))) {
			refreshNodes.add(recOfferingAdapter);
			if (value) {
				refreshNodes.addAll(demoteNonRecommendedVersions(recOfferingAdapter));
			}
		}
		// each changed offering is saved with its flag, which its repository keeps
		for (Iterator it = refreshNodes.iterator(); it.hasNext();)
			ContentWrapper.setDirty((ITreeNode) it.next());
		return refreshNodes;
	}
	
	private static List demoteNonRecommendedVersions(ITreeNode recOfferingAdapter) {
		List changedNodes = new ArrayList();
		IOffering offering = (IOffering)recOfferingAdapter.getObject();
		IIdentity recId = offering.getIdentity();
		Version recVersion = offering.getVersion();
		// Siblings are all children of the parent node, and each of them is cast to IOffering.
		Iterator it = recOfferingAdapter.getParent().getChildList().iterator(); // repository...
		while (it.hasNext()) {
			ITreeNode siblingNode = (ITreeNode)it.next();
			IOffering sibling = (IOffering)siblingNode.getObject();
			// Only offerings with the same identity and a different version are demoted. The
			// recommended version itself is skipped.
			if (sibling.getIdentity().equals(recId) && !sibling.getVersion().equals(recVersion)) {
				// A node is added only when the write reports a change.
				if (ROEModelAdapters.getInstance().write(siblingNode, ROEProperty.RECOMMENDED, Boolean.FALSE)) {
					changedNodes.add(siblingNode);
				}
			}
		}
		return changedNodes;
	}
}
