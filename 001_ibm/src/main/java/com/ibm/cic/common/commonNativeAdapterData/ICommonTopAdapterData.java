/*
 * Holds an installable unit's top-level native data elements in the order the parser adds them. It
 * writes them out as XML by joining each element's own toXML output, each followed by a newline.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.ICommonData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ICommonTopAdapterData extends IAdapterData {
	
	public  static final String ARTIFACT_ID = "native"; //$NON-NLS-1$
	/**
	 * Insertion order is kept and duplicates are allowed.
	 */
	private List dataList = new LinkedList();
	
	@Override
	public String toXML(boolean forInconsistentIuCheck) {
		StringBuffer result = new StringBuffer();
		Iterator i = dataList.iterator();
		while (i.hasNext()) {
			ICommonNativeData data = (ICommonNativeData)i.next();
			result.append(data.toXML(forInconsistentIuCheck)).append('\n');
		}
		return result.toString();
	}

	@Override
	public String toString() {
		return dataList.toString();
	}

	public void addData(ICommonNativeData data) {
		dataList.add(data);
	}

	public List getData() {
		// Returns the live list, so changes made through it change what toXML writes.
		return dataList;
	}
	
	/**
	 * @return the data elements of this adapter data, in the order they were added
	 */
	public CommonAdapterData[] getChildren() {
		return (CommonAdapterData[]) dataList.toArray(new CommonAdapterData[dataList.size()]);
	}

	/**
	 * 
	 * @return the data elements being managed by this adapter data that
	 * implement ICommonData.
	 */
	public ICommonData[] getCommonData() {
		LinkedList commonData = new LinkedList();
		final Iterator iter = dataList.iterator();
		while (iter.hasNext()) {
			final Object nextData = iter.next();
			// Elements that do not implement ICommonData are skipped; the rest keep their order.
			if (nextData instanceof ICommonData) {
				commonData.add(nextData);
			}
		}
		return (ICommonData[]) commonData.toArray(new ICommonData[commonData.size()]);
	}

	@Override
	public boolean isActiveArtifact(IArtifact artifact) {
		
		// Reports every artifact as inactive.
		return false;
	}

	
}
