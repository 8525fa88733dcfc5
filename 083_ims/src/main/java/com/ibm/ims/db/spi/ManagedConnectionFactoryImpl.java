package com.ibm.ims.db.spi;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

import com.ibm.ims.dli.IMSConnectionSpecImpl;
import com.ibm.ims.jdbc.IMSDataSource;

/**
 * The resource adapter's managed connection factory. Its configuration properties fill the
 * connection spec every managed connection starts from (type-2 access to the PSB named by the
 * metadata URL). Connections are handed out by the application server's connection manager.
 */
public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory {

	private static final long serialVersionUID = 1L;

	/** The spec each new managed connection clones. */
	public IMSConnectionSpecImpl imsConnSpec = new IMSConnectionSpecImpl();

	private String user;
	private String password;
	private String datastoreName;
	private String metadataURL;
	private boolean jdbcConnection;
	private boolean managedServer = true;
	private boolean rrsLocalOption;
	private transient PrintWriter logWriter;

	public ManagedConnectionFactoryImpl() {
		imsConnSpec.setDriverType(IMSDataSource.DRIVER_TYPE_2);
		imsConnSpec.setSignedCompare(true);
		imsConnSpec.setPreloadUserTypeConverters(true);
		imsConnSpec.setTreatIncompleteFieldAsNull(true);
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
		imsConnSpec.setUser(user);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		imsConnSpec.setPassword(password);
	}

	public String getDatastoreName() {
		return datastoreName;
	}

	public void setDatastoreName(String datastoreName) {
		this.datastoreName = datastoreName;
		imsConnSpec.setDatastoreName(datastoreName);
	}

	/**
	 * The name of the database metadata (the PSB) connections use.
	 */
	public String getMetadataURL() {
		return metadataURL;
	}

	public void setMetadataURL(String metadataURL) {
		this.metadataURL = metadataURL;
		imsConnSpec.setDatabaseName(metadataURL);
	}

	/**
	 * Whether connection handles are JDBC connections rather than CCI connections.
	 */
	public boolean getJDBCConnection() {
		return jdbcConnection;
	}

	public void setJDBCConnection(boolean jdbcConnection) {
		this.jdbcConnection = jdbcConnection;
	}

	/**
	 * Whether an application server manages the connections (and receives their events).
	 */
	public boolean isManagedServer() {
		return managedServer;
	}

	public void setManagedServer(boolean managedServer) {
		this.managedServer = managedServer;
	}

	/**
	 * Whether the transactions are left to the platform's resource recovery services, which
	 * rules out local and XA transactions through the adapter.
	 */
	public boolean isRRSLocalOption() {
		return rrsLocalOption;
	}

	public void setRRSLocalOption(boolean rrsLocalOption) {
		this.rrsLocalOption = rrsLocalOption;
	}

	/**
	 * Connection factories are made with the application server's connection manager only.
	 */
	public Object createConnectionFactory() throws ResourceException {
		throw new NotSupportedException(SPIErrorMessages.getIMSBundle().getString("NON_MANAGED_NOT_SUPPORTED"));
	}

	public Object createConnectionFactory(final ConnectionManager cm) throws ResourceException {
		final ManagedConnectionFactoryImpl mcf = this;
		return new javax.resource.cci.ConnectionFactory() {
			private static final long serialVersionUID = 1L;
			private javax.naming.Reference reference;

			public javax.resource.cci.Connection getConnection() throws ResourceException {
				return (javax.resource.cci.Connection) cm.allocateConnection(mcf, null);
			}

			public javax.resource.cci.Connection getConnection(javax.resource.cci.ConnectionSpec spec) throws ResourceException {
				return (javax.resource.cci.Connection) cm.allocateConnection(mcf, (ConnectionRequestInfo) spec);
			}

			public javax.resource.cci.RecordFactory getRecordFactory() throws ResourceException {
				throw new NotSupportedException(SPIErrorMessages.getIMSBundle().getString("RECORD_FACTORY_NOT_SUPPORTED"));
			}

			public javax.resource.cci.ResourceAdapterMetaData getMetaData() throws ResourceException {
				throw new NotSupportedException(SPIErrorMessages.getIMSBundle().getString("ADAPTER_METADATA_NOT_SUPPORTED"));
			}

			public void setReference(javax.naming.Reference reference) {
				this.reference = reference;
			}

			public javax.naming.Reference getReference() {
				return reference;
			}
		};
	}

	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cri) throws ResourceException {
		return new ManagedConnectionImpl(this, subject, cri);
	}

	/**
	 * A managed connection of this factory that is still valid serves any request; the request's
	 * settings are applied when the connection hands out its handle.
	 */
	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo cri) throws ResourceException {
		Iterator iter = connectionSet.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof ManagedConnectionImpl) {
				ManagedConnectionImpl mc = (ManagedConnectionImpl) o;
				if (mc.getMcf() == this && mc.isValid()) {
					return mc;
				}
			}
		}
		return null;
	}

	public void setLogWriter(PrintWriter out) throws ResourceException {
		this.logWriter = out;
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}
}
