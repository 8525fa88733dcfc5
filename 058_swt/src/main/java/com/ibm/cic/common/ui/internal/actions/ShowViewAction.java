/*
 * Switches the window to a perspective and then opens a view in it, reporting any failure through
 * the workbench status manager instead of throwing.
 */
package com.ibm.cic.common.ui.internal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Shows a perspective in the window and opens a view in it.
 */
public class ShowViewAction extends Action {

	private final IWorkbenchWindow window;
	private final String perspectiveId;
	private final String viewId;

	public ShowViewAction(IWorkbenchWindow window, String perspectiveId, String viewId) {
		this.window = window;
		this.perspectiveId = perspectiveId;
		this.viewId = viewId;
	}

	public void run() {
		try {
			// showPerspective returns the page of that perspective in this window, so the view
			// opens inside it.
			IWorkbenchPage page = window.getWorkbench().showPerspective(perspectiveId, window);
			page.showView(viewId);
		} catch (PartInitException e) {
			// Both failures are shown to the user and written to the log; showView can throw
			// PartInitException and showPerspective WorkbenchException.
			StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
		} catch (WorkbenchException e) {
			StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
		}
	}
}
