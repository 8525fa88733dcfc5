/*
 * Accepts tree drops and routes them by what is being dragged: offerings and fixes go to writable
 * repository nodes, and features or groups go to positions within their own offering. The dragged
 * list is recovered from the ROETransfer singleton and classified with
 * CutPasteUtils.getSelectionKind; that kind sets the default move or copy operation and picks the
 * validation rule. performDrop hands the data to CutPasteUtils, then refreshes the viewer and
 * selects the resulting nodes.
 */
package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.providers.ROEContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

public class ROEDropTargetAdapter extends ViewerDropAdapter
{
	
	public ROEDropTargetAdapter(Viewer viewer) {
        super(viewer);
    }

    /*
     * calls dragOperationChanged during enter to set up the first visual appearance
     */
    public void dragEnter(DropTargetEvent event) {
    	// Runs before the superclass so the first feedback already uses the adjusted operation.
    	dragOperationChanged(event);
        super.dragEnter(event);
    }

    public void dragOperationChanged(DropTargetEvent event) {
        // Feature kinds default to move and component kinds to copy; REPOSITORIES, OFFERINGS and
        // UNKNOWN leave the operation the user chose.
        switch (CutPasteUtils.getSelectionKind(getPropertiesOfDraggedData(event.currentDataType))) {
            case CutPasteUtils.FEATURES:
            case CutPasteUtils.GROUPS:
            case CutPasteUtils.FEATURE_BASES:
                event.detail = DND.DROP_MOVE;
                break;
            case CutPasteUtils.REPOSITORIES:
                break;
            case CutPasteUtils.FIXES:
            case CutPasteUtils.COMPONENTS:
                event.detail = DND.DROP_COPY;
                break;
        }
        super.dragOperationChanged(event);
    }

	public boolean validateDrop(Object target, int operation, TransferData transferData){
	    final SelectionProperties sp = getPropertiesOfDraggedData(transferData);
		switch (CutPasteUtils.getSelectionKind(sp)) {
			case CutPasteUtils.FIXES:
			case CutPasteUtils.OFFERINGS:
            case CutPasteUtils.COMPONENTS:
			    return validateWritableRepositoryTarget(target);
            case CutPasteUtils.FEATURES:
		    case CutPasteUtils.GROUPS:
            case CutPasteUtils.FEATURE_BASES:
		        return validateSameWritableOffering(sp, target);
			default: 
				//includes case CutPasteUtils.REPOSITORIES: not allowed
				return false;
		}
	}

	/**
	 * Creates a SelectionProperties for a given TransferData object.
	 * 
	 * should never be <code>null</code>.
	 */
    private SelectionProperties getPropertiesOfDraggedData(TransferData data) {
        // For an unsupported transfer type the selection stays null and is passed to
        // SelectionProperties as is.
        IStructuredSelection dragged = null;
        ROETransfer transfer = ROETransfer.getInstance();
        if (transfer.isSupportedType(data)) {
            // ROETransfer returns the list object it stored in javaToNative, not data decoded from
            // the platform.
            Object o = transfer.nativeToJava(data);
            dragged = new StructuredSelection((List)o);
        } 
        SelectionProperties sp = new SelectionProperties(dragged);
        return sp;
    }

    private boolean validateWritableRepositoryTarget(Object target) {
		if (target == null) {
			return false;
		}
		ITreeNode targetNode = (ITreeNode)target;
		// target is reassigned from the tree node to its model object.
		target = targetNode.getObject();
		if (!(target instanceof IRepository)) {
			return false;
		}
	
		IRepository targetRepository = (IRepository)target;
		return targetRepository.isWritable();
	}
	
	/**
	 * Validates if the target object is in the same offering as <code>sourceProperties</code>, and in a writable repository.
	 * @param sourceProperties 
	 * @return <code>true</code> if the target is ok.
	 */
	private boolean validateSameWritableOffering(SelectionProperties sourceProperties, Object target) {
		if (target == null) {
			return false;
		}

		ITreeNode targetNode = (ITreeNode) target;
        if (ROEModelUtils.isInReadonlyRepository(targetNode)) {
            return false;
        }

        target = targetNode.getObject();
		// A feature accepts drops only before or after it; offerings and groups accept any
		// location.
		if (target instanceof IFeature) {
			switch (getCurrentLocation()) {
				case LOCATION_BEFORE:
				case LOCATION_AFTER:
					break;	//ok
				default:
					return false;
			}
		} else if (target instanceof IOffering || target instanceof IFeatureGroup) {
			//ok
		} else {
			return false;
		}

		
		// The source offering comes from sourceProperties.getSingleNode().
		IOffering sourceOffering = ROEModelUtils.getOffering(sourceProperties.getSingleNode());
		IOffering targetOffering = ROEModelUtils.getOffering(targetNode);
		
		if (targetOffering.equals(sourceOffering)) {
			return true;
		} else {
			return false;
		}
		 
	}

	public boolean performDrop(Object data) {
	    boolean result = false;
		ITreeNode targetNode = (ITreeNode) getCurrentTarget();
        List createdComponents = new ArrayList();
		// A repository target means a component copy; with DROP_COPY as the operation isCopy is
		// true, otherwise copyComponents may aggregate. Any other target is a feature move.
		if (targetNode.getObject() instanceof IRepository) {
            List targetNodes = new ArrayList(1);
            targetNodes.add( targetNode );
            result = CutPasteUtils.copyComponents((List) data, targetNodes, getCurrentLocation(), getCurrentOperation() == DND.DROP_COPY, createdComponents);
		} else {
	        result = CutPasteUtils.moveFeatures((List) data, targetNode, getCurrentLocation(), createdComponents);
		}

        if (result) {
			// The refresh runs first so the content provider has nodes for the newly created or
			// moved model objects.
			getViewer().refresh();
			//find nodes to select: may fail, as we don't know the new node name for copies!
			ROEContentProvider contentProvider = (ROEContentProvider)((StructuredViewer)getViewer()).getContentProvider();
			// Maps the moved or created model objects back to tree nodes under the target; copies
			// may not be found.
			List newNodes = contentProvider.getNodes(targetNode, createdComponents);

			ISelection selection = new StructuredSelection(newNodes);
			getViewer().setSelection(selection, true);
		}

		return result;
	}

	
}
