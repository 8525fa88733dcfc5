/*
 * Serves the dragged tree nodes to SWT drag and drop. The same validated list of either feature
 * nodes or component nodes decides whether a drag may start and becomes the payload in
 * dragSetData.
 */
package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROESelectionTreePruner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class ROEDragSourceAdapter extends DragSourceAdapter {
	
    private ISelectionProvider provider;

    public ROEDragSourceAdapter(ISelectionProvider sel) {
        super();
        this.provider = sel;
    }

    public void dragStart(DragSourceEvent event) {
        // A drag starts only when the validated list is non-empty.
        event.doit = getValidatedSelection(provider.getSelection()).size() > 0;
    }

    public void dragSetData(DragSourceEvent event) {
        // The selection is validated again here, at the moment the data is requested.
        event.data = getValidatedSelection(provider.getSelection());
    }

    /**
     *
     * @param s a structured selection
     * @return a list containing the valid nodes. empty, if none are valid selected.
     */
	public static List /*ITreeNode*/ getValidatedSelection(ISelection s) {
		if (!(s instanceof IStructuredSelection)) {
			return Collections.EMPTY_LIST;
		}
	    IStructuredSelection selection = (IStructuredSelection)s;
        // Pruning runs before classification, so each node is checked after ROESelectionTreePruner
        // has reduced the selection.
        final List pruned = ROESelectionTreePruner.prune(selection);
        final List /*<ITreeNode>*/ features = new ArrayList();
        final List /*<ITreeNode>*/ components = new ArrayList();
        for (Iterator it = pruned.iterator(); it.hasNext();) {
            final ITreeNode node = (ITreeNode) it.next();
            final Object element = node.getObject();
            if (element instanceof IFeatureBase) {
                features.add( node );
            } else if (ROEModelUtils.isComponent(element)) {
                components.add( node );
            } else {
                // A single node that is neither a feature base nor a component rejects the whole
                // selection.
                return Collections.EMPTY_LIST;
            }
        }
        // Exactly one category must be present; a mix of features and components, or an empty
        // selection, yields the empty list.
        if (features.size() == 0 && components.size() > 0) {
            return components;
        } else if (features.size() > 0 && components.size() == 0) {
            return features;
        } else
            return Collections.EMPTY_LIST;
	}

}
