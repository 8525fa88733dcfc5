package com.ibm.cic.author.ros.ui.preferences;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the workbench preferences dialog, either as a window action delegate or as a plain action.
 */
public class OpenPreferenceDlgAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public OpenPreferenceDlgAction() {
		super();
	}

	/**
	 * The constructor.
	 */
	public OpenPreferenceDlgAction(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * The action has been activated. The argument of the method represents the 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		run();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Nothing opens until a window is set by the constructor or init, and nothing opens after
		// dispose.
		if (window == null)
			return;

		// The help flag is global to tray dialogs, so it is switched off again after open returns.
		TrayDialog.setDialogHelpAvailable(true); // show help

		// With all arguments null there is no parent shell, no preselected page and no page
		// filter.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, null, null, null);

		dialog.open();

		TrayDialog.setDialogHelpAvailable(false); // remove Help
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of the 'real' action here if we want, but this can only happen after
	 * the delegate has been created.
	 * 
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Releases the cached window.
	 * 
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
		window = null;
	}

	/**
	 * Caches the workbench window.
	 * 
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
