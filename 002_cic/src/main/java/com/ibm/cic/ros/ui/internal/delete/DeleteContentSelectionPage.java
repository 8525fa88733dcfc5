/*
 * Lets the user pick one or more content versions to delete, and shows the details of a single
 * highlighted item underneath. The selection block reports to two listeners. Its structured
 * selection drives the details part. Its content selection is filtered to IContentVersion items,
 * which are stored in the shared model and decide whether the page is complete. The page registers
 * with AppController while its control exists. Each focus fires event 600 back to itself, which
 * opens the content model at most once, and event 101 then hands the opened model to the block.
 */
package com.ibm.cic.ros.ui.internal.delete;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.SelectionUtils;
import com.ibm.cic.author.ros.ui.parts.ContentDetailPageProvider;
import com.ibm.cic.author.ros.ui.parts.ContentSelectionBlock;
import com.ibm.cic.author.ros.ui.parts.IContentSelectionListener;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentModel;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IROSEventListener;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DeleteContentSelectionPage extends AbstractCicWizardPage implements
		IROSEventListener, ISelectionChangedListener, IContentSelectionListener {

	ContentSelectionBlock fSelectBlock;
	ContentDetailPageProvider fDetailProvider;
	DetailsPart fDetails;

	/**
	 * Receives the chosen versions; the wizard passes the same instance to its summary page and
	 * completion page.
	 */
	ContentSelectionBasedModel fSelectModel;
	/**
	 * Stays null until openModel runs, so a null value means the model has not been loaded for
	 * this page yet.
	 */
	IContentModel fModel;

	private final String fSection;

	public DeleteContentSelectionPage(FormToolkit toolkit,
			ContentSelectionBasedModel model) {
		this(Messages.DeleteContentSelectionPage_id, toolkit, Messages.DeleteContentSelectionPage_title,
				Messages.DeleteContentSelectionPage_desc, Messages.DeleteContentSelectionPage_section, model);
	}

	/** A selection page of another wizard, with its own texts. */
	protected DeleteContentSelectionPage(String id, FormToolkit toolkit, String title, String desc, String section,
			ContentSelectionBasedModel model) {
		super(id, toolkit, title, desc);
		fSection = section;
		fSelectModel = model;
	}

	/**
	 * Builds a vertical sash with the multi-select block on top and a details part below, split
	 * 60/40.
	 */
	public void createControl(Composite parent) {
		SashForm main = new SashForm(parent, SWT.VERTICAL);
		setControl(main);
		toolkit.adapt(main);

		Section packageSection = createLaidOutSection(main, fSection);
		packageSection.setLayout(new GridLayout(1, true));
		fSelectBlock = new ContentSelectionBlock(packageSection, SWT.NONE, true /* multi */);
		fSelectBlock.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL));

		fSelectBlock.addSelectionChangedListener(this);
		fSelectBlock.addContentSelectionListener(this);

		packageSection.setClient(fSelectBlock);

		// The DetailsPart needs a managed form to host its pages; no scrolled form is supplied
		// here.
		ManagedForm mf = new ManagedForm(toolkit, null);
		fDetails = new DetailsPart(mf, main, SWT.NONE);
		fDetailProvider = new ContentDetailPageProvider();
		fDetails.setPageProvider(fDetailProvider);

		main.setWeights(new int[]{60, 40});
		// The dispose listener below removes this registration, so AppController does not keep
		// sending events to a page whose widgets are gone.
		AppController.getInstance().addEventListener(this);

		main.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				AppController.getInstance().removeListener(DeleteContentSelectionPage.this);
			}});
		
		// The page stays incomplete until contentSelectionChanged finds at least one version.
		setPageComplete(false);

	}

	/**
	 * The null guard means repeated focus events do not refresh or reopen the model after the
	 * first time.
	 */
	private void openModel(){
		if(fModel == null){
			fModel = ROSAuthorUI.getDefault().refreshContentModel();
			AppController.getInstance().openContentModel(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		}
	}
	
	/**
	 * Firing an event instead of calling openModel directly routes the work through onEvent, where
	 * the data == this check makes only this page instance respond.
	 */
	protected void setFocus() {
		fSelectBlock.setFocus();
		// event 600: ask this page to open the content model
		AppController.getInstance().fireEvent(600, this);
	}

	public void onEvent(int id, Object data) {
		// event 101: a content model has been opened
		if (id == 101) {
			// Assumes the data sent with event 101 is an IContentModel; any other type would throw
			// ClassCastException.
			fSelectBlock.setModel((IContentModel) data);
			fSelectBlock.setClearCredentialsVisibility();
		}
		else if(id == 600 && data == this){
			openModel();
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection sel = event.getSelection();
		IStructuredSelection ss = (IStructuredSelection) sel;
		// Details appear only for exactly one element; zero or several selected elements clear the
		// details part.
		if (ss.size() == 1) {
			Object selObj = ss.getFirstElement();
			fDetails.setFormInput(selObj);
			fDetails.selectionChanged(null, ss);
		} else {
			fDetails.setFormInput(null);
		}
	}

	public void contentSelectionChanged(IStructuredSelection selected) {
		setMessage(null);
		// Elements of any other type are dropped, so a selection of two versions plus one
		// non-version element gives length 2.
		Object[] sel = SelectionUtils.getSelectionsByType(selected, IContentVersion.class);
		if(sel.length>0){
			setPageComplete(true);
			setErrorMessage(null);
			// getSelectionsByType returns Object[], so the items are copied into a typed array
			// before the model stores them.
			IContentVersion [] vers = new IContentVersion[sel.length];
			System.arraycopy(sel,0,vers,0,sel.length);
			fSelectModel.setSelectedContent(vers);
		}
		else{
			setPageComplete(false);
			setMessage(Messages.DeleteContentSelectionPage_errNoSelection, IMessageProvider.WARNING);
			// An empty selection is stored as null rather than as an empty array.
			fSelectModel.setSelectedContent(null);
		}
	}
}
