/*
 * Saves every component node the node provider reports, whatever the selection is, and then
 * refreshes the viewer.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * This action saves all components.
 */
public class SaveAllAction extends BaseSaveAction {

	/**
	 * @param viewer
	 */
	public SaveAllAction(StructuredViewer viewer) {
		super(viewer, Messages.SaveAllAction_actionName);
		setToolTipText(Messages.SaveAllAction_toolTipText);
		setImageDescriptor(ROSAuthorUIImages.DESC_SAVE_ALL_ENA);
		setDisabledImageDescriptor(ROSAuthorUIImages.DESC_SAVE_ALL_DIS);
		// Enabled once here and never changed afterwards, because the selection-based setEnabled
		// override below does nothing.
		setEnabled(true);
	}

	/**
	 * @see com.ibm.cic.ros.ui.internal.actions.BaseSaveAction#setEnabled(com.ibm.cic.common.ui.internal.SelectionProperties)
	 */
	public void setEnabled(SelectionProperties selectionProperties) {
		// always enabled
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Collects nodes of every component class from the provider rather than from the viewer
		// selection.
		List components = getNodeProvider().getNodes(ROEModelUtils.getComponentClassArray());
		saveComponentNodes(components);
		refreshViewer();
	}

}
