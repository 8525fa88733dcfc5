package com.ibm.cic.common.core.ecf.provider;

/**
 * Receiver of transfer start notices dispatched by ECFSpy.
 */
public interface IECFSpyListener {
	
	/** called as the transfer is about to start */
	void onStart(ITransfer file);

}
