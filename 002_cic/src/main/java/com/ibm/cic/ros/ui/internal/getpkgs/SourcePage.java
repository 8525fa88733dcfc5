/*
 * Builds a wizard page where the user checks offerings and fixes in a tree over the shared product
 * model, while read-only details show for the highlighted node. A filter limits the repositories
 * in the tree to user-added sources. Every check change, selection change or model change reruns
 * validateCheckedComponents. That method asks the supplied listener to accept the checked set,
 * then checks that each checked update and fix has its base version in the model. setFocus
 * attaches the model as input and registers the page as a model listener; disposing the sash
 * unregisters it.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.parts.PackageSelectionBlock;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductReadonlyDetailsPages;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductSelectionListener;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.model.RepositoryExtInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.Version;

/**
 * Page to select one or more software packages from user-added source repositories
 */
public class SourcePage extends  AbstractCicWizardPage
                        implements IProductModelChangeListener, ISelectionChangedListener, ICheckStateListener 
{
	/**
	 * Taken from the plug-in singleton, so this model is shared with whatever else holds it.
	 */
	private ProductModel productModel = ROSAuthorUI.getDefault().getProductModel();
	private ProductSelectionListener listener;
	private PackageSelectionBlock packageSelectBlock;
	private DetailsPart detailPagesPart;

	// Local field. Is sync'd with productModel
	private SelectionProperties sp;
	
	/**
	 * Separate keys let setErrorState set or clear each kind of error on its own;
	 * validateCheckedComponents clears all three before rechecking.
	 */
	private static final ErrorId NoUpdateBase = new ErrorId();
	private static final ErrorId NoFixBase = new ErrorId();
	private static final ErrorId NoValidSelection = new ErrorId();

	/**
	 * The listener decides whether a checked set is acceptable; its selectionChanged result gates
	 * the rest of validation.
	 */
	public SourcePage(FormToolkit toolkit, ProductSelectionListener listener) 
	{
		super(Messages.SourcePage_Source, 
				toolkit, Messages.SourcePage_Source, Messages.SourcePage_PageToSelect);
		this.listener = listener;
	}
	
	/**
	 * The filter and this page's selection and check listeners are attached here, after
	 * packageSelectBlock exists, because getProductStoreViewer dereferences it.
	 */
	private Section createProductStoreSection(Composite parent) 
	{
		
		Section productStoreSection = createLaidOutSection(parent, Messages.SourcePage_Source);
		packageSelectBlock = new PackageSelectionBlock(productStoreSection, SWT.NONE, toolkit, true, true, true);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		packageSelectBlock.setLayoutData(gd);
		productStoreSection.setClient(packageSelectBlock);
		getProductStoreViewer().addFilter(new SourceRepositoryViewFilter());
		getProductStoreViewer().addSelectionChangedListener(this);
		getProductStoreViewer().addCheckStateListener(this);
		
		return productStoreSection;
	}
	
	
	/**
	 * Viewer selections reach these read-only pages through selectionChanged below.
	 */
	private void createDetailsSection(Composite parent) 
	{
		ManagedForm mf = new ManagedForm(toolkit, null);
		detailPagesPart = new DetailsPart(mf, parent, SWT.NONE);
		
		// Create pages
		ProductReadonlyDetailsPages pageProvider = new ProductReadonlyDetailsPages();
		detailPagesPart.setPageProvider(pageProvider);
		
	}

	/**
	 * The store section is created before the details section, so the sash weights apply 55 to the
	 * tree and 45 to the details. Validation runs here before any input is set, so it sees an
	 * empty checked set.
	 */
	public void createControl(Composite parent) 
	{
		SashForm main = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		setControl(main);	
		toolkit.adapt(main);
		createProductStoreSection(main);		
		createDetailsSection(main);
		
		// Product model & tree viewer pane should be larger than the detailsPart pane				
		main.setWeights(new int[] {55, 45});
		// Unregistering stops the shared model from notifying a page whose widgets are gone.
		main.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				productModel.removeProductModelChangeListener(SourcePage.this);
			}
		});
		
		validateCheckedComponents();
	}
			
	/**
	 * Input is set only while it is still null, so the model listener is added just once, on first
	 * focus.
	 */
	protected void setFocus() {
		if (getProductStoreViewer().getInput() == null) {
			getProductStoreViewer().setInput(productModel);
			productModel.addProductModelChangeListener(this);
		}
		getProductStoreViewer().getControl().setFocus();		
	}
	
	/**
	 * The page is reset to complete with no errors before checking, so an earlier failure does not
	 * linger; any check below can set it back to incomplete. When the listener rejects the
	 * selection, the base checks are skipped.
	 */
	private void validateCheckedComponents() 
	{		
		// reset errors
		setErrorState(NoValidSelection, null);		
		setErrorState(NoUpdateBase, null);
		setErrorState(NoFixBase, null);
		setPageComplete(true);
		
		// get checked elements
		sp = new SelectionProperties(getProductStoreViewer().getCheckedElements());		
		// sp is kept in a field so productModelChanged can restore the checks after a refresh.
		if (!listener.selectionChanged(sp)) {
			setErrorState(NoValidSelection, Messages.SourcePage_NoPackagesSelected);	
			setPageComplete(false);
			return;
		}
		
		// verify we have any needed base offerings and fixes
		validateSelectedUpdatesHaveBases(sp);
	}
	

	/**
	 * Each kind of error has one id, so when several items lack bases only the last message of
	 * that kind remains. For example, with two updates missing bases, the NoUpdateBase text names
	 * the second one. The page stays incomplete either way.
	 */
	private void validateSelectedUpdatesHaveBases(SelectionProperties selections) 
	{
		for (Iterator it = selections.getObjects().iterator(); it.hasNext();) 
		{
			// if we're looking at a ProductVersion...
			Object obj = it.next();
			if (obj instanceof ProductVersion) {
				
				ProductVersion pv = (ProductVersion)obj;
				IOffering offering = pv.getOffering();
				
				// ... that's an update ...
				if (UpdateOfferingUtils.isUpdate(offering))
				{					
					// ... check if the base exists
					IIdentity id = UpdateOfferingUtils.getBaseOfferingIdObject(offering);
					// The base identity and version come from the update's own metadata and are
					// looked up as an exact match in the model.
					Version ver = UpdateOfferingUtils.getBaseOfferingVersionObject(offering);
					
					ProductVersion base = productModel.findProductVersion(id, ver);
					if (base == null) 
					{
						setErrorState(NoUpdateBase,
								NLS.bind(Messages.SourcePage_BaseNotAvailable, 
								new Object[] {offering.getName(), offering.getVersion(), ver}));
						setPageComplete(false);
					} 				
				}
		   // ...if we're looking at a ProductFix...
			} else if (obj instanceof ProductFix) {
				
				ProductFix pf = (ProductFix)obj;
				IFix fix = pf.getFix();
				
				// ... find its base prodver...
				IIdentity baseOfferingId = fix.getOfferingId();
				Version baseOfferingVersion = fix.getOfferingVersion();
				// A fix needs a base that exists and is not a phantom, which is a stricter rule
				// than for updates, where existence alone is checked.
				ProductVersion base = productModel.findProductVersion(baseOfferingId, baseOfferingVersion);
				// ... and verify it exists and is available.
				if (base == null || 
						(base != null && isPhantom(base))) {
					
					// Arguments are the fix name, fix version, base id and base version, in that
					// order.
					setErrorState(NoFixBase,
							NLS.bind(Messages.SourcePage_BasePkgNotAvailable, 
									new Object[] {fix.getName(), fix.getVersion(), baseOfferingId.getId(), baseOfferingVersion}));
					setPageComplete(false);
				}					
			}
		}
	}
	
	// check if prodver is a phantom (lacks a repository or an offering/fix)
	private boolean isPhantom(ProductVersion pv) {
		// Each Class object is found by name once and cached in a static field; a
		// ClassNotFoundException is rethrown as NoClassDefFoundError.
		Class repoClass = repositoryClass;
		if (repoClass == null) {
			try {
				repoClass = Class.forName("com.ibm.cic.common.core.repository.IRepository"); //$NON-NLS-1$
				repositoryClass = repoClass;
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}		IRepository repo = (IRepository)pv.getAdapter(repoClass); 
		
		Class aClazz  = offeringOrFixClass;		
		if (aClazz == null) {
			try {
				aClazz = Class.forName("com.ibm.cic.common.core.model.IOfferingOrFix"); //$NON-NLS-1$
				offeringOrFixClass = aClazz;
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		IOfferingOrFix oof = (IOfferingOrFix)pv.getAdapter(aClazz);
		
		// The version counts as a phantom when either adapter is missing, and is real only when
		// both a repository and an offering or fix are present.
		if (repo == null || oof == null) {
			return true;
		} 
		return false;		
	}
	/**
	 * These caches are shared by all instances and stay null until the first isPhantom call.
	 */
	private static Class repositoryClass;
	private static Class offeringOrFixClass;
	
	private CheckboxTreeViewer getProductStoreViewer() {
		return packageSelectBlock.getProductStoreViewer();
	}
	
	/**
	 * syncExec blocks the notifying thread until the UI thread has run the refresh.
	 */
	public void productModelChanged() 
	{
		// Called by product model to notify us of modifications
		// Make sure we're on the SWT thread first

		getShell().getDisplay().syncExec(new Runnable() 
		{
			public void run() 
			{
				// The model can notify after the viewer's control is disposed, so the refresh is
				// skipped then.
				if (!getProductStoreViewer().getControl().isDisposed()) 
				{
					// Refreshing can lose the check marks, so the saved sp restores them. The
					// validation after that rebuilds sp from whatever is checked.
					getProductStoreViewer().refresh();
					
					// reset the checks after the tree is refreshed
					if (sp != null)
						getProductStoreViewer().setCheckedElements(sp.getSelection().toArray());					
					
					validateCheckedComponents();
				}
			}
		});
	}

	public void selectionChanged(SelectionChangedEvent event) 
	{
		// Only the details part uses the selection; a null part argument is passed.
		detailPagesPart.selectionChanged(null, event.getSelection());
		// Select All and Check for Updates set checks and then a selection: take the checks as they are now
		validateCheckedComponents();
	}

	public void checkStateChanged(CheckStateChangedEvent event) 
	{
		validateCheckedComponents();
	}
	
	/**
	 * Each element is cast to ITreeNode. Nodes that are not repositories always pass, so a visible
	 * repository shows all its children, while a rejected repository hides its whole subtree.
	 */
	private class SourceRepositoryViewFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			ITreeNode node = (ITreeNode) element;
			Object obj = node.getObject();
			
			// only show repositories the user added as sources
			if (obj instanceof ProductRepository) {
				ProductRepository repo = (ProductRepository) obj;
				return RepositoryExtInfo.getInstance().isUserAddedSourceRepo(repo.getRepository());
			}
			
			
			return true;
		}
	}

}
