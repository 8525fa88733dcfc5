package com.ibm.cic.common.ui.internal.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

/**
 * A view drawn with a form toolkit of its own. A subclass calls super.createPartControl first, then draws with
 * getToolkit(); a view that can be saved tells the workbench of a change of its dirty state with fireDirtyChanged.
 */
public abstract class AbstractCicView extends ViewPart {

	private FormToolkit toolkit;

	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	public Shell getShell() {
		return getSite().getShell();
	}

	/** Tells the workbench that isDirty may give another answer. */
	public void fireDirtyChanged() {
		firePropertyChange(ISaveablePart.PROP_DIRTY);
	}

	public void setFocus() {
	}

	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}
}
