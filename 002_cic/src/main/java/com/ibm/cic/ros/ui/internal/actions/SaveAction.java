/*
 * Keeps a save command enabled only while at least one selected node belongs to a dirty component,
 * and saves those components when run. Changes in dirty state arrive through the two listener
 * callbacks. Each one recomputes enablement from the viewer's current selection on the display
 * thread. run then hands the selected component nodes to the inherited save routine and disables
 * the action.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.providers.ROEContentProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * This action saves the selected components if they are dirty.
 *
 */
public class SaveAction extends BaseSaveAction implements ROEContentProvider.IDirtiedListener {

    /**
     * @param viewer
     */
    public SaveAction(StructuredViewer viewer) {
        super(viewer, Messages.SaveAction_actionName);
        setToolTipText(Messages.SaveAction_toolTipText);
        setImageDescriptor(ROSAuthorUIImages.DESC_SAVE_FILE_LCL);
        setDisabledImageDescriptor(ROSAuthorUIImages.DESC_SAVE_FILE_DLCL);
        // Starts disabled; a later selection change or dirty-state callback recomputes enablement.
        setEnabled(false);
    }

    /**
     * Recomputes the enablement from the current viewer selection on the UI thread
     */
    private void setEnabled() {
        // syncExec blocks the caller until the recomputation has run on the display thread, so a
        // callback made from another thread still reads the selection and changes the action
        // there.
        getViewer().getControl().getDisplay().syncExec(new Runnable() {
            public void run() {
                ISelection sel = getViewer().getSelection();
                setEnabled(new SelectionProperties(sel));
            }
        });

    }

    /**
     * @see com.ibm.cic.ros.ui.internal.actions.BaseSaveAction#setEnabled(com.ibm.cic.common.ui.internal.SelectionProperties)
     */
    @Override
    public void setEnabled(SelectionProperties props) {
        boolean enable = false;
        // Stops at the first selected node whose component is dirty and skips nodes with no
        // component node. For example, selecting an unchanged component together with a feature
        // inside a dirty one enables the action.
        for (Iterator it = props.getSelection().iterator(); it.hasNext();) {
            ITreeNode node = (ITreeNode) it.next();
            ITreeNode node2 = ROEModelUtils.getComponentNode(node);
            if (node2 != null && ContentWrapper.isDirty(node2)) {
                enable = true;
                break;
            }
        }
        setEnabled(enable);
    }

    /**
     * @see com.ibm.cic.ros.ui.internal.providers.ROEContentProvider.IDirtiedListener#componentDirtyChanged(com.ibm.cic.common.ui.internal.model.ITreeNode)
     */
    public void componentDirtyChanged(ITreeNode component) {
        setEnabled();
    }

    /**
     * @see com.ibm.cic.ros.ui.internal.providers.ROEContentProvider.IDirtiedListener#componentsPotentiallyDeleted()
     */
    public void componentsPotentiallyDeleted() {
        setEnabled();
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        List components = getSelectedComponentNodes(getSelection(), true);
        saveComponentNodes(components);
        // Disables itself after saving without re-reading dirty state; a later selection or dirty
        // callback can enable it again.
        setEnabled(false);
    }


}
