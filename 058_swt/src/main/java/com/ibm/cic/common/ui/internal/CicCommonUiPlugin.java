package com.ibm.cic.common.ui.internal;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Activator of the common UI plug-in (com.ibm.cic.common.ui).
 */
public class CicCommonUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.cic.common.ui"; //$NON-NLS-1$

	private static CicCommonUiPlugin plugin;

	/** the image cache of the plug-in's images, made at first use */
	private CommonUILabelProvider labelProvider;

	/** the shell of the progress dialog runWithSocketMonitor has open, else null */
	private Shell progressDlgShell;

	public CicCommonUiPlugin() {
		plugin = this;
	}

	public static CicCommonUiPlugin getDefault() {
		return plugin;
	}

	public synchronized CommonUILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new CommonUILabelProvider();
		}
		return labelProvider;
	}

	/**
	 * @return the shell of the progress dialog of a running runWithSocketMonitor, or null
	 */
	public Shell getTimeTriggeredProgressDlgShell() {
		return progressDlgShell;
	}

	/**
	 * Runs runnable in a forked thread under a progress dialog of the active workbench window; network
	 * waits inside it report to the dialog's monitor and stop when it is cancelled.
	 */
	public void runWithSocketMonitor(boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException,
			InterruptedException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = window != null ? window.getShell() : PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent) {
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				progressDlgShell = shell;
			}
		};
		try {
			dialog.run(true, cancelable, runnable);
		} finally {
			progressDlgShell = null;
		}
	}
}
