/*
 * Checks the newest version of every product whose version is currently checked in the tree, first
 * loading service repositories for those offerings. run collects the offerings and registers a
 * one-shot product-model listener. It then loads repositories in a modal progress run on the UI
 * thread and compares the repository count before and after. If the count grew, the model change
 * is expected to fire the listener, which does the selection and unregisters itself. Otherwise the
 * selection happens at once and the listener is removed directly.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.Product;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public class FindUpdatesAction extends ViewerAction {

	/**
	 * The label is shown by the ViewerAction base; the one-argument constructor below supplies the
	 * standard check-for-updates text.
	 */
	public FindUpdatesAction(CheckboxTreeViewer viewer, String label) {
		super(viewer, label);
	}
	public FindUpdatesAction(CheckboxTreeViewer viewer) {
		this(viewer,Messages.PackageSelectionBlock_CheckForUpdates); 
	}
	
	/**
	 * The viewer given to the constructor is always a CheckboxTreeViewer, so this cast holds.
	 */
	protected CheckboxTreeViewer getCTV() {
		return (CheckboxTreeViewer) getViewer();
	}
	 
	/**
	 * Relies on the viewer input being the ProductModel; a different input would make this cast
	 * throw.
	 */
	protected ProductModel getPM() {
		return (ProductModel) getViewer().getInput();
	}

	/**
	 * Only ProductVersion objects contribute; products and any other checked objects are skipped,
	 * so the result is empty when no version is checked.
	 */
	public IOffering[] getSelectedOfferings()
	{
		SelectionProperties sp = new SelectionProperties(getCTV().getCheckedElements());
		List<Object> objs = sp.getObjects();
		List<IOffering> offerings = new ArrayList<IOffering>();
		
		for (Iterator<Object> iter = objs.iterator(); iter.hasNext();) {
			Object element = iter.next();
		
			if (element instanceof ProductVersion) {
				ProductVersion pv = (ProductVersion)element;				
				offerings.add(pv.getOffering());
			}
		}
		
		return offerings.toArray(new IOffering[offerings.size()]);
	}
	 
	public void run() {
		// Captured before loading so that both the listener and the direct path work on the same
		// offering list.
		final IOffering[] offerings = getSelectedOfferings();
		
		// The repository count is the only signal used below to decide whether a model change will
		// follow the load.
		int beforeLoadingSR = RepositoryGroup.getDefault().size();
		final IProductModelChangeListener pmListener = new IProductModelChangeListener() {
			public void productModelChanged() {
				selectUpdatedOfferings(offerings);
				
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Removal is posted with asyncExec, so it runs after this notification
						// callback has returned rather than during it.
						getPM().removeProductModelChangeListener(getListener());
					}
				});
			}

			// Inside the nested Runnable, this would mean the Runnable, so this accessor hands
			// back the listener itself for removal.
			public IProductModelChangeListener getListener() {
				return this;
			}
			
		};

		// Registered before loading so that a model change fired during or right after the load is
		// not missed.
		getPM().addProductModelChangeListener(pmListener);
		
		try {
			// Not forked and not cancellable, so the call blocks until loadServiceRepositories
			// returns.
			ROSAuthorUI.getActiveWorkbenchWindow().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					ServiceRepositoryUtils.loadServiceRepositories(RepositoryGroup.getDefault(), offerings, 
							monitor);
				}
			});
		} catch (Exception ex) {
			// A failed load is only logged; control still reaches the count comparison, which
			// usually takes the direct path.
			ROSAuthorUI.logException(ex);
		}
			
		int afterLoadingSR = RepositoryGroup.getDefault().size();
		
		// Example: 3 repositories before and 3 after means no model change is expected, so select
		// now. 3 before and 4 after leaves the work to the listener.
		if (beforeLoadingSR == afterLoadingSR) {
			selectUpdatedOfferings(offerings);
			getPM().removeProductModelChangeListener(pmListener);
		}
	}

	/**
 	 * Check the latest version of each of the specified offerings
	 */
	private void selectUpdatedOfferings(IOffering[] offerings) {
		
		// For each offering, finds its product and keeps the version with the highest
		// getVersion(); a tie keeps the earlier entry. Example: versions 1.0, 2.1, 1.5 start at
		// 1.0, switch to 2.1, then stay there because 1.5 is not greater.
		final CheckboxTreeViewer ctv = getCTV();
		ProductModel productModel = getPM();
		
		ProductVersion[] latestVersions = new ProductVersion[offerings.length];
		
		for (int i = 0; i < offerings.length; i++) {
			Product product = productModel.findProduct(offerings[i].getIdentity());
			ProductVersion [] versions = product.getProductVersions();
			
			latestVersions[i] = versions[0]; 

			for (int j = 0; j < versions.length; j++) {
				if (versions[j].getVersion().compareTo(latestVersions[i].getVersion()) > 0) {
					latestVersions[i] = versions[j]; 
				}
			}
		}
		
		// Versions are mapped to the content provider's tree nodes, because the checkbox viewer
		// tracks nodes, not model objects.
		final ProductContentProvider cp = (ProductContentProvider)ctv.getContentProvider();
		
		final Object[] toCheck = new Object[latestVersions.length];
		for (int i = 0; i < latestVersions.length; i++) {
			toCheck[i] = cp.getNode(latestVersions[i]);
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
		   	    // setCheckedElements replaces the whole checked set, so previously checked entries
		   	    // that are not in toCheck become unchecked.
		   	    ctv.setCheckedElements(toCheck);
						
			    for (int k =  0; k < toCheck.length; k++) {
				    ctv.reveal(toCheck[k]);
				}
			    // Only the first node is selected; revealing all of them expands the tree so that
			    // each checked node is visible.
			    if (toCheck.length > 0) {
				    ctv.setSelection(new StructuredSelection(toCheck[0]));
			    }
			}
		});
		
		
	}
	
	
	/**
	 * Enabled as soon as any selected object is a ProductVersion, and disabled when there is none,
	 * including for an empty selection.
	 */
	public void setEnabled(SelectionProperties sp) {
		List<Object> objs = sp.getObjects();
		
		for (Iterator<Object> iter = objs.iterator(); iter.hasNext();) {
			Object element = iter.next();
		
			if (element instanceof ProductVersion) {
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);
	}

}
