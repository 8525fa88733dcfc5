/*
 * Creates a new repository at a directory chosen through an SWT directory dialog, as the creating
 * variant of AbstractRepositoryDialog. getRepo asks the default group whether the location can be
 * created and stores that status through rpr, so getRepoErrMsg can later show its message.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class NewRepositoryDialog extends AbstractRepositoryDialog {

	private DirectoryDialog dlg;

	public NewRepositoryDialog(Shell shell) {
		super(shell);
	}

	protected String getBrowseText() {
		return Messages.AddRepositoryDialog_newRepTitle;
	}

	protected IStatus validateLocation(String location) {
		return Status.OK_STATUS; // let repository API validate it
	}

	protected IRepository getRepo(String location) {
		RepositoryGroup group = RepositoryGroup.getDefault();
		IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForNewRepository(group, location);

		IStatus status = group.canCreateRepository(repInfo);
		// The status returned by rpr decides whether creation is attempted; a failed check yields
		// null without trying.
		status = rpr.setRepositoryStatus(status);
		if(status.isOK()) {
			try {
				return group.createRepository(repInfo);
			} catch (CoreException e) {
				// This shouldn't happen, since we already did a 'can
				// create' but just in case....
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null means either the check failed or createRepository threw.
		return null;
	}

	protected String getRepoErrMsg() {
		// A stored non-OK status supplies the specific message. Otherwise the generic failure text
		// is used, for example after an exception despite an OK check.
		if (rpr != null && rpr.getRepositoryStatus() != null && !rpr.getRepositoryStatus().isOK()) {
			return rpr.getRepositoryStatus().getMessage();
		}
		return Messages.CreateRepFailedMsg;
	}

	protected void createDialog(Shell shell) {
		// Must run before openDialog, which uses dlg.
		dlg = new DirectoryDialog(shell);
	}

	protected String openDialog() {
		dlg.setFilterPath(getHistoryPath());
		dlg.setMessage(getBrowseMessage());
		dlg.setText(getBrowseText());

		// Returns the chosen directory path, or null if the user cancels.
		return dlg.open();
	}
}
