/*
 * Asks for a destination zip file path and checks it again after each edit, from typing or
 * browsing. OK stays disabled while the path is empty or does not end in ".zip". An existing file
 * is accepted with a warning and must be confirmed when OK is pressed. After OK the caller reads
 * the chosen path from getZipDestinationFile.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.utils.NLS;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ZipFilesDialog extends TitleAreaDialog {

	private Button browseButton;
	private Text zipText;
	/**
	 * Set on each OK press from the field's text before any overwrite question, so it holds the
	 * last path submitted.
	 */
	private String zipDestinationFile;

	/**
	 * Set by verifyZipFile only when the path names an existing regular file; okPressed uses it to
	 * decide whether to ask before overwriting.
	 */
	private boolean overrideExistingFile = false;
	/**
	 * The match is case-sensitive: "backup.ZIP" is rejected.
	 */
	private static final String ZipExt = ".zip"; //$NON-NLS-1$

	public ZipFilesDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createContents(Composite parent) {
		// Validation must wait until super.createContents has built the button bar, because
		// verifyZipFile enables or disables the OK button; on the empty field it disables OK at
		// once.
		Control control = super.createContents(parent);

		// verify
		verifyZipFile();
		return control;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		setTitle(Messages.ZipFilesDialog_zipDlgTitle);

		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Composite comp = new Composite(parentComposite, SWT.NONE);
		comp.setLayout(new GridLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 500;
		comp.setLayoutData(gridData);

		Composite group = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns hold label, text field and Browse button; the description above spans all
		// three.
		layout.numColumns = 3;
		layout.verticalSpacing = 15;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label desLabel = new Label(group, SWT.WRAP);
		desLabel.setText(Messages.ZipFilesDialog_description);
		GridData desData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		desData.horizontalSpan = 3;
		desLabel.setLayoutData(desData);

		Label zipFileLabel = new Label(group, SWT.NONE);
		zipFileLabel.setText(Messages.ZipFilesDialog_zipFileLabel);

		zipText = new Text(group, SWT.BORDER);
		zipText.setLayoutData(new GridData(GridData.FILL_BOTH));
		zipText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				verifyZipFile();
			}
		});

		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText(Messages.ZipFilesDialog_zipFileBrowse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SAVE style lets the user name a file that does not exist yet.
				FileDialog fileDialog = new FileDialog(browseButton.getShell(), SWT.SAVE);
				fileDialog.setText(Messages.ZipFilesDialog_zipFileBrowseTitle);

				fileDialog.setFilterExtensions(new String[] { "*.zip", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
				// check if there's an existing zip Text
				String existingZipFile = zipText.getText().trim();
				// Browsing starts in the folder of the current path; a bare name such as "out.zip"
				// has no parent, so the default folder is kept.
				if (existingZipFile != null && existingZipFile.length() > 0) {
					// start browsing in the folder of the given file
					File specifiedZipFile = new File(existingZipFile);
					String currentZipPath = specifiedZipFile.getParent();
					if (currentZipPath != null) {
						fileDialog.setFilterPath(currentZipPath);
					}
				}
				String fullPathName = fileDialog.open();
				if (fullPathName != null) {
					// setText fires the modify listener, so a chosen file is validated at once.
					zipText.setText(fullPathName);
				}
			}
		});
		return parentComposite;
	}

	/**
	 * Cases: "" shows the prompt and disables OK; "out.txt" shows an error and disables OK; an
	 * existing "out.zip" shows the overwrite warning, enables OK and sets the flag; a new
	 * "out.zip" shows the prompt and enables OK.
	 */
	private void verifyZipFile() {
		overrideExistingFile = false;
		String fullPathName = zipText.getText().trim();
		if (fullPathName.length() == 0) {
			setErrorMessage(null);
			// Setting a null warning first clears any earlier warning before the plain prompt
			// message is shown.
			setMessage(null, IMessageProvider.WARNING);
			setMessage(Messages.ZipFilesDialog_zipFileMsg);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			File file = new File(fullPathName);
			if (!fullPathName.endsWith(ZipExt)) {
				setErrorMessage(Messages.ZipFilesDialog_zipFileErrorMsg);
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				// A directory named "x.zip" is not a file, so it takes the plain branch and no
				// overwrite question follows.
				if (file.isFile() && file.exists()) {
					setErrorMessage(null);
					setMessage(Messages.ZipFilesDialog_zipFileWarningMsg, IMessageProvider.WARNING);
					getButton(IDialogConstants.OK_ID).setEnabled(true);
					overrideExistingFile = true;
				} else {
					setErrorMessage(null);
					setMessage(null, IMessageProvider.WARNING);
					setMessage(Messages.ZipFilesDialog_zipFileMsg);
					getButton(IDialogConstants.OK_ID).setEnabled(true);

				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.ZipFilesDialog_zipFileDlgTitle);
		super.configureShell(newShell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		zipDestinationFile = zipText.getText();

		if (overrideExistingFile) {
			// Declining the question leaves the dialog open, so the user can edit the path.
			boolean override = MessageDialog.openQuestion(browseButton.getShell(), Messages.ZipFilesDialog_overrideWarningTitle, NLS.bind(Messages.ZipFilesDialog_overrideWarningMsg, zipDestinationFile));
			if (override) {
				super.okPressed();
			}
		} else {
			super.okPressed();
		}
	}

	public String getZipDestinationFile() {
		return zipDestinationFile;
	}
}
