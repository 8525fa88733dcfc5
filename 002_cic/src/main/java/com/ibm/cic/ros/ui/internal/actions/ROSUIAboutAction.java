package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.core.RosCore;
import com.ibm.cic.common.ui.internal.dialogs.CicAboutDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.osgi.framework.Version;

/**
 * This provides the about dialog for the ROS UIs.
 */
public class ROSUIAboutAction extends Action implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;

    /**
     * Constructor provides this object with an instance of a workbench window.
     * 
     * @param window
     */
    public ROSUIAboutAction(IWorkbenchWindow window) {
        this.window = window;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow windows) {
        this.window = windows;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }

    /**
     * Run the action.
     */
    public void run() {
        String versionString;
        // The version may be null, for example when it cannot be determined; "0.0.0" is shown in
        // that case instead of failing.
        final Version puVersion = RosCore.getRunningPUVersion();
        if (puVersion != null) {
            versionString = puVersion.toString();
        } else {
            versionString = "0.0.0"; //$NON-NLS-1$
        }
        // Uses the window given either to the constructor or to init, whichever was set last; it
        // must not be null when run is called.
        CicAboutDialog dlg = new CicAboutDialog(this.window.getShell(), versionString, 110);
        dlg.open();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged( org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
