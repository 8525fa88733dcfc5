package com.ibm.cic.ros.ui.internal.providers;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the destination repositories of the combo by their location, which is what the user types in it.
 */
public class DestinationLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof IRepository) {
			return ((IRepository) element).getLocationStr();
		}
		return super.getText(element);
	}
}
