/*
 * Wizard page base for choosing products from the shared product model in a checkbox tree, with a
 * read-only details pane beside it. createControl lays out a vertical sash: one part scrolls an
 * inner sash holding the tree section, and the other holds the details part. Check and selection
 * events gather the checked elements and pass them to the optional ProductSelectionListener, whose
 * answer becomes isValidSelection and so decides whether Next is enabled. The model becomes the
 * input on first focus, and the page starts listening for model changes at that point; disposing
 * the sash stops the listening.
 */
package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.parts.PackageSelectionBlock;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductOfferingFilter;
import com.ibm.cic.common.ui.internal.productModel.ProductReadonlyDetailsPages;
import com.ibm.cic.common.ui.internal.productModel.ProductSelectionListener;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class BaseProductSelectionPage extends AbstractCicWizardPage implements IProductModelChangeListener, ICheckStateListener {

	private boolean isMultiSelect = false;
	/**
	 * This stays false until a listener approves a selection, so with no listener the page never
	 * flips to the next one.
	 */
	private boolean isValidSelection = false;

	private ProductModel productModel = ROSAuthorUI.getDefault().getProductModel();
	private ProductSelectionListener listener;
	private CheckboxTreeViewer productStoreViewer;

	private DetailsPart detailPagesPart;
	private IAction addRepositoryAction;
	private IAction refreshViewerAction;
	/**
	 * This opaque value is handed to the ProductOfferingFilter added to the tree.
	 */
	private int productOfferingFilter;

	private String productSectionText;

	public BaseProductSelectionPage(String progressHint, //
			String description,  //
			String productSectionText, //
			boolean isMultiSelect, //
			int productOfferingFilter, //
			FormToolkit toolkit, //
			ProductSelectionListener selectionListener) {

		super(progressHint, toolkit, description);
		this.productOfferingFilter = productOfferingFilter;
		this.listener = selectionListener;
		this.productSectionText = productSectionText;
		this.isMultiSelect = isMultiSelect;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(final Composite parent) {
		final Color sashColor = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);

		//top sash: product viewer and details
		final SashForm top = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		setControl(top);
		toolkit.adapt(top);
		top.setBackground(sashColor);

		//left sash: product viewer
		ScrolledComposite leftSC = createResizableScrolledComposite(top);

		final SashForm left = createSashForm(leftSC);
		leftSC.setContent(left);
		toolkit.adapt(left);
		left.setBackground(sashColor);

		createProductStoreSection(left);

		createDetailsSection(top);
		// The tree area gets 55% and the details 45%. The inner sash has one child, so that child
		// takes all of its space.
		top.setWeights(new int[] {55, 45});
		left.setWeights(new int[] {100});

		//remove the product model listener when the page is disposed
		top.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Without this, the product model would keep a reference to the disposed page and
				// keep calling productModelChanged on it.
				productModel.removeProductModelChangeListener(BaseProductSelectionPage.this);
			}
		});
	}

	private Section createProductStoreSection(Composite parent) {
		Section section = createLaidOutSection(parent, productSectionText);
		int style = 0;
		// SWT.MULTI lets more than one row be selected; otherwise the style stays 0.
		if(isMultiSelect)
			style |= SWT.MULTI;
		PackageSelectionBlock block= new PackageSelectionBlock(section, style, toolkit, false, false);
		productStoreViewer= block.getProductStoreViewer();
		section.setClient(block);
		toolkit.adapt(block);
		productStoreViewer.addCheckStateListener(this);
		productStoreViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Validity is computed from the checked items, not from the highlighted selection;
				// the highlight only drives the details pane.
				SelectionProperties sp = new SelectionProperties(productStoreViewer.getCheckedElements());
				if(listener != null)
					isValidSelection = listener.selectionChanged(sp);
				// Null is passed as the source part, so only the highlighted selection decides
				// which details page is shown.
				detailPagesPart.selectionChanged(null, event.getSelection());
				getContainer().updateButtons();
			}
		});
		productStoreViewer.addFilter(new ProductOfferingFilter(productOfferingFilter));
		return section;
	}

	protected void fillRightClickMenu(IMenuManager manager) {
		// The repository and refresh actions form one group placed ahead of the standard additions
		// separator.
		addActionGroup(manager, new IAction[] {addRepositoryAction, refreshViewerAction});
		manager.add(new Separator("additions"));	//$NON-NLS-1$
	}

	private void createDetailsSection(Composite parent) {
		// The managed form gets no scrolled form of its own and only hosts the details part inside
		// the given parent.
		ManagedForm mf = new ManagedForm(toolkit, null);
		detailPagesPart = new DetailsPart(mf, parent, SWT.NONE);
		ProductReadonlyDetailsPages pageProvider = new ProductReadonlyDetailsPages(); 
		detailPagesPart.setPageProvider(pageProvider);
	}

	protected void setFocus() {
		// Input is set only on the first focus, so the page registers with the model once no
		// matter how often it is shown.
		if(productStoreViewer.getInput() == null) {
			productStoreViewer.setInput(productModel);
			productModel.addProductModelChangeListener(this);
		}
		productStoreViewer.getControl().setFocus();
	}

	public boolean canFlipToNextPage() {
		return isValidSelection;
	}

	public void productModelChanged() {
		// syncExec moves the refresh onto the UI thread, and the disposed check skips it when a
		// change arrives after the tree is gone.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				if(!productStoreViewer.getControl().isDisposed())
					productStoreViewer.refresh();
			}
		});
	}

	public void checkStateChanged(CheckStateChangedEvent event) {
		// This is the same validation as the selection path, so checking or unchecking an item
		// updates Next even when the highlight does not move.
		SelectionProperties sp = new SelectionProperties(productStoreViewer.getCheckedElements());
		if(listener != null)
			isValidSelection = listener.selectionChanged(sp);
		getContainer().updateButtons();
	}
}
