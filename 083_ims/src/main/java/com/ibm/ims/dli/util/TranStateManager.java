package com.ibm.ims.dli.util;

/**
 * Keeps the transaction state of one PSB's connection.
 */
public class TranStateManager {

	private TranState tranState = TranState.TRAN_OPEN_IDLE;

	public synchronized TranState getTranState() {
		return tranState;
	}

	public synchronized void setTranState(TranState tranState) {
		this.tranState = tranState;
	}
}
