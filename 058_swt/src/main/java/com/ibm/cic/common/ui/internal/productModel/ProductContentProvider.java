package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;

import org.eclipse.jface.viewers.Viewer;

/**
 * The product model given as a viewer's input, as a tree of nodes (see BaseProductContentProvider).
 */
public class ProductContentProvider extends BaseProductContentProvider {

	private ITreeNode root;

	public ProductContentProvider(boolean showProductView, boolean showLatestOnly) {
		super(showProductView, showLatestOnly);
	}

	/** @param showFixes false: versions show no fixes under them */
	public ProductContentProvider(boolean showProductView, boolean showLatestOnly, boolean showFixes) {
		super(showProductView, showLatestOnly, showFixes);
	}

	protected ITreeNode getRoot() {
		return root;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		root = newInput instanceof ProductModel ? new TreeNode(newInput, null) : null;
	}

	public ProductModel getProductModel() {
		return root != null ? (ProductModel) root.getObject() : null;
	}

	/** @return the offering ids of every repository of the input */
	public Product[] getProducts() {
		ProductModel model = getProductModel();
		return model != null ? model.getProducts() : new Product[0];
	}
}
