/*
 * Shows a dialog that lists licensed offerings and their sub-entries in a tree, and lets the user
 * apply a license, uninstall, or refresh license status. The constructor reads the license data
 * from RegScanner, and building the dialog area fills the tree, which sets needLicense; the button
 * bar is built afterwards, so the Done label can depend on that flag. Refreshing rereads the data,
 * rebuilds the tree, and updates the buttons. Apply and uninstall run either through the
 * InstallationManagerLauncher or through an ILicenseManager found in the extension registry,
 * depending on the install type. Closing the dialog can queue an exit or restart of the workbench.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.core.LicenseChecker;
import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.ui.launcher.InstallationManagerLauncher;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

public class ManageLicensesDialog extends TrayDialog implements IManageLicenseEventListener {

	private static final String PLUGIN_ID = "com.ibm.cic.licensing.common.ui"; //$NON-NLS-1$

	/**
	 * Height hint for the tree in dialog units, turned into pixels in createTree.
	 */
	private static final int TREE_HEIGHT = 150;

	private static final String APPLY_LICENSE_BTN_LABEL = Messages.ManageLicensesDialog_applyLicense;
	private static final int APPLY_LICENSE_BTN_ID = IDialogConstants.CLIENT_ID + 1;
	private static final String UNINSTALL_BTN_LABEL = Messages.ManageLicensesDialog_uninstall;
	private static final int UNINSTALL_BTN_ID = IDialogConstants.CLIENT_ID + 2;
	private static final String REFRESH_LICENSE_STATUS_BTN_LABEL = Messages.ManageLicensesDialog_refreshLicenseStatus;
	private static final int REFRESH_LICENSE_STATUS_BTN_ID = IDialogConstants.CLIENT_ID + 3;

	/**
	 * Shown only when shouldCreateOptionalDoneButton allows it; pressing it closes the dialog
	 * without queuing any exit or restart.
	 */
	private static final int OPTIONAL_DONE_BTN_ID = IDialogConstants.CLIENT_ID + 4;

	/**
	 * Zero is the same value as JFace's OK button id, so passing it to super.buttonPressed closes
	 * the dialog as if OK were pressed.
	 */
	private static final int DONE_BTN_ID = 0;

	private static final ImageDescriptor PACKAGE_OBJ = create("package_obj.gif"); //$NON-NLS-1$
	private static final ImageDescriptor FEATURE_OBJ = create("feature_obj.gif"); //$NON-NLS-1$

	/**
	 * Created lazily by getPackageImage and getFeatureImage, and disposed in close, because each
	 * Image holds a native resource.
	 */
	private Image packageImage = null;
	private Image featureImage = null;

	/**
	 * Top-level entries only; sub-entries come from each entry's getSubLicenseInfoData. Reloaded
	 * on every refresh.
	 */
	private LicenseInfoData[] licenseInfoRoots;

	private Tree tree;
	private FormText purchaseText;
	private Button doneButton;
	private Button applyLicenseButton;
	private Button uninstallButton;
	private Button refreshLicenseButton;
	private Button optionalDoneButton;

	/**
	 * Order must match the cell order built by createRow and the widths array in createTree.
	 */
	private String[] columnTitles = new String[] { Messages.Table_Title_Product, Messages.Table_Title_Version,
			Messages.Table_Title_LicType, Messages.Table_Title_LicStatus, Messages.Table_Title_Expiration };

	/**
	 * Recomputed by each populateTree: true when any entry in the tree, at any depth, still needs
	 * a license.
	 */
	private boolean needLicense;
	/**
	 * Copied from needLicense once, after the first fill of the tree, and never changed by later
	 * refreshes.
	 */
	private boolean neededLicenseInitially;

	public ManageLicensesDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

		// Loaded before any widget exists; createTree, setButtonEnablement and runUninstall all
		// read this array.
		licenseInfoRoots = RegScanner.getLicInfoData();
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case DONE_BTN_ID:
			// Exit takes priority over restart. For example, if a license was missing at first and
			// is still missing after a refresh, needLicense is true and the workbench is closed,
			// not restarted.
			if (needLicense) {
				// The user must now install a package in order to launch
				// the workbench.
				queueCloseWorkbench();
			} else if (neededLicenseInitially) {
				// The license previously needed has been refreshed, so the
				// product is restarted.
				queueRestartWorkbench();
			}
			super.buttonPressed(buttonId);
			break;
		case APPLY_LICENSE_BTN_ID:
			handleApplyLicense();
			break;
		case UNINSTALL_BTN_ID:
			handleUninstall();
			break;
		case REFRESH_LICENSE_STATUS_BTN_ID:
			handleRefreshLicense();
			break;
		case OPTIONAL_DONE_BTN_ID:
			// Skips the exit/restart checks in the DONE case and just closes the dialog.
			super.buttonPressed(DONE_BTN_ID);
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	protected void handleShellCloseEvent() {
		// Pass it on to the done button press handling
		buttonPressed(DONE_BTN_ID);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(Messages.ManageLicensesDialog_title);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, UIHelp.CONTEXT_ManageLicensesDialog);
	}

	/**
	 * Only the images are disposed here; the static descriptors stay, so a later dialog can create
	 * new images.
	 */
	public boolean close() {
		// Clear any resources we allocated.
		if (packageImage != null) {
			packageImage.dispose();
			packageImage = null;
		}
		if (featureImage != null) {
			featureImage.dispose();
			featureImage = null;
		}

		return super.close();
	}

	/**
	 * JFace's createButton adds a column to the parent's GridLayout for each button; taking that
	 * column back keeps a single column, so the buttons stack vertically.
	 */
	private Button createVerticalButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = createButton(parent, id, label, defaultButton);
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns--;
		return button;
	}

	/**
	 * Dialog builds the dialog area before the button bar, so needLicense and
	 * neededLicenseInitially are already set from the first tree fill when this runs.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		String label;
		// Display a different label depending on whether
		// the whole workbench needs to be exited or restarted:
		// 1. The user still does not have a valid license: the workbench
		// is exited.
		// 2. The user did not have a valid license initially but has one
		// now: the workbench is restarted.
		if (needLicense) {
			label = Messages.Button_Label_ExitWorkbench;
		} else if (neededLicenseInitially) {
			label = Messages.Button_Label_RestartWorkbench;
		} else {
			label = Messages.ManageLicensesDialog_done;
		}
		doneButton = createButton(parent, DONE_BTN_ID, label, true);
		doneButton.setFocus();
		createOrDisposeOptionalDoneButton(parent);
	}

	/**
	 * With no entries, apply, uninstall and refresh are all disabled. The P2 branch also disables
	 * apply when the license policy cannot be written.
	 */
	private void setButtonEnablement() {
		boolean selectionAvailable = licenseInfoRoots.length > 0;

		// The Uninstall button is always disabled for P2 products.
		applyLicenseButton.setEnabled(selectionAvailable);

		if (LicUserUtils.isP2Install()) {
			uninstallButton.setEnabled(false);
			if (!PolicyManager.isLicPolicyWritable()) {
				applyLicenseButton.setEnabled(false);
			}
		} else {
			uninstallButton.setEnabled(selectionAvailable);
		}

		refreshLicenseButton.setEnabled(selectionAvailable);
	}

	/**
	 * True only when a license is needed now or was needed at first, and unlicensed running is
	 * either not an issue (everything is licensed) or is allowed.
	 */
	private boolean shouldCreateOptionalDoneButton() {
		if (!RegScanner.isEverythingLicensed() && !Activator.isUnlicensedExecutionAllowed()) {
			// Have unlicensed roots but running in unlicensed mode not allowed
			// so do not display optional button.
			return false;
		}
		if (!needLicense && !neededLicenseInitially) {
			// User had a valid license initially and still does
			// currently.
			return false;
		}

		return true;
	}

	/**
	 * Called both when the button bar is first built and after each refresh, so it must handle a
	 * button that already exists or has been disposed.
	 */
	private void createOrDisposeOptionalDoneButton(Composite parent) {

		if (shouldCreateOptionalDoneButton()) {
			if (optionalDoneButton == null || optionalDoneButton.isDisposed()) {
				// createButton adds a grid column itself, so no numColumns change is needed here,
				// unlike the dispose branch.
				optionalDoneButton = createButton(parent, OPTIONAL_DONE_BTN_ID, Messages.ManageLicensesDialog_done,
						false);
				parent.layout();
				parent.redraw();
				// The button bar and the composite around it are both laid out again, so the new
				// button gets space in the shell.
				parent = parent.getParent();
				if (parent != null) {
					parent.layout();
					parent.redraw();
				}
			}
		}

		else if (optionalDoneButton != null && !optionalDoneButton.isDisposed()) {
			// Time to remove the optional done button since it is
			// no longer needed.
			optionalDoneButton.dispose();
			optionalDoneButton = null;
			GridLayout layout = (GridLayout) parent.getLayout();
			// Takes back the column that createButton added when this button was created;
			// otherwise an empty column would remain.
			layout.numColumns--;
			parent.layout();
			parent.redraw();
			parent = parent.getParent();
			if (parent != null) {
				parent.layout();
				parent.redraw();
			}
		}
	}

	protected Control createDialogArea(Composite parent) {
		Composite outer = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) outer.getLayout();
		// Two columns: the tree and the vertical buttons sit side by side, and the purchase text
		// and separator span both columns.
		layout.numColumns = 2;

		// The tree must exist before createPurchaseText, which reads its selection, and filling
		// the tree also sets needLicense.
		createTree(outer);
		createVerticalButtons(outer);

		createPurchaseText(outer);

		Label separator = new Label(outer, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		separator.setLayoutData(data);

		return outer;
	}

	private void createVerticalButtons(Composite parent) {
		Composite buttonComp = new Composite(parent, SWT.NONE);
		buttonComp.setLayout(new GridLayout());
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		applyLicenseButton = createVerticalButton(buttonComp, APPLY_LICENSE_BTN_ID, APPLY_LICENSE_BTN_LABEL, false);
		uninstallButton = createVerticalButton(buttonComp, UNINSTALL_BTN_ID, UNINSTALL_BTN_LABEL, false);
		refreshLicenseButton = createVerticalButton(buttonComp, REFRESH_LICENSE_STATUS_BTN_ID,
				REFRESH_LICENSE_STATUS_BTN_LABEL, false);

		setButtonEnablement();
	}

	/**
	 * The initial text comes from the entry that populateTree selected, which is the first root if
	 * any root exists.
	 */
	protected void createPurchaseText(Composite outer) {

		this.purchaseText = new FormText(outer, SWT.MULTI | SWT.READ_ONLY);

		String message = null;
		if (this.tree.getSelection().length > 0) {
			TreeItem ti = tree.getSelection()[0];
			message = getPurchaseText(ti);
		}

		setPurchaseText(message);

		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		// The width hint keeps long purchase text from widening the dialog past 300 DLUs; the text
		// wraps instead.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.horizontalSpan = 2;
		purchaseText.setLayoutData(data);

		purchaseText.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent event) {
				String href = (String) event.getHref();

				// This one href opens a help context instead of a browser; every other href is
				// treated as a URL.
				if (href.equalsIgnoreCase("prodActivationDoc")) { //$NON-NLS-1$
					PlatformUI.getWorkbench().getHelpSystem().displayHelp(UIHelp.CONTEXT_ActivateProductLink);
					return;
				}

				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(href));
				} catch (PartInitException pie) {
					Logger.trace("failed to get Browser support", pie); //$NON-NLS-1$
				} catch (MalformedURLException mue) {
					Logger.trace("failed to display: " + href, mue); //$NON-NLS-1$
				}
			}
		});
	}

	protected void createTree(Composite parent) {
		tree = new Tree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = convertVerticalDLUsToPixels(TREE_HEIGHT);
		tree.setLayoutData(gridData);

		tree.setHeaderVisible(true);
		tree.setLinesVisible(false);

		tree.setFont(parent.getFont());

		// Five widths, one for each title in columnTitles, since the loop below indexes both
		// arrays by the same i.
		int[] columnWidths = new int[] { convertHorizontalDLUsToPixels(200), convertHorizontalDLUsToPixels(40),
				convertHorizontalDLUsToPixels(80), convertHorizontalDLUsToPixels(100),
				convertHorizontalDLUsToPixels(80), };

		for (int i = 0; i < columnTitles.length; i++) {
			TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
			treeColumn.setWidth(columnWidths[i]);
			treeColumn.setText(columnTitles[i]);
		}

		populateTree();
		// This is the only place the initial license state is recorded, before any refresh can
		// change needLicense.
		neededLicenseInitially = needLicense;

		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.item instanceof TreeItem) {
					TreeItem ti = (TreeItem) e.item;
					String ftext = getPurchaseText(ti);
					setPurchaseText(ftext);
					// The new text can change height, so the parent is laid out again.
					purchaseText.getParent().layout();
				}
			}
		});
	}

	private void handleApplyLicense() {
		// A null display makes BusyIndicator use the current thread's display; the runnable runs
		// synchronously with a busy cursor.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				runApplyLicense();
			}
		});
	}

	private void handleUninstall() {
		MessageDialog dialog = new MessageDialog(getShell(), Messages.ManageLicensesDialog_title, null,
				Messages.ManageLicensesDialog_mustExitWorkbench, MessageDialog.INFORMATION,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		int result = dialog.open();
		// OK is index 0 in the button array and Window.OK is also 0, so only OK goes on; Cancel or
		// closing the message box returns.
		if (result != Window.OK) {
			return;
		}

		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				runUninstall();
			}
		});
	}

	/**
	 * Also called from the license manager's refresh event. The steps run in order: rescan,
	 * reload, refill the tree (which recomputes needLicense), then update the buttons that depend
	 * on it.
	 */
	private void handleRefreshLicense() {
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				RegScanner.refreshLicenseStatus();
				licenseInfoRoots = RegScanner.getLicInfoData();
				populateTree();
				setButtonEnablement();
				if (needLicense) {
					doneButton.setText(Messages.Button_Label_ExitWorkbench);
				} else if (neededLicenseInitially) {
					doneButton.setText(Messages.Button_Label_RestartWorkbench);
				} else {
					doneButton.setText(Messages.ManageLicensesDialog_done);
				}

				// Done's label may now be longer, for example when it changes to the restart
				// label, so its width hint is recomputed before the layout.
				recalculateButtonWidth(doneButton);

				Composite parent = doneButton.getParent();
				if (parent != null) {
					parent.layout();
					parent.redraw();
					parent = parent.getParent();
					if (parent != null) {
						parent.layout();
						parent.redraw();
					}
				}

				// Runs after needLicense has been recomputed, so the optional button appears or
				// goes away to match the new state.
				createOrDisposeOptionalDoneButton(doneButton.getParent());

				if (PolicyManager.isFlexEnabled()) {
					UiActivityTracker.resumeUItrackingActivity();
				} else {
					UiActivityTracker.cancelUItrackingActivity();
				}
			}
		});
	}

	/**
	 * The width is the larger of 61 DLUs and the button's preferred width. For example, if 61 DLUs
	 * is 92 pixels and the label needs 120, the hint becomes 120. The only difference between the
	 * branches is whether a new GridData must be attached.
	 */
	private void recalculateButtonWidth(Button button) {
		// Recalculate the size of the done button since its label might have
		// been changed and needs to be wide enough to fit the text.
		GridData data = (GridData) button.getLayoutData();
		if (data == null) {
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			// Minimum width of 61 DLU
			int widthHint = convertHorizontalDLUsToPixels(61);
			Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			data.widthHint = Math.max(widthHint, minSize.x);
			button.setLayoutData(data);
		} else {
			// Minimum width of 61 DLU
			int widthHint = convertHorizontalDLUsToPixels(61);
			Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			data.widthHint = Math.max(widthHint, minSize.x);
		}
	}

	private void populateTree() {
		tree.removeAll();
		// Reset before the walk, because initTreeItem only ever sets the flag to true.
		needLicense = false;
		for (int i = 0; i < licenseInfoRoots.length; i++) {
			LicenseInfoData licenseInfoData = licenseInfoRoots[i];
			TreeItem item = new TreeItem(tree, SWT.NONE);
			initTreeItem(item, licenseInfoData);

			// This overrides the feature image that initTreeItem set, so roots show the package
			// image and sub-entries keep the feature image.
			item.setImage(getPackageImage());
		}

		if (licenseInfoRoots.length > 0) {
			// Selecting the first root gives getSelectedInfo and the purchase text a default
			// entry.
			tree.setSelection(this.tree.getItem(0));
			tree.showSelection();
		}
	}

	/**
	 * Recursive: each sub-entry becomes a child item and is checked the same way, so a needed
	 * license at any depth sets needLicense.
	 */
	private void initTreeItem(TreeItem item, LicenseInfoData licenseInfoData) {
		item.setText(createRow(licenseInfoData));
		item.setData(licenseInfoData);

		item.setImage(getFeatureImage());

		LicenseInfoData[] subLicenseInfoData = licenseInfoData.getSubLicenseInfoData();
		for (int i = 0; i < subLicenseInfoData.length; i++) {
			TreeItem subitem = new TreeItem(item, SWT.NONE);
			initTreeItem(subitem, subLicenseInfoData[i]);
		}

		// Status code 2 marks an entry that still needs a license
		if ((licenseInfoData.getStatusCode() == 2)
				&& !RegScanner.areLicenseChecksSuppressed()) {
			needLicense = true;
		}

		item.setExpanded(true);
	}

	private static String[] createRow(LicenseInfoData info) {
		// Sub-entries show an empty version cell; only entries without a parent show the offering
		// version.
		String version = (info.getParentLicenseInfoData() != null) ? "" : info.getOfferingDisplayVersion(); //$NON-NLS-1$
		return new String[] { info.getOfferingName(), version, info.getLicenseType(), info.getLicenseStatus(),
				info.getExpirationDateStr() };
	}

	/**
	 * Only try-and-buy entries produce text. A built-in default purchase URL is used when the
	 * entry gives none; all other entries return null, which clears the text.
	 */
	private String getPurchaseText(TreeItem ti) {
		LicenseInfoData lidata = (LicenseInfoData) (ti.getData());

		if (lidata.isTryAndBuy()) {
			String purl = "http://catalog.example/software/info"; //$NON-NLS-1$
			if (lidata.getPurchaseUrl() != null) {
				purl = lidata.getPurchaseUrl();
			}

			return LicenseChecker.getLicenseMessageFormText(null, purl);
		}

		return null;
	}

	private void setPurchaseText(String message) {
		if (message != null) {
			// The second argument tells FormText to parse markup tags, which the license message
			// needs for its hyperlinks; the empty string needs no parsing.
			purchaseText.setText(message, true, false);
		} else {
			purchaseText.setText("", false, false); //$NON-NLS-1$
		}
	}

	private static ImageDescriptor create(String name) {
		return ImageDescriptor.createFromURL(makeImageURL(name));
	}

	private static URL makeImageURL(String name) {
		// The $nl$ segment lets FileLocator pick a locale-specific copy of the icon if the bundle
		// has one.
		final String path = "$nl$/icons/obj/" + name; //$NON-NLS-1$
		return FileLocator.find(Activator.getDefault().getBundle(), new Path(path), null);
	}

	private Image getPackageImage() {
		if (packageImage == null) {
			packageImage = PACKAGE_OBJ.createImage();
		}
		return packageImage;
	}

	private Image getFeatureImage() {
		if (featureImage == null) {
			featureImage = FEATURE_OBJ.createImage();
		}
		return featureImage;
	}

	/**
	 * Always logs first. A plain status, or a multi-status with no children, gets a simple message
	 * box; otherwise the ErrorDialog lists the children at any severity in the mask.
	 */
	private void logAndOpenError(CoreException e) {
		IStatus status = e.getStatus();
		log(status);

		if (!status.isMultiStatus() || status.getChildren().length == 0) {
			openError(status.getMessage());
			return;
		}

		ErrorDialog.openError(getShell(), Messages.ManageLicensesDialog_title, null, status,
				IStatus.ERROR | IStatus.WARNING | IStatus.INFO | IStatus.CANCEL);
	}

	private void openError(String msg) {
		MessageDialog.openError(getShell(), Messages.ManageLicensesDialog_title, msg);
	}

	private void log(IStatus status) {
		ILog log = Activator.getDefault().getLog();
		log.log(status);
	}

	private void queueCloseWorkbench() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Deferred with asyncExec, so it runs after the current event, and the closing of this
		// dialog, has finished.
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Activator.closeWorkbench();
			}
		});
	}

	private void queueRestartWorkbench() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Activator.restartWorkbench();
			}
		});
	}

	/**
	 * Returns null unless exactly one item is selected; the tree is single-select, so in practice
	 * this means none selected.
	 */
	private LicenseInfoData getSelectedInfo() {
		TreeItem[] selections = tree.getSelection();
		if (selections.length != 1) {
			return null;
		}
		TreeItem selection = selections[0];
		LicenseInfoData data = (LicenseInfoData) selection.getData();
		return data;
	}

	private void runUninstall() {
		LicenseInfoData licInfo = getSelectedInfo();

		if (licInfo == null) {
			// Falls back to the first root when nothing is selected; the uninstall button is
			// disabled when there are no roots.
			licInfo = licenseInfoRoots[0];
		}

		// For a feature, the parent offering id is passed together with the
		// uninstallFeature option; otherwise the offering's own id is used.
		String offeringId;
		boolean uninstallFeature;
		LicenseInfoData parentInfo = licInfo.getParentLicenseInfoData();
		// For example, uninstalling a sub-entry passes its parent's offering id with
		// uninstallFeature set to true, while a root passes its own id with false.
		if (parentInfo != null) {
			offeringId = parentInfo.getOfferingID();
			uninstallFeature = true;
		} else {
			offeringId = licInfo.getOfferingID();
			uninstallFeature = false;
		}
		try {
			if (!LicUserUtils.isP2Install()) {
				InstallationManagerLauncher.runUninstall(offeringId, uninstallFeature);
				queueCloseWorkbench();
			} else {
				ILicenseManager licenseManager;
				licenseManager = this.getLicenseManagerInstance();
				if (licenseManager != null) {
					// The P2 path passes the whole entry, not just the id, together with the
					// feature flag.
					licenseManager.unInstall(licInfo, uninstallFeature);
					queueCloseWorkbench();
				}
				else {
					IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, Messages.EarlyLicenseCheck_noLicenseTitle);
					// A missing manager is turned into a CoreException so it reaches the same
					// log-and-show handling as other failures.
					throw new CoreException(status);
				}
			}
		} catch (CoreException e) {
			logAndOpenError(e);
		}
	}

	/**
	 * Returns the first "manager" element, across all extensions, whose class implements
	 * ILicenseManager. Elements whose class does not match are logged and skipped. A failure to
	 * create the class throws CoreException to the caller.
	 */
	private ILicenseManager getLicenseManagerInstance() throws CoreException {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extnPoint = registry.getExtensionPoint("com.ibm.cic.licensing.common.licenseManager"); //$NON-NLS-1$
		IExtension[] extensions = extnPoint.getExtensions();

		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			if (extensions.length>0)
				Logger.logNtrace("start collecting licenseManager extensions"); //$NON-NLS-1$
			else
				Logger.logNtrace(Logger.WARNING,  "There is no licenseManager extentsions found."); //$NON-NLS-1$
		}

		// Find and load manager implementation extensions
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] confElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < confElements.length; j++) {
				IConfigurationElement confElement = confElements[j];
				String bundleSymbolicName = confElement.getContributor().getName();
				if (confElement.getName().compareTo("manager") == 0) { //$NON-NLS-1$
					if (Logger.isTracing(Logger.DEBUG_METHODS)) {
						Logger.trace("LicenseManager  ext[" + i + "] -> " + bundleSymbolicName);   //$NON-NLS-1$//$NON-NLS-2$
					}
					Object obj = confElement.createExecutableExtension("class"); //$NON-NLS-1$
					if (obj instanceof ILicenseManager)
						return (ILicenseManager) obj;
					else
						Logger.logNtrace(Logger.ERROR, "class not an instance of ILicenseManager");  //$NON-NLS-1$
				}
			}
		}
		Logger.logNtrace(Logger.ERROR, "Unable to construct a instance for ILicenseManager");  //$NON-NLS-1$
		return null;
	}

	private void runApplyLicense() {
		try {
			LicenseInfoData licInfo = getSelectedInfo();
			if (licInfo == null) {
				return;
			}
			if (!LicUserUtils.isP2Install()) {
				InstallationManagerLauncher.runApplyLicense();
			} else {
				ILicenseManager licenseManager;
				licenseManager = this.getLicenseManagerInstance();
				if (licenseManager != null) {
					try {
						licenseManager.setOwnerShell(getShell());
						((IManageLicenseEventRaiser)licenseManager).addRefreshLicStatusListener(this);
					} catch (Exception ex) {
						Logger.logNtrace(Logger.INFO,  "Not running P2 License Manager"); //$NON-NLS-1$
					}
					licenseManager.applyLicense(licInfo);
				}
				else {
					IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, Messages.EarlyLicenseCheck_noLicenseTitle);
					throw new CoreException(status);
				}
			}
		} catch (CoreException e) {
			logAndOpenError(e);
		}
	}

	/**
	 * Called back by the license manager registered in runApplyLicense; only refresh events
	 * trigger handleRefreshLicense.
	 */
	public void handleRefreshLicenseStausEvent(ManageLicenseEvent event) {
		if (event.isRefreshLicenseStatus()) {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("Refreshing license status"); //$NON-NLS-1$
			}
			handleRefreshLicense();
		}
	}
}
