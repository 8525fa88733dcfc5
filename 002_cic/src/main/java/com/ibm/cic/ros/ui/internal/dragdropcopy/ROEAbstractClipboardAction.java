/*
 * Base for the tree clipboard actions: it holds the shared SWT clipboard and starts disabled. On
 * each selection change it reduces the selection to a CutPasteUtils kind, which subclasses turn
 * into their enabled state in onSelectionKindChanged.
 */
package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.Clipboard;

public abstract class ROEAbstractClipboardAction extends ViewerAction
{
    private Clipboard clipboard;

	public ROEAbstractClipboardAction(StructuredViewer viewer, Clipboard clipboard,
            String text, ImageDescriptor descr) {
        super(viewer, text, descr);
        this.clipboard = clipboard;
		this.setEnabled(false);
    }

    /**
     * This overload does not enable anything itself; the decision is left to the subclass hook.
     */
    public void setEnabled(SelectionProperties sp) {
        final int selectionKind = CutPasteUtils.getSelectionKind(sp);
        onSelectionKindChanged(selectionKind, sp);
    }

	protected abstract void onSelectionKindChanged(int kind, SelectionProperties sp);
    
    protected Clipboard getClipboard() {
        return this.clipboard;
    }
    
    
}
