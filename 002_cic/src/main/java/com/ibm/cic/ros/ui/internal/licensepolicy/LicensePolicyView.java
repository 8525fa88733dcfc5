/*
 * Edits a license policy, held in a LicensePolicyData, in a workbench view with two tabs: one for
 * FLEX data and one for the offering map. A single dirty flag is set by change callbacks from both
 * data sections and cleared by loading a document or by a successful write. update() pushes that
 * flag to the location label, the Save action and the workbench. New and Open pass through
 * verifyFileSwitch before replacing the data. The last path opened or saved is kept in the
 * preference store and reopened when the view is created. A location equal to the new-file message
 * marks a document that has never been saved, so Save turns into Save As for it.
 */
package com.ibm.cic.ros.ui.internal.licensepolicy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.repository.OfferingReference;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.DataEvent;
import com.ibm.cic.licensing.common.util.LicensePolicyData.FlexData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.IDataChangeListener;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingMapData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataParser;
import com.ibm.cic.licensing.common.util.LicensePolicyDataWriter;
import com.ibm.cic.licensing.common.policy.ui.dialogs.OfferingDialog;
import com.ibm.cic.licensing.common.policy.ui.dialogs.TableItemEditDialog;
import com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer;
import com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer.IFormAdapter;
import com.ibm.cic.licensing.common.policy.ui.viewers.FlexViewer;
import com.ibm.cic.licensing.common.policy.ui.viewers.OfferingMapViewer;
import com.ibm.cic.ros.ui.internal.views.AbstractCicToolView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A license policy editor view.
 */
