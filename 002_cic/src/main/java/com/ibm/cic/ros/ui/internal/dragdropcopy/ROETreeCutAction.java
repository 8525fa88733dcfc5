/*
 * Cut action for feature and group nodes. It marks the selected nodes with the IN_TRANSFER
 * property, puts them on the clipboard through ROETransfer, and keeps them in a field until cancel
 * clears the marks. A new cut always cancels the previous one first, so only one set of nodes is
 * marked at a time.
 */
package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class ROETreeCutAction extends ROEAbstractClipboardAction
{
    /**
     * Nodes marked by the latest cut; null when no cut is pending.
     */
    private List/*<ITreeNode>*/ nodes = null;

    public ROETreeCutAction(StructuredViewer viewer, Clipboard clipboard) {
        super( viewer, clipboard, Messages.ROETreeCutAction_cut , ROSAuthorUIImages.DESC_CUT);
        this.setDisabledImageDescriptor( ROSAuthorUIImages.DESC_CUT_DIS );
    }

	protected void onSelectionKindChanged(int kind, SelectionProperties sp) {
	    boolean enabled = false;
        // The mask is 12, so FEATURES, GROUPS and FEATURE_BASES pass, while COMPONENTS (18 & 12 =
        // 0) and OFFERINGS do not.
        if ((kind & (CutPasteUtils.FEATURES | CutPasteUtils.GROUPS)) != 0) {
	        //cut is only allowed on features and groups outside read-only repositories
	        enabled = !ROEModelUtils.isInReadonlyRepository(sp.getSingleNode());
	    } // else: nothing to cut

		this.setEnabled(enabled);
	}

    public void run() {
        if (!isEnabled()) {
            return;
        }
        //cancel previously running transaction, if any:
        cancel();
        //start a new transaction:
        IStructuredSelection ssel = (IStructuredSelection) getViewer().getSelection();
        // The selection list is kept so that cancel can later clear exactly these nodes.
        nodes = ssel.toList();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            ITreeNode node = (ITreeNode) it.next();
            // The property is set and the wrapper invalidated before the viewer update, so the
            // nodes are redrawn in their in-transfer state.
            node.setProperty(ROEProperty.IN_TRANSFER, true);
            ContentWrapper.invalidate(node);
        }
        getClipboard().setContents(new Object[] { nodes }, new Transfer[] { ROETransfer.getInstance() });
        getViewer().update(nodes.toArray(), null);
        getClipboard().getContents(ROETransfer.getInstance());
    }
    /**
     * Cancels a previous cut operation.
     * 
     * Call this method on a non-paste operation.
     */
    public void cancel() {
        // Does nothing when no cut is pending, so calling it repeatedly is harmless.
        if (nodes == null) {
            return;
        }
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            ITreeNode node = (ITreeNode) it.next();
            node.removeProperty(ROEProperty.IN_TRANSFER);
            ContentWrapper.invalidate(node);
        }
        getViewer().update(nodes.toArray(), null);
        // Clearing the field ends the pending cut; a later cancel returns at once.
        nodes = null;
    }
}
