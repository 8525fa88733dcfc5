/*
 * Wizard page base that shows a tree of products from the shared product model, filtered by what a
 * subclass reports through getSelected. createControl builds a section holding the tree, then
 * configureViewers attaches the content, label and sorter providers and a filter seeded from
 * getSelected. Each setFocus re-seeds that filter, registers for model changes, sets the model as
 * input, expands every node and marks the page complete. Because the class is abstract, concrete
 * subclasses must supply getSelected and the model-change callback.
 */
package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductSorter;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractSummaryPage extends AbstractCicWizardPage implements IProductModelChangeListener {

	private TreeViewer productStoreViewer;
	private SelectedProductsFilter filter;
	private ProductContentProvider productContentProvider;
	private ProductModel productModel = ROSAuthorUI.getDefault().getProductModel();

	public AbstractSummaryPage(String id, FormToolkit toolkit, String title, String description) {
		super(id, toolkit, title, description);
	}

	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));
		
		createPackageSection(main);

		setControl(main);
		// This must follow createPackageSection, which creates the viewer that this configures.
		configureViewers();
	}

	protected Section createPackageSection(Composite parent) {
		Section packSection = createLaidOutSection(parent, Messages.AbstractSummaryPage_SelectedPackages); 
		productStoreViewer = new TreeViewer(packSection);
		packSection.setClient(productStoreViewer.getControl());
		return packSection;
	}

	protected void configureViewers() {
		PackageLabelProvider productLabelProvider = new PackageLabelProvider(ROSAuthorUI.getDefault().getLabelProvider(), productStoreViewer.getControl());
		ProductSorter productSorter = new ProductSorter();
		productContentProvider = new ProductContentProvider(false, false);
		productStoreViewer.setContentProvider(productContentProvider);
		productStoreViewer.setLabelProvider(productLabelProvider);
		productStoreViewer.setSorter(productSorter);
		filter = new SelectedProductsFilter(); 
		filter.setSelection(getSelected());
		productStoreViewer.addFilter(filter);
	}

	protected void setFocus() {
		productModel.addProductModelChangeListener(this);
		// The filter is re-seeded on every focus because getSelected may return different items on
		// each visit, and setInput then rebuilds the tree through it.
		filter.setSelection(getSelected());
		productStoreViewer.setInput(productModel);
		productStoreViewer.expandAll();
		// Completion is unconditional here, and updateButtons makes the wizard re-read it at once.
		setPageComplete(true);
		getContainer().updateButtons();
	}

	protected abstract IOfferingOrFix[] getSelected();
}
