package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.RepositoryPathResolver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick a repository location with a platform dialog, checks it, and opens (or
 * creates) the repository there. A location that fails the check, or a repository that cannot be
 * had, is reported in an error dialog and gives no repository. The last location chosen is
 * remembered per dialog class and offered the next time.
 */
public abstract class AbstractRepositoryDialog {

	private static final String HISTORY_KEY = "location"; //$NON-NLS-1$

	private final Shell shell;
	private final DialogValuesHistoryStorage history;
	protected final RepositoryPathResolver rpr;

	public AbstractRepositoryDialog(Shell shell) {
		this.shell = shell;
		this.rpr = new RepositoryPathResolver(shell);
		this.history = DialogValuesHistoryStorage.getInstance(getClass(), ROSAuthorUI.getDefault().getDialogSettings(), 1);
	}

	/** @return the repository at the location chosen, or null when cancelled or when it cannot be had */
	public IRepository browseToDirectory() {
		createDialog(shell);
		String location = openDialog();
		if (location == null)
			return null;
		IStatus status = validateLocation(location);
		if (!status.isOK()) {
			MessageDialog.openError(shell, getBrowseText(), status.getMessage());
			return null;
		}
		IRepository repository = getRepo(location);
		if (repository == null) {
			MessageDialog.openError(shell, getBrowseText(), getRepoErrMsg());
			return null;
		}
		history.remember(HISTORY_KEY, location);
		return repository;
	}

	/** @return the location chosen last, or the empty string */
	protected String getHistoryPath() {
		return history.getMRU(HISTORY_KEY, ""); //$NON-NLS-1$
	}

	protected String getBrowseMessage() {
		return getBrowseText();
	}

	protected abstract String getBrowseText();

	protected abstract IStatus validateLocation(String location);

	protected abstract IRepository getRepo(String location);

	protected abstract String getRepoErrMsg();

	protected abstract void createDialog(Shell shell);

	/** @return the location chosen, or null when cancelled */
	protected abstract String openDialog();
}
