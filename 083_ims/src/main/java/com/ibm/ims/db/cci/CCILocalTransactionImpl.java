/*
 * Lets an application demarcate a local transaction on a CCI connection's PSB. begin moves the
 * PSB's transaction state from idle to implicit local, and commit and rollback hand off to the
 * PSB. After each step the event is reported to the managed connection.
 */
package com.ibm.ims.db.cci;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;
import javax.resource.spi.LocalTransactionException;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.util.TranState;

/**
 * A local transaction an application demarcates on a CCI connection; the managed connection
 * tells the application server of its start and end.
 */
public class CCILocalTransactionImpl implements LocalTransaction {

	private ConnectionImpl connection;

	public CCILocalTransactionImpl(ConnectionImpl connection) {
		this.connection = connection;
	}

	public void begin() throws ResourceException {
		PSBImpl psb = connection.getManagedConnection().getPSB();
		// Only an idle PSB can start a transaction; any other state, including a local transaction
		// already under way, fails without changing the state.
		if (psb.getTranStateManager().getTranState() != TranState.TRAN_OPEN_IDLE) {
			throw new LocalTransactionException(CCIErrorMessages.getIMSBundle().getString("TRANSACTION_ALREADY_ACTIVE"));
		}
		psb.getTranStateManager().setTranState(TranState.TRAN_IMPLICIT_LOCAL);
		connection.getManagedConnection().localTransactionStarted();
	}

	public void commit() throws ResourceException {
		try {
			connection.getManagedConnection().getPSB().commit();
		} catch (DLIException e) {
			throw new LocalTransactionException(e.getMessage(), e);
		}
		// Reached only when the commit succeeded, so a failed commit is reported only by the
		// thrown exception and no committed event is sent.
		connection.getManagedConnection().localTransactionCommitted();
	}

	public void rollback() throws ResourceException {
		try {
			connection.getManagedConnection().getPSB().rollback();
		} catch (DLIException e) {
			throw new LocalTransactionException(e.getMessage(), e);
		}
		// As with commit, the rolled-back event is sent only after the PSB rollback returns
		// normally.
		connection.getManagedConnection().localTransactionRolledback();
	}
}
