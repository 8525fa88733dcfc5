/*
 * A wizard page where the user defines a new offering built from existing ones. The left half
 * holds text fields for name, display version, vendor, description, id and version, plus a
 * destination repository picker; the right half holds a checkable product tree and a read-only
 * details part. Each edit is pushed straight into the shared MergeOfferingsJob, and a setter's
 * returned message becomes the page error stored under a matching ErrorId. The product model
 * becomes the tree input, and the page registers as its listener, on first focus; the listener is
 * removed when the control is disposed. canFlipToNextPage reads the job and the error state, and
 * validatePage checks the destination repository under a progress monitor.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ActionButton;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.common.ui.internal.productModel.Product;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductLabelProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductOfferingFilter;
import com.ibm.cic.common.ui.internal.productModel.ProductReadonlyDetailsPages;
import com.ibm.cic.common.ui.internal.productModel.ProductSorter;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.actions.AddRepositoryAction;
import com.ibm.cic.ros.ui.internal.actions.CopyInfoFromOldToNewOfferingAction;
import com.ibm.cic.ros.ui.internal.actions.RefreshProductModelAction;
import com.ibm.cic.ros.ui.internal.parts.SelectDestinationRepositoryBlock;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Implements IProductModelChangeListener so that a model change refreshes the tree and reapplies
 * the historic target repository.
 */
