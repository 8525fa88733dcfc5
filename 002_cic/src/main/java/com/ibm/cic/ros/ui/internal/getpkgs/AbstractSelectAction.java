package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.Product;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.osgi.framework.Version;

/**
 * Base for actions that gather nodes in the source viewer from what the target viewer holds.
 */
public abstract class AbstractSelectAction extends ViewerAction 
{
	private TreeViewer trgViewer;
	
	public AbstractSelectAction(TreeViewer srcViewer, TreeViewer trgViewer, String text)
	{
		super(srcViewer, text);
		this.trgViewer = trgViewer;
		// Sets the initial enablement from the target viewer as soon as the action is built.
		setEnabled(new SelectionProperties(trgViewer.getSelection()));
	}
	
	public AbstractSelectAction(TreeViewer srcViewer, TreeViewer trgViewer, String text, ImageDescriptor descr)
	{
		super(srcViewer, text, descr);
		this.trgViewer = trgViewer;
		setEnabled(new SelectionProperties(trgViewer.getSelection()));
	}

	/**
	 * Enablement depends only on the target's product fragments. The given selection properties
	 * are not read.
	 */
	public void setEnabled(SelectionProperties sp)
	{
		ProductFragment[] prodFrags = getTargetProductFragments();
		setEnabled(prodFrags != null && prodFrags.length > 0);
	}
	
	protected ProductFragment[] getTargetProductFragments()
	{
		// Assumes the target viewer uses a TargetContentProvider. The source viewer must use a
		// ProductContentProvider.
		TargetContentProvider trgCP = (TargetContentProvider)trgViewer.getContentProvider();
		return trgCP.getProductFragments();
	}
	
	protected ProductRepository getTargetProductRepository()
	{
		TargetContentProvider trgCP = (TargetContentProvider)trgViewer.getContentProvider();
		return trgCP.getProductRepository();
	}

	// Get products from the source (ourself, having been the viewer we were initialized with)
	protected Product[] getSourceProducts()
	{
		ProductContentProvider srcCP = (ProductContentProvider)getViewer().getContentProvider();
		return srcCP.getProducts();
	}
	
	// Find the current (recommended) version of the product fragment in the target
	protected ProductVersion findCurrentInTarget(ProductFragment prodFrag)
	{
		ProductVersion[] prodVers = prodFrag.getProductVersions();
		int ix;
		// Returns the first recommended version in array order, or null if none is recommended.
		for (ix=0; ix < prodVers.length; ix++)
		{
			if (prodVers[ix].isRecommended())
				return prodVers[ix]; // found "current"
		}
		return null;
	}	
	
	// Find the source version of the same product with the same version as current
	protected ProductVersion findCurrentInSource(ProductVersion current)
	{
		IIdentity identity = current.getOffering().getIdentity();
		Version version = current.getVersion();
		Product[] prods = getSourceProducts();
		int ix;
		for (ix=0; ix < prods.length; ix++)
		{
			Product prod = prods[ix];
			if (prod.getIdentity().equals(identity))
			{
				ProductVersion[] prodVers = prod.getProductVersions();
				int jx;
				for (jx=0; jx < prodVers.length; jx++)
				{
					ProductVersion prodVer = prodVers[jx];
					// This is an exact match. OSGi Version comparison includes the qualifier, so
					// 1.0.0 does not match 1.0.0.v1.
					if (prodVer.getVersion().compareTo(version) == 0)
						return prodVer; // this is the one we're looking for
				}
			}
		}
		
		return null; 	
	}
	
	
	// Find a recommended version of the same product in the source that is newer than current
	protected ProductVersion findNewerInSource(ProductVersion current)
	{
		IIdentity identity = current.getOffering().getIdentity();
		Version oldVersion = current.getVersion();
		Product[] prods = getSourceProducts();
		int ix;
		for (ix=0; ix < prods.length; ix++)
		{
			Product prod = prods[ix];
			if (prod.getIdentity().equals(identity))
			{
				ProductVersion[] prodVers = prod.getProductVersions();
				int jx;
				for (jx=0; jx < prodVers.length; jx++)
				{			
					ProductVersion prodVer = prodVers[jx];
					// Returns the first recommended version above the current one in array order,
					// which need not be the highest.
					if (prodVer.isRecommended() &&
						prodVer.getVersion().compareTo(oldVersion) > 0)
						return prodVer; // we did really find a newer version
				}
				// Only the first source product with a matching identity is searched.
				return null; // no newer recommended version in source
			}
		}
		return null; // product not found in source
	}


	// Update nodesToSelect with fixes in srcVersion that are not in trgFixes
	protected void addFixNodes(List nodesToSelect, ProductVersion srcVersion, boolean isProductView, ITreeNode srcProdVerNode, ProductFix[] trgFixes)
	{
		ProductFix[] srcFixes = srcVersion.getProductFixes();
		// Fixes in the source that the target lacks. Duplicates in srcFixes are kept.
		List needFixList = new Vector();
		int ix;
		for (ix=0; ix < srcFixes.length; ix++)
		{
			ProductFix srcFix = srcFixes[ix];
			boolean alreadyHaveFix = false;
			int jx;
			for (jx=0; jx < trgFixes.length; jx++)
			{
				ProductFix trgFix = trgFixes[jx];
				if (trgFix.equals(srcFix))
				{
					alreadyHaveFix = true; // we've found fix that we're looking for (no need to add it)
					break;
				}
			}
			
			if (!alreadyHaveFix)
				needFixList.add(srcFix); // this fix wasn't found - needs to be added
		}
		
		// Outside product view, each fix node is looked up alone and any missing one is skipped.
		// In product view, the nodes are added only if every fix resolves under srcProdVerNode;
		// otherwise none are added.
		if (!isProductView)
		{
			 Iterator it = needFixList.iterator();
			 while (it.hasNext())
			 {
			 	ITreeNode node = getNodeProvider().getNode(it.next());
			 	if (node != null)
			 	{
			 		nodesToSelect.add(node);
			 	}
			 }
		}
		else
		{
		 	List prodFixNodes = getNodeProvider().getNodes(srcProdVerNode, needFixList);
			if (prodFixNodes.size() > 0 && !prodFixNodes.contains(null))
				nodesToSelect.addAll(prodFixNodes);
		}
	}



	/** Checks those nodes (and what is under them) in the source viewer, and shows them. */
	protected void checkNodes(List nodes)
	{
		CheckboxTreeViewer viewer = (CheckboxTreeViewer) getViewer();
		for (Iterator it = nodes.iterator(); it.hasNext();)
		{
			Object node = it.next();
			viewer.reveal(node);
			viewer.setSubtreeChecked(node, true);
		}
		// Setting the selection to itself tells the viewer's listeners of the new check state.
		viewer.setSelection(viewer.getSelection());
	}
}
