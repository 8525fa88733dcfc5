/*
 * Supplies a tree rooted at one repository's node in the product model. The viewer input is cast
 * to IRepository, and inputChanged wraps its ProductRepository in a new root TreeNode. getRoot
 * hands that root to the base provider, and the accessors use it to reach fragments.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;
import com.ibm.cic.common.ui.internal.productModel.BaseProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;

import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider rooted at the target repository for getpkgs.
 */
public class TargetContentProvider extends BaseProductContentProvider {

	private ITreeNode root;
	private ProductModel productModel;
	
	public TargetContentProvider(ProductModel productModel)
	{
		super(false, false);
		this.productModel = productModel;
	}
	
	protected ITreeNode getRoot()
	{
		return root;
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		//Find the target repository for getpkgs		
		
		ProductRepository prodRepo = null;
		// A null input still makes a root, one that wraps null, so getProductRepository and
		// getProductFragments then return null.
		if (newInput != null) {
			prodRepo = productModel.getProductRepository((IRepository)newInput);
		}
		root= new TreeNode(prodRepo, null);
	}
	
	public ProductRepository getProductRepository()
	{
		if(root == null) return null;
		
		return (ProductRepository)root.getObject();
	}
	
	/**
	 * Returns null, not an empty array, when there is no repository.
	 */
	public ProductFragment [] getProductFragments()
	{
		ProductRepository prodRepo = getProductRepository();
		if(prodRepo == null) return null;
		
		return prodRepo.getProductFragments();
	}
}
