package com.ibm.cic.common.core.model.adapterdata;

/**
 * The install size that one entry of an adapter data document states.
 */
public interface IInstallSizeInfo {

	/**
	 * @return the number of bytes the entry takes once installed
	 */
	long getInstallSize();
}
