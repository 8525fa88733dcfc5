/*
 * A title-area dialog that asks the user to insert a numbered disk of a labeled set at a root
 * location. Pressing OK runs the validator against that location. An ERROR status shows its
 * message and keeps the dialog open for another try, while any other status, or none, closes it
 * with the OK return code. Callers read the last status afterwards through getOkStatus.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to insert a disk of a disk set; OK checks the disk with the validator and stays open
 * while it is not the one asked for.
 */
public class InsertDiskDialog extends TitleAreaDialog {

	private final IDiskInsertedValidator validator;
	private final ICicLocation rootDir;
	private final String diskLabel;
	private final int diskNum;
	/**
	 * Status of the last OK check; null until OK is pressed, and it keeps a failed try's status if
	 * the user then cancels.
	 */
	private IStatus okStatus;

	public InsertDiskDialog(Shell parentShell, IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, int diskNum) {
		super(parentShell);
		this.validator = validator;
		this.rootDir = rootDir;
		this.diskLabel = diskLabel;
		this.diskNum = diskNum;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.InsertDiskDialog_Title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.InsertDiskDialog_Title);
		// The message's {0}, {1} and {2} receive the disk label, the disk number and the root
		// location, in that order; for disk number 2, {1} becomes 2.
		setMessage(NLS.bind(Messages.InsertDiskDialog_Message, new Object[] { diskLabel, Integer.valueOf(diskNum), rootDir }));
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout());
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(c, SWT.WRAP).setText(NLS.bind(Messages.InsertDiskDialog_Location, rootDir));
		return area;
	}

	protected void okPressed() {
		okStatus = validator.validateDisk(rootDir);
		if (okStatus != null && okStatus.matches(IStatus.ERROR)) {
			setErrorMessage(okStatus.getMessage());
			return;
		}
		setReturnCode(IDialogConstants.OK_ID);
		close();
	}

	/**
	 * @return the validator's status of the disk inserted when OK was pressed
	 */
	public IStatus getOkStatus() {
		return okStatus;
	}
}
