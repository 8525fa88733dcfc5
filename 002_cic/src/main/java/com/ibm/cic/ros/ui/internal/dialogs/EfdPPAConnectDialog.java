/*
 * A dialog with one checkbox that edits a stored boolean preference for connecting to a repository
 * index. On build, the checkbox starts from the preference, and a connect is tried when it is on
 * but no repository was passed in. Checking the box runs a connect through AppController, and a
 * failure unchecks it again. OK is enabled only while the checkbox differs from the stored value,
 * and pressing OK saves it.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.dialogs.MessageWithHyperlinkErrorDialog;
import com.ibm.cic.ros.ui.model.AppController;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EfdPPAConnectDialog extends TitleAreaDialog {

	/**
	 * Holds the passed-in repository or the index fetched after a connect; set to null when the
	 * box is unchecked.
	 */
	private IRepository fPPA;
	private Button fAutoConnect;
	/**
	 * Mirrors the checkbox after each connect attempt, so it is false after a failed connect even
	 * if the preference is on.
	 */
	private boolean fAuto;

	public EfdPPAConnectDialog(Shell parentShell, IRepository ppaRepo) {
		super(parentShell);
		setTitle(Messages.PPAConnectDialog_dlgTitle);
		setShellStyle(SWT.RESIZE | getShellStyle());
		fPPA = ppaRepo;
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.PPAConnectDialog_dlgTitle);

		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, true));

		GridData data = new GridData(GridData.FILL_BOTH);
		data.verticalIndent = 30;
		data.horizontalIndent = 40;

		main.setLayoutData(data);

		fAutoConnect = new Button(main, SWT.CHECK);
		fAutoConnect.setText(Messages.PPAConnectDialog_connectLabel);
		fAutoConnect.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// don't need
			}

			// The connect result, not the click, decides the final check state.
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource().equals(fAutoConnect)) {
					boolean selection = fAutoConnect.getSelection();
					if (selection) {
						selection = initializeRepository();
					} else {
						fPPA = null;
					}
					fAuto = selection;
					fAutoConnect.setSelection(fAuto);

					updateOKEnablement();
				}
			}

		});

		// Runs after the checkbox exists because it sets its selection.
		initInitialSelection();

		if (fAuto && fPPA == null) {
			fAuto = initializeRepository();
			fAutoConnect.setSelection(fAuto);
		}

		return main;

	}

	/**
	 * Called from createButtonsForButtonBar, after super has created the OK button.
	 */
	private void updateOKEnablement() {
		getButton(IDialogConstants.OK_ID).setEnabled(hasSelectionChanged());
	}

	private boolean hasSelectionChanged() {
		CicPreferenceManager prefMgr = CicPreferenceManager.getInstance();
		// XOR is true only when the two differ: stored true and fAuto false gives true, which
		// enables OK.
		return prefMgr.getBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key()) ^ fAuto;
	}

	private void initInitialSelection() {
		CicPreferenceManager prefMgr = CicPreferenceManager.getInstance();
		fAuto = prefMgr.getBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key());
		fAutoConnect.setSelection(fAuto);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOKEnablement();
	}

	protected void okPressed() {
		CicPreferenceManager prefMgr = CicPreferenceManager.getInstance();
		prefMgr.setBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED, fAutoConnect.getSelection());
		ROSAuthorUI.getDefault().savePluginPrefs();
		super.okPressed();
	}

	/**
	 * Reports the last connect outcome, which matches the saved preference only if OK was pressed.
	 */
	public boolean shouldConnect() {
		return fAuto;
	}

	/*
	 * Returns true if repository connected without errors.
	 */
	private boolean initializeRepository() {
		IStatus status = AppController.getInstance().connectToPPAIndex();
		fPPA = AppController.getInstance().getPPAIndex();
		boolean selection = status.isOK();
		// A cancelled connect skips the popup but still sets the inline error message below.
		if (!selection && !Status.CANCEL_STATUS.equals(status)) {
			MessageWithHyperlinkErrorDialog.openError(getShell(), Messages.PPAConnectDialog_ErrorDialog_title, null, status);
		}
		setErrorMessage(selection ? null : Messages.PPAConnectDialog_errConnectFail);

		return selection;
	}

}
