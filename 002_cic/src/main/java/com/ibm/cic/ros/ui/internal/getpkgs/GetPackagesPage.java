/*
 * Wizard page for copying packages from the shared product model into a chosen destination
 * repository. The left side holds a checkbox tree of products with two view-filter checkboxes. The
 * right side holds quick-selection buttons, a destination chooser, a tree of the destination's
 * current content and a metadata-only option. The page is complete once a destination is selected
 * and at least one version or ProductFix is checked. performFinish then runs a
 * DeployablesExportOperation in a forked, cancellable progress run. The page listens to the
 * product model from setFocus until its top control is disposed, and it refreshes its viewers
 * whenever the model changes.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ActionButton;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductLabelProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductSorter;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.actions.AddRepositoryAction;
import com.ibm.cic.ros.ui.internal.actions.RefreshProductModelAction;
import com.ibm.cic.ros.ui.internal.parts.SelectDestinationRepositoryBlock;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class GetPackagesPage extends AbstractCicWizardPage implements IProductModelChangeListener {

	/**
	 * Margin values passed to createGridLayout for the view-options client.
	 */
	private final static int mw = 10;
	private final static int mb = 10;

	/**
	 * Shared plugin-wide model; it is both the input of the product tree and the source of change
	 * notifications.
	 */
	private ProductModel productModel = ROSAuthorUI.getDefault().getProductModel();
	private CheckboxTreeViewer productStoreViewer;
	private Section productStoreSection;
	/**
	 * Holds the quick-selection buttons; updateActionEnablement scans its children to enable or
	 * disable ViewerActions.
	 */
	private Composite buttons;

	private SelectDestinationRepositoryBlock destBlock;
	private TreeViewer trgViewer;
	private Button chkShowProductView;
	private Button chkShowLatestOnly;
	private Button chkOnlyMetadata;

	private IAction addRepositoryAction;
	private IAction refreshViewerAction;
	private IAction selectRecommendedAction;
	private IAction selectFixesForExistingAction;

	public GetPackagesPage(FormToolkit toolkit) {
		super (Messages.GetPackagesPage_CopyPackages, toolkit, Messages.GetPackagesPage_CopyPackages, Messages.GetPackagesPage_DownloadPackages);
	}

	public void createControl(Composite parent) {

		Color sashColor = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		SashForm top = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		// The horizontal sash becomes the page control, and its disposal ends the model
		// subscription registered in setFocus.
		setControl(top);
		toolkit.adapt(top);
		top.setBackground(sashColor);

		// Left
		ScrolledComposite leftSC = createResizableScrolledComposite(top);
		SashForm left = createSashForm(leftSC);
		leftSC.setContent(left);
		toolkit.adapt(left);
		left.setBackground(sashColor);
		productStoreSection = createProductStoreSection(left);
		Section viewOptions = createProductStoreOptionsSection(left);

		// Right
		ScrolledComposite rightSC = createResizableScrolledComposite(top);
		Composite rightContent = toolkit.createComposite(rightSC);
		rightContent.setLayoutData(createFillData());
		// Two columns let the buttons composite and the right sash sit side by side.
		rightContent.setLayout(createGridLayout(2, 0, 0, 0, 0, 0, 0));
		rightSC.setContent(rightContent);
		buttons = createButtonsSection(rightContent);

		SashForm right = createSashForm(rightContent);
		toolkit.adapt(right);
		right.setBackground(sashColor);
		Section trgSection = createTargetDirectorySection(right);
		Section currentSection = createTargetCurrentContentSection(right);
		Section trgOptions = createDownloadOptionsSection(right);


		// Minimum sizes are computed from the finished sections, so the scrolled composites scroll
		// instead of squeezing the content below that size.
		Point leftMinSize = calcMinSize(new Control[]{
				productStoreSection,
				viewOptions,
		});
		Point rightMinSize = calcMinSize(new Control[]{
				trgSection,
				currentSection,
				trgOptions,
		});

		leftSC.setMinSize(leftMinSize); 
		rightSC.setMinSize(rightMinSize); 

		// Each weights array must have one entry per sash child: two for the top, two on the left
		// (the tree and the options) and three on the right.
		top.setWeights(new int[] {50, 50});
		left.setWeights(new int[] {75, 25});
		right.setWeights(new int[] {20, 60, 20});


		// Must follow section creation. configureViewers reads the filter checkboxes and
		// destBlock, and createButtons needs both viewers and the buttons composite.
		configureViewers();
		createButtons();

		top.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				productModel.removeProductModelChangeListener(GetPackagesPage.this);
			}
		});
	}

	private Section createProductStoreSection(Composite parent) {
		Section section = createLaidOutSection(parent, Messages.GetPackagesPage_CheckPackages); 
		// The tree control itself becomes the section client, with no extra wrapping composite.
		productStoreViewer = new CheckboxTreeViewer(section, SWT.BORDER);
		Composite content = (Composite) productStoreViewer.getControl();
		content.setLayoutData(createFillData());
		section.setClient(content);
		toolkit.adapt(content);

		addRightClickMenu(content);

		return section;
	}

	private Section createProductStoreOptionsSection(Composite parent) {
		Section section = createLaidOutSection(parent, Messages.GetPackagesPage_PackagesViewFilter); 
		section.setLayoutData(createHorizontalFillData(SWT.TOP));
		Composite client = toolkit.createComposite(section);
		section.setClient(client);
		client.setLayout(createGridLayout(1, mw, 0, 0, 0, 0, mb));
		client.setLayoutData(createHorizontalFillData(SWT.DEFAULT));

		chkShowProductView = toolkit.createButton(client, Messages.GetPackagesPage_ShowPackageView, SWT.CHECK); 
		chkShowProductView.setLayoutData(createHorizontalFillData(SWT.LEFT));
		// Both filters start checked, and configureViewers builds the content provider from these
		// initial states. Toggling one updates the provider and refreshes the tree.
		chkShowProductView.setSelection(true);
		chkShowProductView.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getCP().setShowProductView(chkShowProductView.getSelection());
				productStoreViewer.refresh();
			}
		});

		chkShowLatestOnly = toolkit.createButton(client, Messages.GetPackagesPage_ShowLatest, SWT.CHECK); 
		chkShowLatestOnly.setLayoutData(createHorizontalFillData(SWT.LEFT));
		chkShowLatestOnly.setSelection(true);
		chkShowLatestOnly.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getCP().setShowLatestOnlyView(chkShowLatestOnly.getSelection());
				productStoreViewer.refresh();
			}
		});

		return section;
	}

	private Composite createButtonsSection(Composite parent) {

		Composite comp = toolkit.createComposite(parent);
		// Grabs vertical space but not horizontal space, so the button column stays narrow beside
		// the sash.
		comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		comp.setLayout(createGridLayout(1, 0, 0, 5, 0, 0, 0));

		return comp;


	}

	private Section createTargetDirectorySection(Composite parent) {
		Section section = createLaidOutSection(parent, Messages.GetPackagesPage_SelectDir); 
		section.setLayoutData(createHorizontalFillData(SWT.TOP));
		destBlock = new SelectDestinationRepositoryBlock(toolkit, section, true);
		section.setClient(destBlock);
		return section;
	}
	
	private Section createTargetCurrentContentSection(SashForm parent) {
		Section section = createLaidOutSection(parent, Messages.GetPackagesPage_CurrentContent); 
		trgViewer = new TreeViewer(section, SWT.BORDER);
		Composite client = trgViewer.getTree();
		client.setLayoutData(createFillData());
		section.setClient(client);
		toolkit.adapt(client);	

		return section;
	}

	private Section createDownloadOptionsSection(SashForm parent) {
		Section section = createLaidOutSection(parent, Messages.GetPackagesPage_DownloadScope); 
		section.setLayoutData(createHorizontalFillData(SWT.TOP));
		// Its state reaches CopyJob as noArtifacts when the page finishes.
		chkOnlyMetadata = toolkit.createButton(section, Messages.GetPackagesPage_MetadataOnly, SWT.CHECK); 
		chkOnlyMetadata.setLayoutData(createHorizontalFillData(SWT.LEFT));
		section.setClient(chkOnlyMetadata);
		
		return section;
	}

	private void configureViewers() {

		//Section toolbar
		fillToolBar();

		ProductLabelProvider productLabelProvider = 
			new ProductLabelProvider(ROSAuthorUI.getDefault().getLabelProvider(), 
					productStoreViewer.getControl());
		// One label provider and one sorter are shared by the product tree and the destination
		// content tree.
		ProductSorter productSorter = new ProductSorter();

		//Product store
		productStoreViewer.setContentProvider(
				new ProductContentProvider(chkShowProductView.getSelection(),
						chkShowLatestOnly.getSelection()));
		productStoreViewer.setLabelProvider(productLabelProvider);
		productStoreViewer.setSorter(productSorter);

		productStoreViewer.addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// A checking or selection change may change isPageComplete, so the wizard
						// buttons are re-evaluated.
						getContainer().updateButtons();
					}
				});

		//Destination 
		destBlock.getViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection sel = 
							(IStructuredSelection) event.getSelection(); 
						// The first selected repository becomes the input of the content tree; an
						// empty selection gives null.
						IRepository rep = (IRepository) sel.getFirstElement();
						trgViewer.setInput(rep);
						updateActionEnablement(
								new SelectionProperties(
										trgViewer.getSelection()));
					}
				});

		trgViewer.setContentProvider(new TargetContentProvider(productModel));
		trgViewer.setLabelProvider(productLabelProvider);
		trgViewer.setSorter(productSorter);
	}

	private void fillToolBar() {

		addRepositoryAction = new AddRepositoryAction(productStoreViewer); 
		refreshViewerAction = 
			new RefreshProductModelAction(productStoreViewer);

		// The section's text client is used as the toolbar that hosts the add-repository and
		// refresh buttons.
		ToolBar toolBar = (ToolBar) productStoreSection.getTextClient();

		new ActionButton(toolBar, addRepositoryAction, SWT.PUSH);
		new ActionButton(toolBar, refreshViewerAction, SWT.PUSH);

		productStoreSection.computeSize(-1, -1);
	}

	private void updateActionEnablement(SelectionProperties sp) {
		Control [] children = buttons.getChildren();

		// Only Button children carrying a ViewerAction are updated; labels, the separator and the
		// plain deselect-all Action are left alone.
		for (int ix = 0; ix < children.length; ix++) {
			if (children[ix] instanceof Button) {
				IAction action = ActionButton.getAction(children[ix]);
				if (action != null && action instanceof ViewerAction) {
					((ViewerAction)action).setEnabled(sp);
				}
			}
		}

		//Update the next/finish button
		getContainer().updateButtons();
	}

	private void createButtons() {
		selectRecommendedAction =
			new SelectRecommendedAction(productStoreViewer, trgViewer);
		selectFixesForExistingAction = 
			new SelectFixesForExistingAction(productStoreViewer, trgViewer);

		createCenterLabel(Messages.GetPackagesPage_Quick); 
		createCenterLabel(Messages.GetPackagesPage_selections); 
		
		Label sep = toolkit.createSeparator(buttons, SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		addActionPushButton(selectRecommendedAction);
		selectRecommendedAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {				
				// The action reports its outcome through a "result" property. Only the
				// Boolean.FALSE instance (an identity comparison) triggers the already-have-latest
				// message, and the wizard buttons are updated for any result.
				if (event.getProperty().equals("result")) { //$NON-NLS-1$
					if (event.getNewValue() == Boolean.FALSE) {
						
						MessageDialog.openInformation(getShell(), 
								Messages.GetPackagesPage_NothingSelected, 
								Messages.GetPackagesPage_AlreadyHaveLatest);
					}
					
					getContainer().updateButtons();
				}
			}
		});


		addActionPushButton(selectFixesForExistingAction);
		selectFixesForExistingAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("result")) { //$NON-NLS-1$
					// Success turns off the latest-only filter, both in the checkbox and in the
					// content provider. Any value other than the Boolean.TRUE instance, null
					// included, shows the already-have-all message instead.
					if (event.getNewValue() == Boolean.TRUE) {
						chkShowLatestOnly.setSelection(false);
						getCP().setShowLatestOnlyView(chkShowLatestOnly.getSelection());
						productStoreViewer.refresh();
					} else {
						MessageDialog.openInformation(getShell(), 
								Messages.GetPackagesPage_NothingSelected, 
								Messages.GetPackagesPage_AlreadyHaveAllFixes); 
					}

					getContainer().updateButtons();
				}
			}
		});

		// An empty label acts as a spacer above the deselect-all button.
		toolkit.createLabel(buttons, ""); //$NON-NLS-1$
		addActionPushButton(new Action(Messages.GetPackagesPage_DeselectAll) { 
			public void run() {
				// Unchecks every node and does not touch the destination selection.
				productStoreViewer.setAllChecked(false);
			} 
		});
	}
	
	private void addActionPushButton(IAction action) {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		ActionButton ab = new ActionButton(buttons, action, toolkit, SWT.PUSH);
		ab.getButton().setLayoutData(gd);		
	}

	private void createCenterLabel(String string) {
		Label lbl = toolkit.createLabel(buttons, string);
		lbl.setFont(getItalicFont(lbl));
		lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
	}

	protected void fillRightClickMenu(IMenuManager manager) {
		addActionGroup(manager, new IAction[] {
				selectRecommendedAction,
				selectFixesForExistingAction
		});

		addActionGroup(manager, new IAction[] {
				addRepositoryAction,
				refreshViewerAction
		});

		// The "additions" separator is the standard Eclipse marker where other plug-ins can
		// contribute menu items.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}


	protected void setFocus() {
		// Inputs and the listener are set here, not in createControl, so the viewers are filled
		// each time the page takes focus.
		productModel.addProductModelChangeListener(this);
		productStoreViewer.setInput(productModel);
		destBlock.setInput(RepositoryGroup.getDefault());

		productStoreViewer.getControl().setFocus();
	}

	private ProductContentProvider getCP() {
		return (ProductContentProvider) productStoreViewer.getContentProvider();
	}

	//Finish
	//=======================================================================

	public boolean isPageComplete() { 
		// Both a destination and at least one checked version or ProductFix are required; an empty
		// check set keeps Finish disabled.
		if (getTargetRepository() != null) {				
			if (getSourceComponents().length > 0) {
				return true;
			}
		}

		return false;
	}

	public boolean performFinish() {
		// The chosen destination is stored in the inherited history, which productModelChanged
		// uses to reselect it later.
		destBlock.rememberHistoricRepository(history);
		CopyJob job = new CopyJob(getSourceComponents(), 
				getTargetRepository(), 
				chkOnlyMetadata.getSelection());
		AbstractCicWizardView view = (AbstractCicWizardView) getContainer();
		view.setJobName(Messages.GetPackagesPage_CheckingComponents); 
		try {
			// Forked and cancellable. Failures are shown to the user; true is returned only when
			// the copy completes.
			view.run(true, true, job);
			return true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// The wrapped exception is preferred, and toString is the fallback when there is no
			// localized message. Cancelling ends in the empty InterruptedException handler, which
			// also returns false.
			Throwable cause = e.getTargetException() != null ? e.getTargetException() : e;
			String msg = cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString();
			MessageDialog.openError(getShell(), getTitle(), msg);
		} catch (InterruptedException e) { }
		return false;
	}

	private IContent[] getSourceComponents() {
		// Checked elements are tree nodes. Versions contribute their offering, and ProductFix
		// nodes contribute getFix(). Example: a checked product node with two checked versions
		// yields two components.
		Object [] componentNodes = productStoreViewer.getCheckedElements();
		List<IContent> components = new Vector<IContent>();

		for (int ix = 0; ix < componentNodes.length; ix++) {
			ITreeNode node = (ITreeNode)componentNodes[ix];
			Object productPart = node.getObject();
			
			if (productPart instanceof ProductVersion) {
				ProductVersion prodVer = (ProductVersion)productPart;
				components.add(prodVer.getOffering());
			} else if (productPart instanceof ProductFix) {
				ProductFix prodFix = (ProductFix)productPart;
				components.add(prodFix.getFix());
			} 
		}

		return components.toArray(new IContent[components.size()]);
	}	

	private IRepository getTargetRepository() {
		IStructuredSelection ssel = 
			(IStructuredSelection) destBlock.getViewer().getSelection();
		// Returns null when nothing is selected, which isPageComplete treats as incomplete.
		return (IRepository)ssel.getFirstElement();
	}
	

	private static class CopyJob 
	implements IRunnableWithProgress {

		private DeployablesExportOperation exportOp;

		CopyJob(
				IContent[] components,
				IRepository targetRepository,
				boolean noArtifacts) {

			// The target repository fills both destination slots; the second one is null when only
			// metadata is wanted.
			exportOp = new DeployablesExportOperation(
					true,
					components,
					targetRepository,
					noArtifacts ? null : targetRepository,
					RepositoryGroup.getDefault());

		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			exportOp.execute(monitor);
		}
	}
	
	//---------------------------------------------------------------------------
	public void productModelChanged() {
		// syncExec blocks the notifying thread until the UI work is done. Each control is checked
		// for disposal because a notification can arrive after the page's widgets are gone.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!destBlock.getViewer().getControl().isDisposed()) {
					destBlock.selectHistoricRepository(history);
				}
				
				if (!productStoreViewer.getControl().isDisposed()) {
					productStoreViewer.refresh();
				}

				if (!trgViewer.getControl().isDisposed()) {
					trgViewer.refresh();
				}
			}
		});
	}
}
