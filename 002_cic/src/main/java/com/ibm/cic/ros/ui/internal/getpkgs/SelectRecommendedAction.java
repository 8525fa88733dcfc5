/*
 * Checks, for each target product fragment with a current version, either a newer source version
 * with fixes or, when none is newer, fixes for the same version in the source. Nodes from all
 * fragments are gathered in one list; notifyResult learns whether it is non-empty, and then all of
 * them are checked.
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
 * Action to select everything recommended for the target state
 * 
 */
public class SelectRecommendedAction extends AbstractSelectAction {

	public SelectRecommendedAction(TreeViewer srcViewer, TreeViewer trgViewer) {
		super(srcViewer, trgViewer, Messages.SelectRecommendedAction_Recommended);
		setToolTipText(Messages.SelectRecommendedAction_CheckUpdateFix);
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

		// No node for the target repository in the provider means the product view, where version
		// nodes sit beneath each fragment's product node.
		boolean isProductView = getNodeProvider().getNode(trgProdRepo) == null;

		for (int ix = 0; ix < trgProdFrags.length; ix++) {
			ProductFragment trgProdFrag = trgProdFrags[ix];
			ProductVersion trgCurrentVersion = findCurrentInTarget(trgProdFrag);
			if(trgCurrentVersion != null) {
				ProductVersion srcLatestVersion = findNewerInSource(trgCurrentVersion);
				// fixes for the current version in the target
				ProductFix[] trgCurrentFixes = trgCurrentVersion.getProductFixes();
				// When the source has a newer version, the current source version is not
				// considered at all for this fragment.
				if(srcLatestVersion != null) {
					ITreeNode srcProdVerNode;
					if(isProductView) {
						ITreeNode srcProductNode = getNodeProvider().getNode(trgProdFrag);
						srcProdVerNode = getNodeProvider().getNode(srcProductNode, srcLatestVersion);
					}
					else {
						srcProdVerNode = getNodeProvider().getNode(srcLatestVersion);
					}
					// add the source latest version node
					if(srcProdVerNode != null) {
						nodesToSelect.add(srcProdVerNode);
						addFixNodes(nodesToSelect, srcLatestVersion, isProductView, srcProdVerNode, trgCurrentFixes);
					}
				}
				else {
					// select fixes for the current version in the source
					ProductVersion srcCurrentVersion = findCurrentInSource(trgCurrentVersion);
					// Unlike the newer-version branch, no direct lookup is made outside the
					// product view, so the node passed on stays null there.
					ITreeNode srcProdVerNode = null;
					if(isProductView) {
						ITreeNode srcProductNode = getNodeProvider().getNode(trgProdFrag);
						srcProdVerNode = getNodeProvider().getNode(srcProductNode, srcCurrentVersion);
					}
					addFixNodes(nodesToSelect, srcCurrentVersion, isProductView, srcProdVerNode, trgCurrentFixes);
				}
			}
		}
		notifyResult(nodesToSelect.size() > 0);
		checkNodes(nodesToSelect);
	}

}
