/*
 * Collects source tree nodes for fixes tied to the versions already in the target, then checks
 * them. For each target product fragment with a current version, it finds the matching source
 * version and hands the target's fixes for it to addFixNodes, which fills one shared list.
 * notifyResult learns whether anything was found before the nodes are checked.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Action to select latest fixes for existing packages
 * 
 */
public class SelectFixesForExistingAction extends AbstractSelectAction {

	// selects Fixes for existing ProductVersions in the target tree
	public SelectFixesForExistingAction(TreeViewer srcViewer, TreeViewer trgViewer) {
		super(srcViewer, trgViewer, Messages.SelectFixesForExistingAction_Fixes);
		setToolTipText(Messages.SelectFixesForExistingAction_CheckFixes);
	}

	/**
	 * @see Action#run()
	 */
	@Override
	public void run() {
		if (!isEnabled())
			return;

		List nodesToSelect = new Vector();
		ProductRepository trgProdRepo = getTargetProductRepository();
		ProductFragment[] trgProdFrags = getTargetProductFragments();

		// When the provider has no node for the target repository, the product view applies, and
		// the source version node is looked up beneath the fragment's product node.
		boolean isProductView = getNodeProvider().getNode(trgProdRepo) == null;

		for (int ix = 0; ix < trgProdFrags.length; ix++) {
			ProductFragment trgProdFrag = trgProdFrags[ix];
			ProductVersion trgCurrentVersion = findCurrentInTarget(trgProdFrag);
			if(trgCurrentVersion != null) {
				ProductVersion srcCurrentVersion = findCurrentInSource(trgCurrentVersion);
				ITreeNode srcProdVerNode = null;
				// Outside the product view the version node stays null, and addFixNodes gets only
				// the version and the flag.
				if(isProductView) {
					ITreeNode srcProductNode = getNodeProvider().getNode(trgProdFrag);
					srcProdVerNode = getNodeProvider().getNode(srcProductNode, srcCurrentVersion);
				}
				// fixes for the current version in the target
				ProductFix[] trgCurrentFixes = trgCurrentVersion.getProductFixes();
				addFixNodes(nodesToSelect, srcCurrentVersion, isProductView, srcProdVerNode, trgCurrentFixes);
			}
		}
		notifyResult(nodesToSelect.size() > 0);
		checkNodes(nodesToSelect);
	}

}
