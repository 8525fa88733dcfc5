/*
 * A title-area dialog that asks for a user name and password, with a check box to save them, and
 * hands them to a validator on OK. An ERROR status from the validator shows its message and keeps
 * the dialog open. Any other status, or none, stores the entered credentials and closes the dialog
 * with the OK return code. Previous credentials can prefill the user name and save choice, and the
 * header message is the caller's text or else the requested host.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a user name and password for a server; OK checks them with the validator and stays open
 * while they are refused.
 */
public class UserPasswordDialog extends TitleAreaDialog {

	private final ICredentialValidator validator;
	private final String connectMessage;
	private final CredentialRequested requested;
	private final CredentialInfo previous;
	private Text user;
	private Text password;
	private Button save;
	/**
	 * Set only when validation accepts the input, so it stays null after Cancel or while every try
	 * is refused.
	 */
	private CredentialInfo credentialInfo;
	private IStatus okStatus;

	public UserPasswordDialog(Shell parentShell, ICredentialValidator validator, String connectMessage, CredentialRequested requested,
			CredentialInfo previous) {
		super(parentShell);
		this.validator = validator;
		this.connectMessage = connectMessage;
		this.requested = requested;
		this.previous = previous;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.UserPasswordDialog_Title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.UserPasswordDialog_Title);
		// The caller's message takes precedence; with neither a message nor a request, the header
		// shows only the title.
		if (connectMessage != null) {
			setMessage(connectMessage);
		} else if (requested != null) {
			setMessage(requested.getHost());
		}
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(c, SWT.NONE).setText(Messages.UserPasswordDialog_User);
		user = new Text(c, SWT.BORDER);
		user.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(c, SWT.NONE).setText(Messages.UserPasswordDialog_Password);
		password = new Text(c, SWT.BORDER | SWT.PASSWORD);
		password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		save = new Button(c, SWT.CHECK);
		save.setText(Messages.UserPasswordDialog_Save);
		save.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Only the user name and save choice are restored; the password field is always left
		// empty, so the user must type it again.
		if (previous != null && previous.getUid() != null) {
			user.setText(previous.getUid());
			save.setSelection(previous.isPersist());
		}
		return area;
	}

	protected void okPressed() {
		CredentialInfo info = new CredentialInfo();
		info.setUid(user.getText());
		info.setPwd(password.getText());
		info.setPersist(save.getSelection());
		// The widgets are read above, before close() disposes them; a null status counts as
		// accepted.
		okStatus = validator.validate(info);
		if (okStatus != null && okStatus.matches(IStatus.ERROR)) {
			setErrorMessage(okStatus.getMessage());
			return;
		}
		credentialInfo = info;
		setReturnCode(IDialogConstants.OK_ID);
		close();
	}

	/**
	 * Status of the last check, or null before OK is pressed.
	 */
	public IStatus getOkStatus() {
		return okStatus;
	}

	/**
	 * @return the credentials accepted with OK, else null
	 */
	public CredentialInfo getCredentialInfo() {
		return credentialInfo;
	}
}
