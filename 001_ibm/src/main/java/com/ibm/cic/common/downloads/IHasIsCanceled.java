package com.ibm.cic.common.downloads;

/**
 * Anything that can tell whether the work it watches was canceled.
 */
public interface IHasIsCanceled {

	public boolean isCanceled();
}
