/*
 * Supplies a details page that rebuilds a two-column grid of label rows each time the master
 * selection changes. The provider gives every object the same key, and each requested page is a
 * new ReadonlyPage. The form calls initialize before createContents, so the page has its toolkit
 * when the body is built. selectionChanged unwraps the tree node, disposes the previous rows and
 * adds rows through info and row for the kind of model object selected.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The read-only details of a node of the product model (for a DetailsPart): a repository's name and location; an
 * offering's or fix's name, id, version, vendor and description.
 */
public class ProductReadonlyDetailsPages implements IDetailsPageProvider {

	private static final String KEY = "product"; //$NON-NLS-1$

	/**
	 * Every object gets the same key, so one page kind serves all node types and the content is
	 * chosen in selectionChanged.
	 */
	public Object getPageKey(Object object) {
		return KEY;
	}

	public IDetailsPage getPage(Object key) {
		return new ReadonlyPage();
	}

	/**
	 * Holds the managed form from initialize and the body composite from createContents; row and
	 * selectionChanged use both, so neither may run before those calls.
	 */
	private static class ReadonlyPage implements IDetailsPage {

		private IManagedForm form;
		private Composite body;

		public void initialize(IManagedForm form) {
			this.form = form;
		}

		public void createContents(Composite parent) {
			parent.setLayout(new GridLayout(1, false));
			body = form.getToolkit().createComposite(parent);
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
			body.setLayout(new GridLayout(2, false));
		}

		/**
		 * A selection that is not structured, or an empty one, gives a null content, which matches
		 * no branch and leaves the body empty.
		 */
		public void selectionChanged(IFormPart part, ISelection selection) {
			Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection)
					.getFirstElement() : null;
			Object content = element instanceof ITreeNode ? ((ITreeNode) element).getObject() : element;
			// Disposing the previous labels first keeps the grid from growing with each selection.
			Control[] old = body.getChildren();
			for (int i = 0; i < old.length; i++) {
				old[i].dispose();
			}
			if (content instanceof ProductRepository) {
				ProductRepository repo = (ProductRepository) content;
				row(Messages.ProductDetails_Name, repo.getLabel());
				row(Messages.ProductDetails_Location, repo.getRepository().getLocationStr());
			} else if (content instanceof ProductFragment) {
				ProductFragment frag = (ProductFragment) content;
				info(frag.getInformation());
				row(Messages.ProductDetails_Id, frag.getIdentity().getId());
				row(Messages.ProductDetails_Location, frag.getProductRepository().getRepository().getLocationStr());
			} else if (content instanceof Product) {
				Product product = (Product) content;
				row(Messages.ProductDetails_Name, product.getLabel());
				row(Messages.ProductDetails_Id, product.getIdentity().getId());
			} else if (content instanceof ProductVersion) {
				IOffering offering = ((ProductVersion) content).getOffering();
				info(offering.getInformation());
				row(Messages.ProductDetails_Id, offering.getIdentity().getId());
				row(Messages.ProductDetails_Version, offering.getVersion().toString());
				// The location row appears only when the offering reports a repository.
				if (offering.getRepository() != null) {
					row(Messages.ProductDetails_Location, offering.getRepository().getLocationStr());
				}
			} else if (content instanceof ProductFix) {
				IFix fix = ((ProductFix) content).getFix();
				info(fix.getInformation());
				row(Messages.ProductDetails_Id, fix.getIdentity().getId());
				row(Messages.ProductDetails_Version, fix.getVersion().toString());
			}
			// Laying out the body and its parent sizes the new labels, which were added after the
			// last layout.
			body.layout(true);
			body.getParent().layout(true);
		}

		/**
		 * A null information object adds no name, vendor or description rows; the caller's id and
		 * version rows still follow.
		 */
		private void info(Information info) {
			if (info != null) {
				row(Messages.ProductDetails_Name, info.getName());
				row(Messages.ProductDetails_Vendor, info.getProvider());
				row(Messages.ProductDetails_Description, info.getDescription());
			}
		}

		/**
		 * Adds one label cell and one wrapping value cell, filling the two columns of the grid; a
		 * null value is shown blank.
		 */
		private void row(String label, String value) {
			FormToolkit toolkit = form.getToolkit();
			toolkit.createLabel(body, label);
			Label text = toolkit.createLabel(body, value != null ? value : "", SWT.WRAP); //$NON-NLS-1$
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		public void commit(boolean onSave) {
		}

		public void dispose() {
		}

		/**
		 * Nothing here is edited, so the page is never dirty and commit has nothing to write.
		 */
		public boolean isDirty() {
			return false;
		}

		public boolean isStale() {
			return false;
		}

		public void refresh() {
		}

		public void setFocus() {
			body.setFocus();
		}

		public boolean setFormInput(Object input) {
			return false;
		}
	}
}
