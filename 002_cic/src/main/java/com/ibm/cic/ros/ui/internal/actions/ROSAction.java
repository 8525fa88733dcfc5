package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Abstract class for all ROS actions.
 */
public abstract class ROSAction extends ViewerAction {
	
	public ROSAction(StructuredViewer viewer, String text) {
		super(viewer, text);
	}
	
	/**
	 * Returns true if the given selection's parent repositories are all 
	 * writable. 
	 * @return true if all parent repositories are writable
	 */
	protected boolean areAllParentRepositoriesWritable(IStructuredSelection selection) {
		boolean tst = true;
		
		Iterator it = selection.iterator();
		ITreeNode offeringNode = null;
		// The loop stops at the first parent that is not writable. An empty selection returns
		// true.
		while (it.hasNext() && tst) {
			offeringNode = (ITreeNode)it.next();
			tst &= isParentRepositoryWritable(offeringNode);
		}

		return tst;
	}

	
	/**
	 * Return true if this is a writable repository.
	 * @param componentNode IOffering node
	 * @return true if this repository is writable
	 */
	protected boolean isParentRepositoryWritable(ITreeNode componentNode) {
		// The node's parent must hold an IRepository, otherwise the cast fails.
		ITreeNode repoNode = componentNode.getParent();
		IRepository repo = (IRepository)repoNode.getObject();
		return repo.isWritable();
	}
	
	/**
	 * Return a List of component nodes that are the roots of the components 
	 * associated with the given selection. If only dirty components are requested,
	 * then non-dirty components are excluded from the list.
	 * @param selection the current selection
	 * @param dirtyOnly includes only dirty components if true, all components otherwise
	 * @return a List of ITreeNode
	 */
	protected List getSelectedComponentNodes(IStructuredSelection selection, boolean dirtyOnly) {
		List componentNodes = new Vector();
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			ITreeNode node = (ITreeNode)it.next();
			ITreeNode componentNode = ROEModelUtils.getComponentNode(node); 
			// Nodes with no component root are skipped. There is no de-duplication, so several
			// nodes under one component add that component more than once.
			if (componentNode != null) {
				if (!dirtyOnly || ContentWrapper.isDirty(componentNode)) {
					componentNodes.add(componentNode);
				}
			}
		}
		return componentNodes;
	}
	
	/**
	 * Return true if the selected items are all IFeatureBase.
	 * @param selection the selection in question
	 * @return true if the items are all feature bases
	 */
	protected boolean isHomogenousFeatureBase(IStructuredSelection selection) {
		// An empty selection returns true.
		for (Iterator it = selection.iterator(); it.hasNext(); ) {
			ITreeNode node = (ITreeNode)it.next();
			if (!(node.getObject() instanceof IFeatureBase)) {
				return false;
			}
		}
			
		return true;
	}	
}