public class LicensePolicyView extends AbstractCicToolView implements
		ISaveablePart2, IDataChangeListener {

	/**
	 * Preference key for the last document's location; an empty value or the new-file message
	 * makes the view start with a new document.
	 */
	private static final String LAST_LICENSE_POLICY_PATH_PREF = "lastLicensePolicyPath"; //$NON-NLS-1$

	/**
	 * Appended to the location label while there are unsaved changes; a space takes its place
	 * otherwise.
	 */
	private static final char DIRTY_INDICATOR = '*';

	private static final String[] FILTER_EXTENSIONS = new String[] { "*.opt" }; //$NON-NLS-1$

	private LicensePolicyData policydata;

	private ScrolledForm form;

	private FlexViewer flexViewer;

	private OfferingMapViewer offeringMapViewer;

	private CTabFolder tabFolder;

	private Label locationLabel;

	private Text location;

	private Action saveFileAction;

	/**
	 * Set by dataChanged or by opening a path that does not exist; cleared by setInput and by a
	 * successful doSaveFile. It drives the Save action, the label marker and isDirty.
	 */
	private boolean dirty;

	/**
	 * Called on creation.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		form = getToolkit().createScrolledForm(parent);
		form.setText(Messages.LicensePolicyView_viewCaption);
		createFormContent(form.getBody());
	}

	private void createFormContent(Composite body) {
		body.setLayout(createGridLayout(1 /* columns */, 10 /* marginWidth */,
				10 /* marginHeight */));

		// One adapter is shared by both viewers, so both tables get the same flat buttons and
		// border painting.
		final FormAdapter formAdapter = new FormAdapter(getToolkit());
		createLocation(getToolkit(), body);
		tabFolder = new CTabFolder(body, SWT.BORDER | SWT.FLAT);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		getToolkit().adapt(tabFolder);

		// Tab indexes 0 and 1 follow creation order, and tab 0 is selected afterwards.
		flexViewer = new FlexViewer(tabFolder, formAdapter);
		createTabItem(Messages.LicensePolicyView_flexTabItemLabel, 0, flexViewer);
		offeringMapViewer = new MyOfferingMapViewer(tabFolder, formAdapter);
		createTabItem(Messages.LicensePolicyView_offeringsTabItemLabel, 1, offeringMapViewer);
		tabFolder.setSelection(0);

		// The actions must exist before a document is loaded, because doNewFile and doOpenFile end
		// in update(), which uses saveFileAction.
		createActions();
		// Open the last file used.
		String path = getPreferenceStore().getString(LAST_LICENSE_POLICY_PATH_PREF);
		// The stored value equals the new-file message when the last document was new, because
		// doNewFile passes that message to setLocationText, which stores it.
		if (path.length() == 0 || path.equals(Messages.LicensePolicyView_newFile)) {
			doNewFile();
		} else {
			doOpenFile(path);
		}
	}

	private IPreferenceStore getPreferenceStore() {
		return CicCommonUiPlugin.getDefault().getPreferenceStore();
	}

	public void setFocus() {
		form.setFocus();
	}

	private void createLocation(FormToolkit toolkit, Composite body) {
		Composite outerContainer = toolkit.createComposite(body);
		outerContainer.setLayout(createGridLayout(2 /* columns */, 2 /* left/right margins */,
				2 /* top/down margins */));
		outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		locationLabel = toolkit.createLabel(outerContainer, computeLocationLabel(true));
		locationLabel.setLayoutData(new GridData());
		// Read-only; changed only through setLocationText. doSaveFile writes to the path held in
		// this text.
		location = toolkit.createText(outerContainer, "" /* initial value */, SWT.SINGLE | SWT.READ_ONLY);
		location.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private void createTabItem(String label, int index, EditableTableViewer viewer) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE, index);
		item.setText(label);
		// Assumes the viewer's control is a Composite with a GridLayout; its margins are narrowed
		// to 5 pixels inside the tab.
		Composite control = (Composite) viewer.getControl();
		GridLayout layout = (GridLayout) control.getLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		item.setControl(control);
	}

	private GridLayout createGridLayout(int numCols, int marginWidth, int marginHeight) {
		GridLayout layout = new GridLayout(numCols, false);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		return layout;
	}

	public void dispose() {
		tabFolder.dispose();
		super.dispose();
	}

	/**
	 * Called for any edit in either FlexData or OfferingMapData; every change marks the whole
	 * document dirty.
	 */
	public void dataChanged(DataEvent event) {
		dirty = true;
		update();
	}

	private void setInput(LicensePolicyData data) {
		this.policydata = data;
		// Cleared before update() so that a freshly loaded document shows as clean; doOpenFile
		// sets it again afterwards when the file is missing.
		this.dirty = false;
		FlexData flexData = data.getFlexData();
		flexData.addDataChangeListener(this);
		flexViewer.setInput(flexData);
		OfferingMapData offeringMapData = data.getOfferingMapData();
		offeringMapData.addDataChangeListener(this);
		offeringMapViewer.setInput(offeringMapData);
		update();
	}

	private void createActions() {
		IToolBarManager toolbarMgr = form.getToolBarManager();

		// Add new file action.
		Action newFileAction = new Action(Messages.LicensePolicyView_newFileActionText) {
			public void run() {
				handleNewFile();
			}
		};
		newFileAction.setToolTipText(Messages.LicensePolicyView_newFileActionToolTipText);
		newFileAction.setImageDescriptor(ROSAuthorUIImages.DESC_NEW_FILE_LCL);
		toolbarMgr.add(newFileAction);

		// Add open file action.
		Action openFileAction = new Action(Messages.LicensePolicyView_openFileActionText) {
			public void run() {
				handleOpenFile();
			}
		};
		openFileAction.setToolTipText(Messages.LicensePolicyView_openFileActionToolTipText);
		openFileAction.setImageDescriptor(ROSAuthorUIImages.DESC_OPEN_FILE_LCL);
		toolbarMgr.add(openFileAction);

		// Add save file action.
		saveFileAction = new Action(Messages.LicensePolicyView_saveFileActionText) {
			public void run() {
				handleSaveFile();
			}
		};
		saveFileAction.setToolTipText(Messages.LicensePolicyView_saveFileActionToolTipText);
		saveFileAction.setImageDescriptor(ROSAuthorUIImages.DESC_SAVE_FILE_LCL);
		saveFileAction.setDisabledImageDescriptor(ROSAuthorUIImages.DESC_SAVE_FILE_DLCL);
		toolbarMgr.add(saveFileAction);

		// Add save file as action.
		Action saveFileAsAction = new Action(Messages.LicensePolicyView_saveFileAsActionText) {
			public void run() {
				handleSaveFileAs();
			}
		};
		saveFileAsAction.setToolTipText(Messages.LicensePolicyView_saveFileAsActionToolTipText);
		saveFileAsAction.setImageDescriptor(ROSAuthorUIImages.DESC_SAVE_FILE_AS_LCL);
		toolbarMgr.add(saveFileAsAction);

		// Runs only once saveFileAction exists, since update() enables or disables it.
		update();
	}

	/**
	 * Keeps the label marker, the Save action and the workbench's dirty state in step with the
	 * dirty field.
	 */
	private void update() {
		locationLabel.setText(computeLocationLabel(dirty));
		saveFileAction.setEnabled(dirty);
		form.updateToolBar();
		// the workbench asks isDirty again: the tab's '*' and Save follow the view's state
		fireDirtyChanged();
	}

	/**
	 * For example, the label text followed by " * " when dirty, or by three spaces when clean.
	 */
	private String computeLocationLabel(boolean dirty) {
		char dirtyIndicator = dirty ? DIRTY_INDICATOR : ' ';
		return new StringBuffer(String.valueOf(Messages.LicensePolicyView_locationLabel))
				.append(' ').append(dirtyIndicator).append(' ').toString();
	}

	private void handleNewFile() {
		if (!verifyFileSwitch())
			return;
		doNewFile();
	}

	private void handleOpenFile() {
		if (!verifyFileSwitch())
			return;
		FileDialog d = new FileDialog(getShell(), SWT.OPEN);
		d.setFilterExtensions(FILTER_EXTENSIONS);
		String path = d.open();
		if (path == null) // cancelled
			return;
		doOpenFile(path);
	}

	private void handleSaveFile() {
		// A new document's location is the new-file message rather than a real path, so the user
		// is asked for one.
		if (location.getText().equals(Messages.LicensePolicyView_newFile)) {
			handleSaveFileAs();
			return;
		}
		doSaveFile();
	}

	private void handleSaveFileAs() {
		FileDialog d = new FileDialog(getShell(), SWT.SAVE);
		d.setFilterExtensions(FILTER_EXTENSIONS);
		String path = d.open();
		if (path == null) // cancelled
			return;
		// The location is set before the write because doSaveFile writes to the location text; the
		// location and the preference keep the new path even if the write then fails.
		setLocationText(path);
		doSaveFile();
	}

	private void setLocationText(String path) {
		if (path.length() == 0)
			location.setText(Messages.LicensePolicyView_newFile);
		else
			location.setText(path);
		// Remember last file opened.
		IPreferenceStore store = getPreferenceStore();
		String oldPath = store.getString(LAST_LICENSE_POLICY_PATH_PREF);
		if (!oldPath.equals(path))
			store.setValue(LAST_LICENSE_POLICY_PATH_PREF, path);

		tabFolder.setFocus(); // hop out of location box
	}

	/**
	 * Returns true when the current document may be replaced; it prompts only when there are
	 * unsaved changes.
	 */
	private boolean verifyFileSwitch() {
		if (dirty) {
			int status = promptToSave();
			// Only Cancel stops the switch. Yes saves first and proceeds only if the save
			// succeeded. No falls through and discards the changes.
			switch (status) {
			case ISaveablePart2.YES: // save
				handleSaveFile();
				// Save As may be cancelled, or the write may fail; in both cases dirty stays true
				// and the switch is stopped.
				if (dirty)
					return false;
				break;
			case ISaveablePart2.CANCEL: // cancel
				return false;
			case ISaveablePart2.NO: // don't save
			}
		}
		return true;
	}

	private int promptToSave() {
		MessageDialog dialog = new MessageDialog(getShell(),
				Messages.LicensePolicyView_dialogTitle, null,
				Messages.LicensePolicyView_promptToSaveMessage, MessageDialog.QUESTION, new String[] {
					IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL
				},
				0);
		// Button indexes follow the label array: 0 is Yes and 1 is No; any other result, such as
		// closing the dialog, counts as Cancel.
		int status = dialog.open();
		switch (status) {
		case 0:
			return ISaveablePart2.YES;
		case 1:
			return ISaveablePart2.NO;
		default:
			return ISaveablePart2.CANCEL;
		}
	}

	/**
	 * Create a new empty file.
	 */
	private void doNewFile() {
		// Stores the new-file message as both the location and the remembered preference.
		setLocationText(Messages.LicensePolicyView_newFile);
		setInput(new LicensePolicyData());
	}

	/**
	 * Open the file.
	 * @param path the path to open, must be non-null
	 */
	private void doOpenFile(String path) {
		File file = new File(path);
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		// For a missing path the parser is never run, so the view shows the parser's unparsed
		// data, while the path is kept as the save target.
		boolean fileExists = file.exists();
		if (fileExists)
			parser.parse(path);
		setLocationText(path);
		setInput(parser.getLicensePolicyData());
		// Must follow setInput, which clears the flag; this marks the not-yet-written file as
		// unsaved.
		if (!fileExists) {
			dirty = true;
			update();
		}
	}

	/**
	 * On IOException the flag stays set and an error dialog shows; verifyFileSwitch relies on this
	 * to tell that the save failed.
	 */
	private void doSaveFile() {
		try {
			LicensePolicyDataWriter.write(new File(location.getText()),
						policydata);
			dirty = false;
			update();
		} catch (IOException e) {
			MessageDialog.openError(getShell(), Messages.LicensePolicyView_dialogTitle, e
					.toString());
		}
	}

	/**
	 * Supplies the viewers with fixed style choices: a 1-pixel margin, flat buttons, borders
	 * painted by the form toolkit, and no preference-page mode.
	 */
	private static class FormAdapter implements IFormAdapter {
		private FormToolkit formToolkit;

		public FormAdapter(FormToolkit formToolkit) {
			this.formToolkit = formToolkit;
		}

		public int getMarginPixels() {
			return 1;
		}

		public void paintBordersFor(Composite parent) {
			formToolkit.paintBordersFor(parent);
		}

		public int getButtonStyle() {
			return SWT.FLAT;
		}

		public boolean isPreferencePage() {
			return false;
		}
	}

	/**
	 * Workbench save and Save As use the same paths as the toolbar actions, including the redirect
	 * to Save As for a new document.
	 */
	public void doSave(IProgressMonitor monitor) {
		handleSaveFile();
	}

	public void doSaveAs() {
		handleSaveFileAs();
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public boolean isSaveOnCloseNeeded() {
		return true;
	}

	/**
	 * When clean, NO is returned so the view closes without a prompt.
	 */
	public int promptToSaveOnClose() {
		return dirty ? promptToSave() : ISaveablePart2.NO;
	}

	/**
	 * Replaces offering dialog creation so that the dialog offers only the offering ids not yet
	 * present in the table.
	 */
	private static class MyOfferingMapViewer extends OfferingMapViewer {
		public MyOfferingMapViewer(Composite parent, IFormAdapter formAdapter) {
			super(parent, formAdapter);
		}

		protected TableItemEditDialog createOfferingDialog(Shell shell, String title,
				String[] initialValues) {
			// tableViewer is read from the superclass and supplies the rows already entered.
			String[] sortedOfferingIds = getOfferingIds(tableViewer);
			return new OfferingDialog(shell, title, initialValues, sortedOfferingIds);
		}
	}

	/**
	 * Collects the id of every offering from the default RepositoryGroup into a set, which drops
	 * duplicates. It then removes each id found in the first column of the table's rows and
	 * returns what is left, sorted. For example, offerings a, c, b with a row for b give [a, c].
	 */
	private static String[] getOfferingIds(TableViewer tableViewer) {
		List offerings = RepositoryGroup.getDefault().getAllOfferings(null);
		HashSet offeringIds = new HashSet();
		Iterator iter = offerings.iterator();
		while (iter.hasNext()) {
			OfferingReference ref = (OfferingReference) iter.next();
			String id = ref.getIdentity().getId();
			offeringIds.add(id);
		}
		TableItem[] items = tableViewer.getTable().getItems();
		for(int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			offeringIds.remove(item.getText(0));
		}
		String[] sortedOfferingIds = (String[]) offeringIds
				.toArray(new String[offeringIds.size()]);
		Arrays.sort(sortedOfferingIds);
		return sortedOfferingIds;
	}
}
