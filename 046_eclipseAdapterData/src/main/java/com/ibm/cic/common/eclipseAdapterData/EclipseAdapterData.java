package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter data of the eclipse adapter: its elements in document order, plus the artifacts.
 */
public class EclipseAdapterData extends IAdapterData {

	/**
	 * Identifier of this adapter data type.
	 */
	public static final String ID = "eclipse"; //$NON-NLS-1$

	private List<IEclipseData> dataElements = new ArrayList<IEclipseData>();

	public void addData(IEclipseData data) {
		dataElements.add(data);
	}

	/**
	 * The live list, in the order the elements were added.
	 */
	public Collection<IEclipseData> getDataElements() {
		return dataElements;
	}

	/**
	 * The element added last, or null when there is none.
	 */
	public IEclipseData getLastData() {
		if (dataElements.isEmpty())
			return null;
		return dataElements.get(dataElements.size() - 1);
	}

	public String toXML(boolean forInconsistentIUCheck) {
		StringBuffer result = new StringBuffer();
		Iterator<IEclipseData> i = dataElements.iterator();
		while (i.hasNext()) {
			result.append(i.next().toXML(forInconsistentIUCheck)).append('\n');
		}
		return result.toString();
	}
}
