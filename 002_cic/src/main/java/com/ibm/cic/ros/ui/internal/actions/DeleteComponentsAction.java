/*
 * Action that deletes a selection of components of one kind through the delete dialog and
 * refreshes the viewer when the dialog reports a change. Holding Shift, whether with the Delete
 * key or on the menu event, requests the physical delete.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.ros.ui.internal.dialogs.DeleteComponentsDialog;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public class DeleteComponentsAction extends ROSAction {

	public DeleteComponentsAction(StructuredViewer viewer) {
		super(viewer, Messages.DeleteComponentsAction_actionName);
		setToolTipText(Messages.DeleteComponentsAction_toolTipText);
		setImageDescriptor(ROSAuthorUIImages.DESC_DELETE_OBJ);
		viewer.getControl().addKeyListener(new KeyAdapter() { 
			public void keyReleased(KeyEvent e) {
				// (stateMask | SHIFT) == SHIFT holds only for no modifiers or Shift alone.
				// Ctrl+Del gives CTRL|SHIFT, which differs from SHIFT, so it is ignored.
				if (e.keyCode == SWT.DEL &&              // DEL key
						(e.stateMask|SWT.SHIFT) == SWT.SHIFT && // allow shift modifier only
						isEnabled()) {
					runWithStateMask(e.stateMask);
				}
			}
		});
		setEnabled(false);
	}
	
    public void setEnabled(SelectionProperties sp) {
    	boolean isHomogenousComponents = ROEModelUtils.isHomogenousComponentSelection(sp);
        // Also requires the parent repository of every selected node to be writable.
        setEnabled(isHomogenousComponents && areAllParentRepositoriesWritable(sp.getSelection()));
    }

	public void run() {
		// Without an event there are no modifiers, so run always asks for the ordinary delete.
		runWithStateMask(0);
	}
	
	public void runWithEvent(Event event) {
		runWithStateMask(event.stateMask);
	}
	
	public void runWithStateMask(int stateMask) {
		boolean physDelete = (stateMask&SWT.SHIFT) != 0;
		boolean needsRefresh = DeleteComponentsDialog.deleteComponents(getSelection(), physDelete);
		
		if (needsRefresh) {
			refreshViewer();
		}
	}

}
