package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;

public abstract class BaseSaveAction extends ROSAction {

	public BaseSaveAction(StructuredViewer viewer, String text) {
		super(viewer, text);
	}

	/**
	 * Runs forked and cancelable under the workbench progress service. A component that fails to
	 * save is shown to the user (doSaveOne); other failures are only printed, interruption is
	 * ignored, and the viewer is refreshed in every case.
	 */
	public void saveComponentNodes(final List componentNodes) {
		try {
			ROSAuthorUI.getActiveWorkbenchWindow().run(true, true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							doSaveMany(monitor, componentNodes);
						}
					});
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e) {
			// ignored
		}

		refreshViewer();
	}
	
	public void doSaveMany(IProgressMonitor monitor,
			Collection componentNodes) {
		
		Display display = getViewer().getControl().getDisplay();

		// One work unit per node. Clean nodes also count, so the monitor reaches the total.
		monitor.beginTask(Messages.SaveAction_savingTaskName, componentNodes
				.size());

		try {
			for (Iterator it = componentNodes.iterator(); it.hasNext();) {
				ContentWrapper componentNode = (ContentWrapper) it.next();
				if (ContentWrapper.isDirty(componentNode)) {
					doSaveOne(display, componentNode);
				}
				monitor.worked(1);
				// Cancellation is checked after each node. Nodes already saved stay saved, and the
				// finally block still calls done.
				if (monitor.isCanceled()) {
					return;
				}
			}
		} finally {
			monitor.done();
		}
	}

	private void doSaveOne(final Display display, ITreeNode componentNode) {
		try {
			IContent component = (IContent) componentNode.getObject();
			// The dirty flag is cleared only after saveContent succeeds. An IOException or an error
			// status leaves the node dirty so it is saved again next time.
			IStatus status = component.getRepository().saveContent(component);
			if (status.matches(IStatus.ERROR))
				throw new IOException(status.getMessage());
			ContentWrapper.resetDirty(componentNode);
			ContentWrapper.invalidate(componentNode);
		} catch (final IOException e) {
			e.printStackTrace();
			display.syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(display.getActiveShell(), Messages.SaveAction_savingTaskName, e.toString());
				}
			});
		}
	}

}
