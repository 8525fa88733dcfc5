/*
 * Hosts a forms-based master/details block inside a workbench view and forwards selection and save
 * handling to the master part. createPartControl builds a scrolled form wrapped in a managed form,
 * then constructs MasterDetails, which creates the block content and configures the master part.
 * The master part's tree viewer is handed to a ROEDetails page provider for the details side.
 * Every selection-provider and saveable-part method delegates to the master part or its viewer, so
 * all of them need createPartControl to have run first.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.ros.ui.internal.views.AbstractCicToolView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * This view displays components in a master/details block.
 */
public class AdvancedView extends AbstractCicToolView implements ISaveablePart2 {

	/**
	 * Null until createPartControl runs; the delegating methods below dereference it without a
	 * check.
	 */
	private MasterDetails masterDetails;

	public AdvancedView() {
		super();
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ScrolledForm form = getToolkit().createScrolledForm(parent);
		form.setText(Messages.AdvancedView_formTitle);
		// The managed form wraps the scrolled form so that the block can register its form parts
		// with it.
		IManagedForm mform = new ManagedForm(getToolkit(), form);
		masterDetails = new MasterDetails(mform);
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Focus goes to the master part, not the details side.
		masterDetails.getMasterPart().setFocus();
	}

	/**
	 * The master part occupies the left side of the view.
	 */
	private class MasterDetails extends MasterDetailsBlock {

		private MasterPart masterPart;

		/**
		 * @param mform
		 */
		MasterDetails(IManagedForm mform) {
			// createContent calls createMasterPart, which assigns masterPart, so configure can
			// only be called after it.
			createContent(mform);
			masterPart.configure();
		}

		public void createContent(IManagedForm managedForm) {
			super.createContent(managedForm);

			// customize sash color scheme
			Color sashColor = managedForm.getToolkit().getColors().getColor("org.eclipse.ui.forms.TITLE");//$NON-NLS-1$
			// sashForm is the block's inherited split pane; its background takes the toolkit's
			// title color.
			sashForm.setBackground(sashColor);

			// customize the layout
			sashForm.setOrientation(SWT.HORIZONTAL);
		}

		/**
		 * @see org.eclipse.ui.forms.MasterDetailsBlock#createMasterPart(org.eclipse.ui.forms.IManagedForm, org.eclipse.swt.widgets.Composite)
		 */
		protected void createMasterPart(IManagedForm managedForm, Composite parent) {
			// style bits for the master part
			masterPart = new MasterPart(parent, managedForm.getToolkit(), 384, AdvancedView.this);
			// Registering the part with the managed form lets the form drive its lifecycle.
			managedForm.addPart(masterPart);
		}

		/**
		 * @see org.eclipse.ui.forms.MasterDetailsBlock#registerPages(org.eclipse.ui.forms.DetailsPart)
		 */
		protected void registerPages(DetailsPart details) {

			// Uses the inherited detailsPart field rather than the parameter. The provider
			// receives the master part's viewer, which depends on createMasterPart having already
			// run.
			detailsPart.setPageProvider(new ROEDetails(masterPart.getViewer()));
		}

		/**
		 * @see org.eclipse.ui.forms.MasterDetailsBlock#createToolBarActions(org.eclipse.ui.forms.IManagedForm)
		 */
		protected void createToolBarActions(IManagedForm managedForm) {
			// no action;
		}

		public MasterPart getMasterPart() {
			return masterPart;
		}

	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Listeners are attached to the master tree viewer, so this view reports that viewer's
		// selection events as its own.
		masterDetails.getMasterPart().getViewer().addSelectionChangedListener(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		return masterDetails.getMasterPart().getViewer().getSelection();
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		masterDetails.getMasterPart().getViewer().removeSelectionChangedListener(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		masterDetails.getMasterPart().getViewer().setSelection(selection);

	}

	/**
	 * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
	 */
	public int promptToSaveOnClose() {
		// Close prompting and all the save queries below are answered by the master part.
		return masterDetails.getMasterPart().promptToSaveOnClose();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		masterDetails.getMasterPart().doSave(monitor);
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
		masterDetails.getMasterPart().doSaveAs();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		return masterDetails.getMasterPart().isDirty();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return masterDetails.getMasterPart().isSaveAsAllowed();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() {
		return masterDetails.getMasterPart().isSaveOnCloseNeeded();
	}
}
