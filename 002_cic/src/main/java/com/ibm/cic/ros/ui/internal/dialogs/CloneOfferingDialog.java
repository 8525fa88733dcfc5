/*
 * Shows a modal dialog where the user gives a new id, version, name and description for a copy of
 * an offering, then creates that copy. The static entry point builds the dialog from a tree node
 * and opens it. After the dialog closes, it reads two fields that okPressed set: the cloned
 * offering and a success flag. The identity block is created in createDialogArea, so okPressed
 * relies on it already existing.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.parts.EditOfferingIdentityBlock;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.OfferingUtils;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CloneOfferingDialog extends TitleAreaDialog {
	private ITreeNode offeringNode;
	/**
	 * Set by okPressed only when cloning returns normally; stays null when the dialog is cancelled
	 * or cloning throws.
	 */
	private IOffering clone = null;
	private boolean addedOffering = false;
	/**
	 * Entry block for the new identity; created in createDialogArea and read in okPressed.
	 */
	private EditOfferingIdentityBlock data;
	
	public CloneOfferingDialog(Shell parentShell, ITreeNode offeringNode) {
		super(parentShell);
		this.offeringNode = offeringNode;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.CloneOfferingDialog_shellTitle);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.CloneOfferingDialog_dialogTitle);
		setMessage(Messages.CloneOfferingDialog_dialogMessage);
		Composite top = new Composite((Composite)super.createDialogArea(parent), SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		data = new EditOfferingIdentityBlock(top, SWT.NONE);
		data.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Prefills the fields from the offering so the user edits its current values; the node's
		// object is cast to content.
		data.setDefaults((IContent)offeringNode.getObject());
		return top;
	}
	
	@Override
	protected void okPressed() {
		final IOffering offering = (IOffering)offeringNode.getObject();
		// Either the id or the version must differ from the original's trimmed value; e.g. keeping
		// the id and leaving version 1.0.0 as 1.0.0 shows the error and returns, so the dialog
		// stays open.
		boolean idChanged = !data.getNewId().equals(offering.getIdentity().getId().trim());
		boolean verChanged = !data.getNewVersion().equals(offering.getVersion().toString().trim());
		if (!idChanged && !verChanged) {
			MessageDialog.openError(
					getShell(),
					Messages.CloneOfferingDialog_identityMustChangeErrorTitle,
					Messages.CloneOfferingDialog_identityMustChangeErrorMessage);
			return;
		}
		
		// BusyIndicator runs the work synchronously on the calling UI thread, so the error dialog
		// can open from inside it.
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				try {
					clone = OfferingUtils.cloneOffering(
							offering, 
							data.getNewId(), 
							data.getNewVersion(), 
							data.getNewName(), 
							data.getNewDescription());
					addedOffering = true;
				}
				catch (IOException e) {
					MessageDialog.openError(
							getShell(), 
							Messages.CloneOfferingDialog_generalErrorTitle, 
							Messages.CloneOfferingDialog_generalErrorMessage + e.getMessage());
					e.printStackTrace();
				}
			}
		});
		
		// The dialog closes whether or not the clone succeeded; callers tell the two cases apart
		// by addedOffering.
		super.okPressed();
	}
	
	public static boolean cloneOffering(ITreeNode offeringNode, List cloneList) {
		CloneOfferingDialog dlg = new CloneOfferingDialog(Display.getDefault().getActiveShell(), offeringNode);
		dlg.open();
		// open blocks until the dialog closes, so the flag and the clone are final when read here.
		if (dlg.addedOffering) {
			cloneList.add(dlg.clone);
			return true;
		}
		return false;
	}
}
