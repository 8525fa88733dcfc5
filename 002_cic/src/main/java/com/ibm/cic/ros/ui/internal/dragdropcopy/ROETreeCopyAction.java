/*
 * Copy action for the tree: it is enabled by selection kind, and running it places the selected
 * node list on the clipboard through ROETransfer.
 */
package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class ROETreeCopyAction extends ROEAbstractClipboardAction
{
    public ROETreeCopyAction(StructuredViewer viewer, Clipboard clipboard) {
        super( viewer, clipboard, Messages.ROETreeCopyAction_copy, ROSAuthorUIImages.DESC_COPY );
        this.setDisabledImageDescriptor( ROSAuthorUIImages.DESC_COPY_DIS );
    }

	protected void onSelectionKindChanged(int kind, SelectionProperties sp) {
		// Any kind with a bit outside OFFERINGS, such as FIXES (16) or COMPONENTS (18), disables
		// copy.
		this.setEnabled(((kind & CutPasteUtils.OFFERINGS) == kind));
	}

    public void run() {
        if (!isEnabled()) {
            return;
        }
        IStructuredSelection ssel = (IStructuredSelection) getViewer().getSelection();
        List nodes = ssel.toList();
        // ROETransfer keeps the list object itself and gives the platform only a one-byte marker.
        getClipboard().setContents(new Object[] { nodes }, new Transfer[] { ROETransfer.getInstance() });
    }

}
