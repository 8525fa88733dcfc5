package com.ibm.ims.db.cci;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * An interaction of a CCI connection: runs SQL against the managed connection's PSB. The input
 * record is an indexed record holding the SQL and then the values of its parameter markers.
 * A query gives an indexed record of rows (each an indexed record of the column values); other
 * statements give an indexed record holding the update count.
 */
public class InteractionImpl implements Interaction {

	private ConnectionImpl connection;
	private boolean closed;

	public InteractionImpl(ConnectionImpl connection) {
		this.connection = connection;
	}

	/**
	 * An indexed record over a list.
	 */
	static class IndexedRecordImpl extends ArrayList implements IndexedRecord {
		private static final long serialVersionUID = 1L;
		private String recordName;
		private String description;

		IndexedRecordImpl(String recordName) {
			this.recordName = recordName;
		}

		public String getRecordName() {
			return recordName;
		}

		public void setRecordName(String name) {
			recordName = name;
		}

		public String getRecordShortDescription() {
			return description;
		}

		public void setRecordShortDescription(String description) {
			this.description = description;
		}

		public Object clone() {
			return super.clone();
		}
	}

	public Record execute(InteractionSpec spec, Record input) throws ResourceException {
		IndexedRecordImpl output = new IndexedRecordImpl(null);
		execute(spec, input, output);
		return output;
	}

	public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
		if (closed) {
			throw new ResourceException(CCIErrorMessages.getIMSBundle().getString("INTERACTION_CLOSED"));
		}
		if (!(input instanceof IndexedRecord) || ((IndexedRecord) input).isEmpty() || !(output instanceof IndexedRecord)) {
			throw new ResourceException(CCIErrorMessages.getIMSBundle().getString("INVALID_RECORD"));
		}
		IndexedRecord in = (IndexedRecord) input;
		IndexedRecord out = (IndexedRecord) output;
		com.ibm.ims.jdbc.ConnectionImpl sqlConnection = new com.ibm.ims.jdbc.ConnectionImpl(connection.getManagedConnection().getPSB());
		sqlConnection.setFetchSize(connection.getFetchSize());
		sqlConnection.setMaxRows(connection.getMaxRows());
		sqlConnection.setCurrentSchema(connection.getCurrentSchema());
		try {
			PreparedStatement ps = sqlConnection.prepareStatement((String) in.get(0));
			for (int i = 1; i < in.size(); i++) {
				ps.setObject(i, in.get(i));
			}
			if (ps.execute()) {
				out.setRecordName("RESULT_SET_" + ConnectionImpl.RESULT_SET_4_SQL);
				ResultSet rs = ps.getResultSet();
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					IndexedRecordImpl row = new IndexedRecordImpl("ROW");
					for (int i = 1; i <= columns; i++) {
						row.add(rs.getObject(i));
					}
					out.add(row);
				}
				rs.close();
			} else {
				out.setRecordName("UPDATE_COUNT");
				out.add(Integer.valueOf(ps.getUpdateCount()));
			}
			ps.close();
			return true;
		} catch (SQLException e) {
			throw new ResourceException(e.getMessage(), e);
		}
	}

	public void close() throws ResourceException {
		closeInternal();
		connection.interactionClosed(this);
	}

	/**
	 * Closes the interaction without telling its connection (the connection is closing).
	 */
	public void closeInternal() {
		closed = true;
	}

	public Connection getConnection() {
		return connection;
	}

	public ResourceWarning getWarnings() throws ResourceException {
		return null;
	}

	public void clearWarnings() throws ResourceException {
	}
}
