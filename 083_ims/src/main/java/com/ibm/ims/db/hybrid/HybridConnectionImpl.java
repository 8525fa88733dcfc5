package com.ibm.ims.db.hybrid;

import java.sql.SQLException;

import javax.resource.ResourceException;

import com.ibm.ims.db.spi.ManagedConnectionImpl;
import com.ibm.ims.jdbc.ConnectionImpl;

/**
 * A JDBC connection handle over a managed connection: SQL runs against the managed
 * connection's PSB, and closing the handle gives it back to the managed connection.
 */
public class HybridConnectionImpl extends ConnectionImpl {

	private ManagedConnectionImpl managedConnection;
	private boolean isValid = true;

	public HybridConnectionImpl(ManagedConnectionImpl managedConnection) {
		super(managedConnection.getPSB());
		this.managedConnection = managedConnection;
	}

	public ManagedConnectionImpl getManagedConnection() {
		return managedConnection;
	}

	public void setManagedConnection(ManagedConnectionImpl managedConnection) {
		this.managedConnection = managedConnection;
	}

	/**
	 * Sets whether this handle may still be used; only the newest handle of a managed connection
	 * is valid.
	 */
	public void validate(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isValid(int timeout) throws SQLException {
		return isValid && !isClosed();
	}

	public void close() throws SQLException {
		if (!isClosed()) {
			super.close();
			try {
				managedConnection.connectionClosed(this);
			} catch (ResourceException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
	}
}