public class Page1DefineOffering extends AbstractCicWizardPage implements
		IROSAuthorUIConstants, IProductModelChangeListener {
	// This page is used for different ops, so we give it a protected ctor
	// that allows for invocation with a different id
	private ProductModel productModel;
	/**
	 * The job that collects every value entered on this page; this page and subclasses write to it
	 * and read it back.
	 */
	protected MergeOfferingsJob moj;
	private Page1InfoPart infoBlock;
	protected Page1IdentityPart idBlock;
	protected SelectDestinationRepositoryBlock destinationBlock;
	private DetailsPart detailPagesPart;
	private ScrolledComposite viewerSection;
	/**
	 * A container-checked tree, so a product node's check state follows its version nodes; the
	 * checked elements become the job's offerings.
	 */
	private ContainerCheckedTreeViewer productViewer;
	/**
	 * Starts selected, and its state is read when the content provider is built, so the tree first
	 * shows only the latest versions.
	 */
	private Button chkLatestOnly;
	private IAction addRepositoryAction;
	private ViewerAction copyInfoAction;
	private IAction refreshViewAction;

	/**
	 * Each ErrorId is a distinct key for setErrorState, so clearing one key leaves the others
	 * untouched; E_BAD_PKG is shared by the id and version fields.
	 */
	private static final ErrorId E_BAD_NAME = new ErrorId();
	private static final ErrorId E_BAD_DISPLAY_VERSION = new ErrorId();
	private static final ErrorId E_BAD_PKG = new ErrorId();
	private static final ErrorId E_NONUNIQUE_ID_VER = new ErrorId();
	private static final ErrorId E_PROD_SAME_ID = new ErrorId();
	private static final ErrorId E_BAD_REPOSITORY = new ErrorId();
	private static final ErrorId E_BAD_INPUT = new ErrorId();

	/**
	 * Uses the progress hint message as the page id.
	 */
	public Page1DefineOffering(FormToolkit toolkit, MergeOfferingsJob moj) {
		this(Messages.Page1DefineOffering_progressHint, toolkit,
				Messages.Page1DefineOffering_descriptionText, moj);
	}

	/**
	 * Protected so other operations can reuse the page with their own id and description; the
	 * inherited history is handed to the job right after super() sets up the page.
	 */
	protected Page1DefineOffering(String id, FormToolkit toolkit,
			String description, MergeOfferingsJob moj) {
		super(id, toolkit, description);
		this.moj = moj;
		this.moj.setHistory(history);
		// The product model is taken from the plugin, but this page does not listen to it until
		// setFocus sets it as the viewer input.
		this.productModel = ROSAuthorUI.getDefault().getProductModel();

	}

	/**
	 * Order matters: all sections must exist before configureViewers, which wires listeners to
	 * destinationBlock, productViewer, chkLatestOnly and the info and id blocks.
	 */
	@Override
	public void createControl(Composite parent) {
		Color sashColor = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		SashForm top = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		setControl(top);
		toolkit.adapt(top);
		top.setBackground(sashColor);
		top.setLayoutData(createFillData());

		SashForm left = new SashForm(top, SWT.VERTICAL | SWT.SMOOTH);
		createLeftHalf(left);

		SashForm right = new SashForm(top, SWT.VERTICAL | SWT.SMOOTH);
		toolkit.adapt(right);
		right.setBackground(sashColor);
		right.setLayoutData(createFillData());
		createProductsSection(right);
		createDetailsSection(right);

		// Each weight array needs one entry per sash child: two halves here, three sections on the
		// left, and the products section plus the details part on the right.
		top.setWeights(new int[] { 45, 55 }); // left half, right half
		left.setWeights(new int[] { 45, 30, 25 }); // pirate info, id info,
													// destination
		right.setWeights(new int[] { 50, 50 }); // filter and products, details

		configureViewers();
		// Removes the model listener that setFocus added, so the model does not call back into a
		// disposed page.
		top.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				productModel
						.removeProductModelChangeListener(Page1DefineOffering.this);
			}
		});
	}

	private Composite createLeftHalf(Composite parent) {
		// PIRATE -- Name, Display Version, Vendor, & Description info
		ScrolledComposite infoClient = createCushionedSection(parent,
				Messages.Page1DefineOffering_newInstPkgSectionTitle);
		// Each section's minimum size is its content's preferred size, so a sash dragged smaller
		// makes the section scroll instead of clipping its fields.
		infoBlock = new Page1InfoPart(infoClient, toolkit, getItalicFont(parent));
		infoClient.setContent(infoBlock);
		// resize the scrolling area so we can get the size next time
		Point infoBlockSize = infoBlock.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true);
		infoClient.setMinSize(infoBlockSize);

		// Package Identity -- Id, Version info
		ScrolledComposite idClient = createCushionedSection(parent,
				Messages.Page1DefineOffering_PackageId);
		idBlock = new Page1IdentityPart(idClient, toolkit, getItalicFont(parent));
		idClient.setContent(idBlock);
		// resize the scrolling area so we can get the size next time
		Point idBlockSize = idBlock.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		idClient.setMinSize(idBlockSize);

		// target repository -- destination info
		ScrolledComposite destinationClient = createCushionedSection(parent,
				Messages.Page1DefineOffering_destLabel);
		destinationBlock = new SelectDestinationRepositoryBlock(toolkit,
				destinationClient, false);
		destinationClient.setContent(destinationBlock);
		// resize the scrolling area so we can get the size next time
		Point destBlockSize = destinationBlock.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true);
		destinationClient.setMinSize(destBlockSize);

		 // Name and display version edits go into the job, and the message each setter returns is
		 // recorded as that field's error; vendor and description are stored without validation.
		 infoBlock.getDisplayNameText().addModifyListener(
		 new ModifyListener() {
		 @Override
		 public void modifyText(ModifyEvent e) {
		 setErrorState(E_BAD_NAME,
		 moj.setName(((Text) e.widget).getText()));
		 }
		 });
		 infoBlock.getDisplayVersionText().addModifyListener(
		 new ModifyListener() {
		 @Override
		 public void modifyText(ModifyEvent e) {
		 setErrorState(
		 E_BAD_DISPLAY_VERSION,
		 moj.setDisplayVersion(((Text) e.widget).getText()));
		 }
		 });
		 infoBlock.getVendorText().addModifyListener(new ModifyListener()
		 {
		 @Override
		 public void modifyText(ModifyEvent e) {
		 moj.setVendor(((Text) e.widget).getText());
		 }
		 });

		 infoBlock.getDescriptionText().addModifyListener(new
		 ModifyListener() {
		 @Override
		 public void modifyText(ModifyEvent e) {
		 moj.setDescription(((Text) e.widget).getText());
		 }
		 });

		// The id and version fields both report under E_BAD_PKG, so whichever was edited last
		// decides that error.
		idBlock.getIdentityText().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setErrorState(E_BAD_PKG, moj.setId(((Text) e.widget).getText()));
			}
		});

		idBlock.getVersionText().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setErrorState(E_BAD_PKG,
						moj.setVersion(((Text) e.widget).getText()));
			}
		});
		return infoClient;
	}

	/**
	 * Details are read-only pages, chosen by the provider for whatever the product tree selects.
	 */
	private void createDetailsSection(Composite parent) {
		ManagedForm mf = new ManagedForm(toolkit, null);
		detailPagesPart = new DetailsPart(mf, parent, SWT.NONE);
		ProductReadonlyDetailsPages pageProvider = new ProductReadonlyDetailsPages();
		detailPagesPart.setPageProvider(pageProvider);
	}

	private void createProductsSection(Composite parent) {
		viewerSection = createCushionedSection(parent,
				Messages.Page1DefineOffering_productsSectionTitle);
		Composite content = toolkit.createComposite(viewerSection);
		content.setLayout(createGridLayout(1, 0, 0, 0, 0, 0, 0));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewerSection.setContent(content);

		productViewer = new ContainerCheckedTreeViewer(content, SWT.BORDER);
		Tree tree = productViewer.getTree();
		tree.setLayoutData(createFillData());
		toolkit.adapt(tree);
		productViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Forwards each tree selection to the details part, which shows the
						// matching page.
						detailPagesPart.selectionChanged(null,
								event.getSelection());
					}
				});
		// we want to override the default behavior of toggling
		// open node when a tree item is double clicked. No
		// action for leaf node (version node)
		productViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				SelectionProperties sp = new SelectionProperties(
						productViewer.getSelection());
				// With zero or several nodes selected there is nothing to open.
				if (!sp.isSingle()) {
					return;
				}
				ITreeNode node = sp.getSingleNode();
				// Expands a collapsed node by one level and leaves an expanded node open, so a
				// double click never collapses it; a version leaf has no children to show.
				if (!(productViewer.getExpandedState(node))) {
					productViewer.expandToLevel(node, 1);
				}
			}
		});

		chkLatestOnly = toolkit.createButton(content,
				Messages.Page1DefineOffering_ShowLatestOnly, SWT.CHECK);
		chkLatestOnly
				.setLayoutData(createHorizontalFillData(SWT.CENTER));
		chkLatestOnly.setSelection(true);
		chkLatestOnly.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switches the content provider between latest-only and all versions; refresh then
				// rebuilds the tree from the model.
				getCP().setShowLatestOnlyView(chkLatestOnly.getSelection());
				productViewer.refresh();
			}
		});

		addRightClickMenu(tree);
	}

	/**
	 * Copy-info forms one group, add-repository and refresh another, and the "additions" separator
	 * is where further menu contributions can be placed.
	 */
	protected void fillRightClickMenu(IMenuManager manager) {
		addActionGroup(manager, new IAction[] { copyInfoAction });
		addActionGroup(manager, new IAction[] { addRepositoryAction, refreshViewAction });
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Actions must exist before fillToolBar wraps them in buttons, and the content provider is
	 * built with the checkbox's current state.
	 */
	private void configureViewers() {
		createActions();
		fillToolBar();

		destinationBlock.setInput(RepositoryGroup.getDefault());
		// Typed text becomes the target location; the repository error from an earlier
		// validatePage is cleared, and updateButtons re-runs canFlipToNextPage.
		destinationBlock.getViewer().getCombo()
				.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						moj.setTargetLocation(destinationBlock.getViewer()
								.getCombo().getText().trim());
						setErrorState(E_BAD_REPOSITORY, null);
						getContainer().updateButtons();
					}
				});
		destinationBlock.getViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection sel = (IStructuredSelection) event
								.getSelection();
						// With an empty selection, getFirstElement gives null and the job's target
						// repository is cleared to null.
						IRepository rep = (IRepository) sel.getFirstElement();
						moj.setTargetRepository(rep);
						setErrorState(E_BAD_REPOSITORY, null);
						getContainer().updateButtons();
					}
				});

		productViewer.setContentProvider(new ProductContentProvider(true,
				chkLatestOnly.getSelection(), false));
		productViewer.setLabelProvider(new ProductLabelProvider(ROSAuthorUI
				.getDefault().getLabelProvider(), productViewer.getControl()));
		productViewer.setSorter(new ProductSorter());
		productViewer.addFilter(new ProductOfferingFilter(27));
		// Each check change passes every checked node to the job, and the returned message becomes
		// the E_PROD_SAME_ID error.
		productViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				SelectionProperties sp = new SelectionProperties(
						productViewer.getCheckedElements());

				setErrorState(E_PROD_SAME_ID, moj.setOfferings(sp));
			}
		});

		productViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				SelectionProperties sp = new SelectionProperties(
						event.getSelection());
				// The copy action decides its own enablement from the current tree selection.
				copyInfoAction.setEnabled(sp);
			}
		});
	}

	protected void createActions() {
		addRepositoryAction = new AddRepositoryAction(productViewer);
		refreshViewAction = new RefreshProductModelAction(productViewer);
		// The copy action gets the three input blocks so it can write an existing offering's
		// values into them.
		copyInfoAction = new CopyInfoFromOldToNewOfferingAction(productViewer,
				infoBlock, idBlock, destinationBlock);
	}

	protected void fillToolBar() {
		// The toolbar is read from the section's data under the "TOOLBAR" key and gets one push
		// button per action.
		ToolBar toolBar = (ToolBar) viewerSection.getData("TOOLBAR"); //$NON-NLS-1$
		new ActionButton(toolBar, addRepositoryAction, SWT.PUSH);
		new ActionButton(toolBar, copyInfoAction, SWT.PUSH);
		new ActionButton(toolBar, refreshViewAction, SWT.PUSH);
	}

	/**
	 * Sets the product model as viewer input on first use, fills the fields
	 * from the job and puts the focus on the name text.
	 */
	@Override
	protected void setFocus() {
		// A null input means this is the first focus, so the listener is registered only once and
		// the model is attached only once.
		if (productViewer.getInput() == null) {
			productModel.addProductModelChangeListener(this);
			productViewer.setInput(productModel);
		}
		initializeFields();
		infoBlock.getDisplayNameText().setFocus();
	}

	@Override
	protected void initializeFields() {
		// setText in updateInfoAndIdBlocks fires the modify listeners, which write the same values
		// back into the job and reset their errors; the flag marks those events as part of
		// initialization.
		this.setInitializingPage(true);

		updateInfoAndIdBlocks();

		this.setInitializingPage(false);
	}

	/**
	 * Fills the page from a job describing an offering being modified, checks its contributing
	 * products in the tree and warns if any of them are absent.
	 */
	public void setFieldValuesFromJob() {
		updateInfoAndIdBlocks();

		Object targetRepository = moj.getTargetRepository();
		if (targetRepository != null) {
			StructuredSelection ssel = new StructuredSelection(targetRepository);
			destinationBlock.getViewer().setSelection(ssel);
		}
		// Check the product list for the info we have
		List missing = new Vector(); // will be VersionedIds as found in old
										// Lineage
		List nodes = new Vector(); // will be product nodes found which exist
									// in RepositoryGroup
		// Make a list of VersionedIds, walking through the "lineage" if it's a
		// custom pkg.
		IOffering modOffering = moj.getModifyingOffering();
		OfferingProperty.VersionedId vids[];
		// A custom offering contributes its whole lineage of id/version pairs; any other offering
		// contributes only its own, e.g. one entry with its id and version.
		if (OfferingProperty.getType(modOffering) == OfferingProperty.Type.CUSTOM) {
			vids = OfferingProperty.getLineage(modOffering);
		} else {
			vids = new OfferingProperty.VersionedId[] { new OfferingProperty.VersionedId(
					modOffering.getVersion(), modOffering.getIdentity()) };
		}

		// Check whether the individual pkgs are found.
		// If so, add them to a list of nodes.
		// If not, add them to the list, for error display.
		for (int ix = 0; ix < vids.length; ix++) {
			// A null product gives a null version, which gives a null node, so an absent product,
			// version or tree node all end up in the missing list.
			Product product = productModel.findProduct(vids[ix].identity);
			ProductVersion productVersion = product == null ? null : product
					.findVersion(vids[ix].version);
			// An entry is missing when its product, that product's version or its tree node is not found.
			Object node = productVersion == null ? null : getProductVersionNode(product, productVersion);
			if (node == null) {
				missing.add(vids[ix]);
			} else {
				nodes.add(node);
			}
		}

		// Set the list of nodes to be checked.
		Object[] nodeArray = nodes.toArray();
		// Setting checked elements in code does not notify the check listener, so the job's
		// offerings are set explicitly on the next line.
		productViewer.setCheckedElements(nodeArray);
		setErrorState(E_PROD_SAME_ID, moj.setOfferings(new SelectionProperties(nodeArray)));

		// Ensure the moj has its target location info.
		moj.setTargetLocation(destinationBlock.getViewer().getCombo().getText()
				.trim());

		// One warning covers any number of missing entries; e.g. a lineage of three with one not
		// found checks two nodes and shows a single dialog.
		if (missing.size() > 0) {
			// Some contributing id/versions could not be found in the product model
			MessageDialog.openWarning(getShell(), Messages.Page1DefineOffering_CannotFindContributor, 
					Messages.Page1DefineOffering_CannotFindSomeContributor);
		}
	}

	/**
	 * Finds the product's tree node first, then its version node under it; null if either one is
	 * not in the tree.
	 */
	private Object getProductVersionNode(Product product,
			ProductVersion productVersion) {
		ITreeNode node = getCP().getNode(product);
		if (node == null) {
			return null;
		}
		return getCP().getNode(node, productVersion);
	}

	private void updateInfoAndIdBlocks() {
		setTextString(infoBlock.getDisplayNameText(), moj.getName());
		setTextString(infoBlock.getDisplayVersionText(), moj.getDisplayVersion());
		setTextString(infoBlock.getVendorText(), moj.getVendor());
		setTextString(infoBlock.getDescriptionText(), moj.getDescription());
		setTextString(idBlock.getIdentityText(), moj.getId());
		setTextString(idBlock.getVersionText(), moj.getVersionStr());
	}

	/**
	 * A null value becomes an empty string, and the whole text is selected so typing replaces it,
	 * e.g. "1.0" is selected from 0 to 3.
	 */
	private void setTextString(Text text, String string) {
		if (string == null) {
			string = ""; //$NON-NLS-1$
		}
		text.setText(string);
		text.setSelection(0, string.length());
	}

	/**
	 * Get the content provider, cast to a ProductContentProvider. 
	 */
	private ProductContentProvider getCP() {
		// Valid only after configureViewers has set a ProductContentProvider on the tree.
		return (ProductContentProvider) productViewer.getContentProvider();
	}

	/*
	 * In this implementation, we return true if the job object has valid info
	 * and the page has no errors.
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Both conditions are needed: the job must report complete info, and no field error may
		// remain.
		if (moj.isValidInfo() && !hasErrors()) {
			return true;
		}
		return false;
	}

	/**
	 * Here, we validate by checking the status of our job object's target
	 * repository in a progress runnable.
	 */
	@Override
	public void validatePage() throws ValidationFailed, InterruptedException {
		try {
			// A one-element array carries the result out of the anonymous runnable, which can only
			// capture final locals.
			final String resultArray[] = new String[1];
			AbstractCicWizardView container = (AbstractCicWizardView) getContainer();
			container.runInWorkbenchWindow( //
					true, true,
					new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) {
							monitor.beginTask(null, 1);

							try {
								monitor.subTask(Messages.Page1DefineOffering_verifyDestinationDirectoryTaskName);
								// A null status means the repository is usable; any message is
								// recorded below and makes validation fail.
								resultArray[0] = moj.getValidRepositoryStatus();
								monitor.worked(1);
							} finally {
								monitor.done();
							}
						}
					});
			setErrorState(E_BAD_REPOSITORY, resultArray[0]);
			if (resultArray[0] != null) {
				throw new ValidationFailed();
			}
		} catch (InvocationTargetException e) {
			// A failure inside the runnable is shown as a generic error and still fails
			// validation.
			setErrorState(E_NONUNIQUE_ID_VER, Messages.Page1DefineOffering_UnexpectedError);
			throw new ValidationFailed();
		} catch (InterruptedException e) {
			// On cancellation the error is cleared and the interruption is rethrown to the caller.
			setErrorState(E_NONUNIQUE_ID_VER, null);
			throw e;
		}
	}

	@Override
	public void productModelChanged() {
		// syncExec moves the update onto the UI thread, and the disposed check skips the refresh
		// once the page's tree is gone.
		getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (!productViewer.getControl().isDisposed()) {
					productViewer.refresh();
				}
				// select a previously used target repository, if there is one
				IRepository prevRepo = destinationBlock.selectHistoricRepository(history);
				if (prevRepo != null) {
					// Keeps the job in step with the repository the block reselected from history.
					moj.setTargetRepository(prevRepo); // update the moj from history
				}
			}
		});
	}
}
