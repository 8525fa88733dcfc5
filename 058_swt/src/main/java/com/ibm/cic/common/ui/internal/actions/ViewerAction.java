package com.ibm.cic.common.ui.internal.actions;

import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.viewers.INodeProvider;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * An action on the selection of a viewer of tree nodes: each selection change of the viewer sets its enablement
 * through setEnabled(SelectionProperties).
 */
public abstract class ViewerAction extends Action implements ISelectionChangedListener {

	private final StructuredViewer viewer;

	public ViewerAction(StructuredViewer viewer, String text) {
		super(text);
		this.viewer = viewer;
		if (viewer != null) {
			viewer.addSelectionChangedListener(this);
		}
	}

	public ViewerAction(StructuredViewer viewer, String text, ImageDescriptor image) {
		this(viewer, text);
		setImageDescriptor(image);
	}

	/** Sets the enablement for a selection of the viewer. */
	public abstract void setEnabled(SelectionProperties selection);

	public void selectionChanged(SelectionChangedEvent event) {
		setEnabled(new SelectionProperties(event.getSelection()));
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	/** @return the viewer's selection */
	public IStructuredSelection getSelection() {
		return (IStructuredSelection) viewer.getSelection();
	}

	/** @return the viewer's content provider, which finds the nodes of model objects */
	public INodeProvider getNodeProvider() {
		return (INodeProvider) viewer.getContentProvider();
	}

	protected Shell getShell() {
		return viewer.getControl().getShell();
	}

	protected void refreshViewer() {
		viewer.refresh();
	}

	/** Selects node in the viewer and shows it. */
	protected void selectNode(ITreeNode node) {
		viewer.setSelection(new StructuredSelection(node), true);
	}

	/** Selects those nodes in the viewer and shows them. */
	protected void selectNodes(List nodes) {
		viewer.setSelection(new StructuredSelection(nodes), true);
	}

	/**
	 * @return an action without text that runs this one, with its images, its text as tool tip and
	 *         its enablement at this moment
	 */
	public IAction createTextlessClone() {
		Action clone = new Action("", getStyle()) { //$NON-NLS-1$
			public void runWithEvent(Event event) {
				ViewerAction.this.runWithEvent(event);
			}
		};
		clone.setImageDescriptor(getImageDescriptor());
		clone.setDisabledImageDescriptor(getDisabledImageDescriptor());
		clone.setToolTipText(getText());
		clone.setEnabled(isEnabled());
		return clone;
	}
}
