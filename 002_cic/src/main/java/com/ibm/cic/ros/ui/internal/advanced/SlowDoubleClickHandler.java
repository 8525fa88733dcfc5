/*
 * Runs an action after a slow second click on an item that is already the single selection in a
 * tree. Selection events keep selectedNode current, and a left mouse-down on that same item
 * schedules the action 500 ms later on a daemon timer thread, which hands it to the UI thread. A
 * later press, a focus loss or a drag start cancels the pending run, so a fast double-click or a
 * drag does not fire it.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class SlowDoubleClickHandler implements ISelectionChangedListener, Listener {
	private TreeViewer viewer;
	private IAction action;
	private ITreeNode selectedNode = null;
	
	private Timer timer = new Timer(true);
	private class RunRenameActionTask extends TimerTask {
		public void run() {
			// The action runs on the UI thread, and syncExec blocks the timer thread until it
			// returns.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					action.run();
				}
			});
			runRenameActionTask = null;
		}
	}
	private RunRenameActionTask runRenameActionTask = null;


	public SlowDoubleClickHandler(TreeViewer viewer, IAction action) {
		this.action = action;
		this.viewer = viewer;
		viewer.addSelectionChangedListener(this);
		viewer.getControl().addListener(SWT.MouseDown, this);
		viewer.getControl().addListener(SWT.FocusOut, this);
		viewer.getControl().addListener(SWT.DragDetect, this);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		SelectionProperties sp = new SelectionProperties((IStructuredSelection)event.getSelection());
		if (sp.isSingle()) {
			selectedNode = sp.getSingleNode();
		} else {
			selectedNode = null;
		}
	}

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseDown:
			handleMouseDown(event);
			break;
		case SWT.FocusOut:		// fall through
		case SWT.DragDetect:
			handleCancel(event);
			break;
		}
	}

	private void handleMouseDown(Event event) {
		// Cancelling before any early return means every press, even on empty space or with
		// another button, stops a pending run.
		if (runRenameActionTask != null)
			runRenameActionTask.cancel();
		
		if (selectedNode == null)
			return;
		
		if (event.button != 1)
			return;
		
		TreeItem ti = viewer.getTree().getItem(new Point(event.x, event.y));
		if (ti == null)
			return;
		
		ITreeNode tiNode = (ITreeNode)ti.getData();

		// This is an identity check on the wrapped model objects, so only a press on the selected
		// item arms the timer.
		if (tiNode.getObject() != selectedNode.getObject())
			return;
		
		if (action.isEnabled()) {
			runRenameActionTask = new RunRenameActionTask();
			timer.schedule(runRenameActionTask, 500);
		}
	}
	
	private void handleCancel(Object ev) {
		if (runRenameActionTask != null)
			runRenameActionTask.cancel();
	}
}
