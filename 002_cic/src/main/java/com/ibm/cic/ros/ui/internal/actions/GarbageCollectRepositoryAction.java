/*
 * Starts garbage collection of the selected repositories through GarbageCollectRepositoriesDialog
 * and passes along whether Shift was held when the action was triggered. It is enabled when the
 * selection holds only repositories and at least one of them is writable.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.ros.ui.internal.dialogs.GarbageCollectRepositoriesDialog;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Garbage collects the selected repositories. 
 */
public class GarbageCollectRepositoryAction extends ViewerAction {

	public GarbageCollectRepositoryAction(StructuredViewer viewer) {
		super(viewer, Messages.GarbageCollectRepositoryAction_actionName); 
		setToolTipText(Messages.GarbageCollectRepositoryAction_toolTipText); 
		setImageDescriptor(ROSAuthorUIImages.DESC_REMOVE_REPOSITORY_ENA);
		setDisabledImageDescriptor(ROSAuthorUIImages.DESC_REMOVE_REPOSITORY_DIS);
		setEnabled(false);
	}

	@Override
	public void setEnabled(SelectionProperties sp) {
		// For example, if two repositories are selected and only the second is writable, the
		// action is enabled; if neither is writable, or the selection mixes repositories with
		// other objects, it stays disabled.
		boolean enabled = sp.isHomogenous() && sp.getHomogenousObject() instanceof IRepository;
		if (enabled) {
			// Enabled as soon as one selected repository is writable
			for (Iterator iter = sp.getObjects().iterator(); iter.hasNext();) {
				IRepository repository = (IRepository)iter.next();
				if (repository.isWritable()) {
					setEnabled(true);
					return;
				}
			}
		}
		setEnabled(false);
	}

	@Override
	public void run() {
		// Called without an event, so no modifier keys are assumed and the Shift flag passed on is
		// false.
		runWithStateMask(0);
	}

	public void runWithEvent(Event event) {
		runWithStateMask(event.stateMask);
	}
	
	public void runWithStateMask(int stateMask) {
		GarbageCollectRepositoriesDialog.garbageCollectRepositories(getSelection(), (stateMask & SWT.SHIFT) != 0);
	}
}
