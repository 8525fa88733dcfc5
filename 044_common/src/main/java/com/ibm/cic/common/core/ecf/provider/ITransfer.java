package com.ibm.cic.common.core.ecf.provider;

import java.net.URL;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Handle on one running transfer given to spy listeners.
 */
public interface ITransfer {

	/** the url of the transfer */
	URL getURL();
	
	/** an adaptable object containing the underlying transfer object */
	IAdaptable getTransfer();
	
	/** try to cancel the transfer */
	void cancel();
}
