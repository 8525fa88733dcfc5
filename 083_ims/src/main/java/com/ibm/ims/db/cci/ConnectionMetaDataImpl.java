/*
 * Reports the product name, version and user of a CCI connection by passing each call to
 * managed-connection metadata built once, in the constructor.
 */
package com.ibm.ims.db.cci;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;

import com.ibm.ims.db.spi.ManagedConnectionMetaDataImpl;

/**
 * What a CCI connection is connected to, as its managed connection reports it.
 */
public class ConnectionMetaDataImpl implements ConnectionMetaData {

	private ManagedConnectionMetaDataImpl md;

	public ConnectionMetaDataImpl(ConnectionImpl connection) {
		// The managed connection is read only here, so a later change to the connection's managed
		// connection is not seen by this object.
		this.md = new ManagedConnectionMetaDataImpl(connection.getManagedConnection());
	}

	public String getEISProductName() throws ResourceException {
		return md.getEISProductName();
	}

	public String getEISProductVersion() throws ResourceException {
		return md.getEISProductVersion();
	}

	public String getUserName() throws ResourceException {
		return md.getUserName();
	}
}
