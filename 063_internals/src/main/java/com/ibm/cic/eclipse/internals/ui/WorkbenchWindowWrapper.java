/*
 * Gives access to the menu manager of an Eclipse workbench window by reaching it through the
 * internal WorkbenchWindow class.
 */
package com.ibm.cic.eclipse.internals.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;

public class WorkbenchWindowWrapper {
	WorkbenchWindow workbenchWindow;

	public WorkbenchWindowWrapper(IWorkbenchWindow window) {
		// The cast fails with ClassCastException for any IWorkbenchWindow that is not a
		// WorkbenchWindow.
		workbenchWindow = (WorkbenchWindow) window;
	}

	public MenuManager getMenuManager() {
		return workbenchWindow.getMenuManager();
	}
 }
