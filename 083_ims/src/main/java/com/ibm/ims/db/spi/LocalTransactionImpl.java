/*
 * Runs a local transaction driven by the application server on one PSB. begin moves the PSB's
 * transaction state from idle to implicit local, and commit and rollback call the PSB, wrapping
 * its DLI failures as local transaction exceptions. No connection events are sent from this class.
 */
package com.ibm.ims.db.spi;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.LocalTransactionException;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.util.TranState;

/**
 * A local transaction the application server runs on a managed connection's PSB.
 */
public class LocalTransactionImpl implements LocalTransaction {

	private PSBImpl psb;

	public LocalTransactionImpl(PSBImpl psb) {
		this.psb = psb;
	}

	public void begin() throws ResourceException {
		// Any state other than idle, such as a transaction already under way, makes begin fail
		// without changing the state.
		if (psb.getTranStateManager().getTranState() != TranState.TRAN_OPEN_IDLE) {
			throw new LocalTransactionException(SPIErrorMessages.getIMSBundle().getString("TRANSACTION_ALREADY_ACTIVE"));
		}
		psb.getTranStateManager().setTranState(TranState.TRAN_IMPLICIT_LOCAL);
	}

	public void commit() throws ResourceException {
		try {
			psb.commit();
		} catch (DLIException e) {
			throw new LocalTransactionException(e.getMessage(), e);
		}
	}

	public void rollback() throws ResourceException {
		try {
			psb.rollback();
		} catch (DLIException e) {
			throw new LocalTransactionException(e.getMessage(), e);
		}
	}
}
