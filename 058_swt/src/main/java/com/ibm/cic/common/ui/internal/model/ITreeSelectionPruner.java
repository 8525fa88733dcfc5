package com.ibm.cic.common.ui.internal.model;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Reduces a selection of tree nodes to the nodes none of whose ancestors is selected.
 */
public interface ITreeSelectionPruner {

	void setSelection(IStructuredSelection selection);

	/** @return the selected nodes that have no selected ancestor */
	List harvest();
}
