package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.ITreeSelectionPruner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Given a list of selected {@link ITreeNode}.s, returns a list of nodes representing hierarchical roots of 
 * the selection.
 * e.g.
 * given a selection of (A, A.c, A.c1, A.c2, A.c2.b, B.b, B, C, C.c1, C.c1.z):
 * should return a selection of (A,B,C).
 * given a selection of (A.b, A, A.c, A.c1, A.c2):
 * should return a selection of A
 */

public class ROESelectionTreePruner implements ITreeSelectionPruner {

	/**
	 * Synthetic root with a null item, sitting above all top-level nodes.
	 */
	private PrunerNode root;
	
	private static class PrunerNode {
		public ITreeNode item = null;
		public List children = new ArrayList();
		public boolean selected = false;

		public PrunerNode(ITreeNode item) {
			this.item = item;
		}
	}
	
	public ROESelectionTreePruner(IStructuredSelection selection) {
		setSelection(selection);
	}

	public void setSelection(IStructuredSelection selection) {
		// Rebuilding the root discards any earlier selection.
		root = new PrunerNode(null);
		// populate selection tree
		Iterator it = selection.iterator();
		while(it.hasNext()) {
			addItem((ITreeNode) it.next(), true /*selected*/);
		}
	}

	public List harvest() {
		List list = new ArrayList();
		harvest(root, list);
		return list;
	}
	
	private void harvest(PrunerNode node, List list) {
		// Descends only through unselected nodes. The first selected node on each path is
		// reported, and its subtree is skipped.
		if(!node.selected) {
			// not this node. Try kids...
			Iterator it = node.children.iterator();
			while(it.hasNext()) {
				harvest((PrunerNode) it.next(), list);
			}
		} else {
			// this node! Its selected descendants are covered by it.
			list.add(node.item);
		}
	}
	
	/**
	 * Builds the path from the top ancestor down. Ancestors are added unselected but never clear
	 * an existing flag, so selection order does not matter. Example: (A.b, A) adds A, then A.b,
	 * then marks A, and harvest gives A.
	 */
	private PrunerNode addItem(ITreeNode item, boolean selected) {
		if(item == null) {
			// Reaching the top of the tree attaches the chain under the synthetic root.
			return root;
		}
		// ensure parent is added, and get parent pruner node
		PrunerNode parent = addItem(item.getParent(), /*selected*/ false);
		// get created node, if already created
		PrunerNode me = findMe(parent, item);
		if(me == null) {
			me = new PrunerNode(item);
			parent.children.add(me);
		}
		// set node's selected value.
		if(selected) {
			me.selected = true;
		}
		return me;		
	}

	private PrunerNode findMe(PrunerNode parent, ITreeNode item) {
		// linear search for item child
		Iterator it = parent.children.iterator();
		while(it.hasNext()) {
			PrunerNode node = (PrunerNode) it.next();
			// Child pruner nodes always hold a non-null item, so equals is called on a real node.
			if(node.item.equals(item)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * static convenience method for pruning.
	 */

	public static List prune(IStructuredSelection selection) {
		return new ROESelectionTreePruner(selection).harvest();
	}
}
