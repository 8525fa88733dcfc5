/*
 * Action that hands two or more selected offerings to the aggregation dialog. When the dialog
 * reports a change, it refreshes the viewer and selects the first offering the dialog produced.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.dialogs.AggregateOfferingsDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;

public class AggregateOfferingsAction extends ROSAction {

	public AggregateOfferingsAction(StructuredViewer viewer) {
		super(viewer, Messages.AggregateOfferingsAction_actionName);
		setToolTipText(Messages.AggregateOfferingsAction_toolTipText);
		setEnabled(false);
	}

	public void setEnabled(SelectionProperties sp) {
		// Enabled only for a non-empty, all-offering selection of more than one item. Two
		// offerings give homogenous true and single false, so the action is enabled; one offering
		// gives single true, so it is disabled.
		boolean isSingleOffering = sp.isSingle() && sp.getHomogenousObject() instanceof IOffering;
		boolean isHomogenousOffering = !sp.isEmpty() && sp.getHomogenousObject() instanceof IOffering;
		setEnabled(isHomogenousOffering && !isSingleOffering);
	}

	public void run() {
		List offeringNodes = getSelectedComponentNodes(getSelection(), false);
		List newOfferings = new ArrayList();
		boolean needsRefresh = AggregateOfferingsDialog.aggregateOfferings(offeringNodes, newOfferings);
		
		if (needsRefresh) {
			refreshViewer();
			// When the dialog returns true, newOfferings must hold at least one offering, or
			// get(0) throws.
			ITreeNode offering0Node = getNodeProvider().getNode(newOfferings.get(0));
			selectNode(offering0Node);
		}
	}
}
