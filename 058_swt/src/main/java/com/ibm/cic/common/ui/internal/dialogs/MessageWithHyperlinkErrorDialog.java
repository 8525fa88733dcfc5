package com.ibm.cic.common.ui.internal.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog for a status whose message may hold links (&lt;a href="..."&gt;text&lt;/a&gt;), which open in the
 * system's browser.
 */
public class MessageWithHyperlinkErrorDialog extends ErrorDialog {

	public MessageWithHyperlinkErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status) {
		super(parentShell, dialogTitle, message, status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
	}

	/**
	 * Opens the dialog for status and waits until it is closed; a null message shows the status's own.
	 * @return the return code of the dialog
	 */
	public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
		return new MessageWithHyperlinkErrorDialog(parent, dialogTitle, message, status).open();
	}

	protected Control createMessageArea(Composite composite) {
		imageLabel = new Label(composite, SWT.NULL);
		imageLabel.setImage(getImage());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		Link link = new Link(composite, SWT.WRAP);
		link.setText(message == null ? "" : message); //$NON-NLS-1$
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Program.launch(e.text);
			}
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(link);
		return composite;
	}
}
