/*
 * Lets the user pick an existing repository by browsing to a file. The native file dialog is
 * filtered to repository.config, jar and zip files and opens at the history path. A chosen
 * location is accepted only if the default repository group can add it as an existing repository.
 * createDialog must run before openDialog, because it creates dlg.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class BrowseDirectoryDialog extends
        AbstractRepositoryDialog {
    
    private FileDialog dlg;

    public BrowseDirectoryDialog(Shell shell) {
        super(shell);
    }

    protected String getBrowseMessage() {
        return Messages.AddRepositoryDialog_browseDialogMessage;

    }

    protected String getBrowseText() {
        return Messages.AddRepositoryDialog_browseDialogTitle;
    }

    /**
     * Only locations that the default group would accept as existing repositories pass. Any other
     * location yields an ERROR status carrying the bundle's symbolic name.
     */
    protected IStatus validateLocation(String location) {
        if (isRepositoryDir(location)) {
            return Status.OK_STATUS;
        }
        return new Status(IStatus.ERROR, ROSAuthorUI
                .getBundleSymbolicName(), -1,
                Messages.BrowseDirectoryDialog_errorDialogMessage, null);
    }

    private boolean isRepositoryDir(String loc) {
        RepositoryGroup group = RepositoryGroup.getDefault();
        IRepositoryInfo repInfo = RepositoryUtils
                .createRepInfoForExistingRepository(group, loc);
        return group.canAddExistingRepository(repInfo, null).isOK();
    }

    protected IRepository getRepo(String location) {
        // The location is passed both as name and as location.
        return rpr.getRepositoryNoCreate(location, location, true, true);
    }

    protected String getRepoErrMsg() {
        return rpr.getErrorMessage();
    }

    protected void createDialog(Shell shell) {
        dlg = new FileDialog(shell);
        // A single filter entry whose semicolon-separated patterns match all three file kinds at
        // once.
        dlg.setFilterExtensions(new String[] { "repository.config;*.jar;*.zip" }); //$NON-NLS-1$
    }

    protected String openDialog() {
        dlg.setFilterPath(getHistoryPath());
        dlg.setText(getBrowseText());
        // SWT returns null when the user cancels, so callers receive null.
        String location = dlg.open();
        return location;
    }


}
