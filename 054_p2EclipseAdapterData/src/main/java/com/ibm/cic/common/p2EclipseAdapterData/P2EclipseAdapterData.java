/*
 * Collects the p2Unit and sizeInfo elements in the order addData receives them. getP2References
 * filters that list to the reference elements. getInstallSizeInfos adds each reference's defined
 * install size to the sizes the superclass reports. toXML writes every element, in order, one per
 * line.
 */
package com.ibm.cic.common.p2EclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;
import com.ibm.cic.common.downloads.SizeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter data of the p2Eclipse adapter: its p2Unit and sizeInfo elements in document order.
 */
public class P2EclipseAdapterData extends IAdapterData implements IP2EclipseAdapterData {

	public static final String ID = "p2Eclipse"; //$NON-NLS-1$

	/**
	 * The insertion order is kept, so toXML and getP2References follow document order.
	 */
	private final List<IP2EclipseData> dataElements = new ArrayList<IP2EclipseData>();

	public void addData(IP2EclipseData data) {
		dataElements.add(data);
	}

	public IP2ReferenceData[] getP2References() {
		List<IP2ReferenceData> result = new ArrayList<IP2ReferenceData>();
		for (Iterator<IP2EclipseData> i = dataElements.iterator(); i.hasNext();) {
			IP2EclipseData data = i.next();
			// Elements that are not references, such as size info elements, are skipped.
			if (data instanceof IP2ReferenceData)
				result.add((IP2ReferenceData) data);
		}
		// The array is empty, not null, when no reference has been added.
		return result.toArray(new IP2ReferenceData[result.size()]);
	}

	/**
	 * The sizeInfo elements' install sizes and those the p2Unit elements give.
	 */
	public Collection getInstallSizeInfos() {
		// The superclass's sizes are copied into a new list before the reference sizes are
		// appended.
		List result = new ArrayList(super.getInstallSizeInfos());
		IP2ReferenceData[] references = getP2References();
		for (int i = 0; i < references.length; i++) {
			final SizeInfo size = references[i].getSizeInfo();
			// A reference is skipped when it has no SizeInfo or when its install size is
			// UNDEFINED.
			if (size != null && size.getInstallSize() != SizeInfo.UNDEFINED) {
				// The anonymous info captures size and reads getInstallSize on every call.
				result.add(new IInstallSizeInfo() {
					public long getInstallSize() {
						return size.getInstallSize();
					}
				});
			}
		}
		return result;
	}

	public String toXML(boolean forInconsistentIUCheck) {
		StringBuffer result = new StringBuffer();
		// Each element's XML is followed by a newline, so two elements give two lines. An empty
		// list gives an empty string. The forInconsistentIUCheck flag is passed on unchanged.
		for (Iterator<IP2EclipseData> i = dataElements.iterator(); i.hasNext();)
			result.append(i.next().toXML(forInconsistentIUCheck)).append('\n');
		return result.toString();
	}
}
