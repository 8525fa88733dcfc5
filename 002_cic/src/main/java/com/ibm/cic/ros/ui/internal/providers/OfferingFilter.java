/*
 * Hides offerings whose type is not picked by a bit mask and lets every other node through. The
 * constructor turns each set bit into an OfferingProperty.Type, and select checks the offering's
 * type against that list. For example, mask 5 (ORIGINAL | LICENSE) keeps original and license
 * offerings and hides custom ones, while mask 0 hides every offering.
 */
package com.ibm.cic.ros.ui.internal.providers;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OfferingFilter extends ViewerFilter
{
	public static final int ORIGINAL = 1;
	public static final int CUSTOM = 2;
	public static final int LICENSE = 4;
	/**
	 * Equals 7, the value that keeps all three offering types.
	 */
	public static final int ALL_TYPES = ORIGINAL | CUSTOM | LICENSE;

	private List offeringTypes = new Vector();

	public OfferingFilter(final int offeringTypeMask)
	{
		if ((offeringTypeMask & ORIGINAL) == ORIGINAL)
			offeringTypes.add(OfferingProperty.Type.ORIGINAL);
		if ((offeringTypeMask & CUSTOM) == CUSTOM)
			offeringTypes.add(OfferingProperty.Type.CUSTOM);
		if ((offeringTypeMask & LICENSE) == LICENSE)
			offeringTypes.add(OfferingProperty.Type.LICENSE);
	}

	// **************************************************************************
	// ViewerFilter
	// **************************************************************************

	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		// Every element must be an ITreeNode; nodes whose object is not an offering always pass.
		ITreeNode node = (ITreeNode) element;
		Object content = node.getObject();
		if (content instanceof IOffering)
		{
			IOffering offering = (IOffering) content;
			OfferingProperty.Type type = OfferingProperty.getType(offering);
			return offeringTypes.contains(type);
		} else
		{
			return true;
		}
	}
}
