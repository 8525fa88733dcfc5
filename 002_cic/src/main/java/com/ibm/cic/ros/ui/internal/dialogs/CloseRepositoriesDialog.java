/*
 * A confirmation dialog that lists by name the repositories about to be closed; the list is for
 * display only, and the caller reads nothing back but the OK or Cancel return code.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CloseRepositoriesDialog extends TitleAreaDialog {

	/**
	 * Elements are cast to IRepository when the list is built, so any other element type throws
	 * ClassCastException.
	 */
	private List repositories;

	public CloseRepositoriesDialog(Shell parentShell, List repositories) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.repositories = repositories;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.CloseRepositoriesDialog_dlgTitle);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.CloseRepositoriesDialog_dlgTitle2);
		setMessage(Messages.CloseRepositoriesDialog_dlgMsg);

		Composite top = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		{
			GridLayout gl = new GridLayout(1, false);
			top.setLayout(gl);

			GridData data = new GridData(GridData.FILL_BOTH);
			top.setLayoutData(data);
		}
		{
			Label lbl = new Label(top, SWT.NONE);
			lbl.setText(Messages.CloseRepositoriesDialog_lblClose);
		}
		{
			// A plain SWT list widget, fully qualified to avoid a clash with java.util.List.
			org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(top, SWT.BORDER);
			GridData listData = new GridData(GridData.FILL_BOTH);
			list.setLayoutData(listData);
			for (Iterator it = repositories.iterator(); it.hasNext();) {
				IRepository repo = (IRepository) it.next();
				String name = repo.getName();
				// A repository without a name is shown by its location string.
				if (name == null)
					name = repo.getLocationStr();
				list.add(name);
			}
		}
		return top;
	}
}
