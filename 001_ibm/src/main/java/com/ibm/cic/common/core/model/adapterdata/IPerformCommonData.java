package com.ibm.cic.common.core.model.adapterdata;

/**
 * Common data that groups other common data entries.
 */
public interface IPerformCommonData extends ICommonData {
	
	/**
	 * Returns an array of common data instances that are represented by the PERFORM.
	 * @return non-null array of common data objects. May have a length of zero.
	 */
	public ICommonData[] getCommonData();
}
