/*
 * Acts as the application server around the IMS resource adapter: it builds a managed connection
 * from the factory, listens to its events, takes a connection handle and runs SQL through an
 * Interaction inside a local transaction.
 */
package com.ibm.ims;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.resource.cci.Connection;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

import org.junit.jupiter.api.Test;

import com.ibm.ims.db.spi.ManagedConnectionFactoryImpl;

/**
 * Plays the application server: factory, managed connection, handle, interaction.
 */
class ImsJcaAdapterTest {

	/**
	 * The interaction's input record is an ArrayList: the first element is the SQL and the rest
	 * are its parameters in order. The record name is always "INPUT" and the setters ignore their
	 * arguments.
	 */
	@SuppressWarnings("rawtypes")
	static class Input extends ArrayList implements IndexedRecord {
		private static final long serialVersionUID = 1L;
		public String getRecordName() { return "INPUT"; }
		public void setRecordName(String name) { }
		public String getRecordShortDescription() { return null; }
		public void setRecordShortDescription(String description) { }
		public Object clone() { return super.clone(); }
	}

	@SuppressWarnings("unchecked")
	private static Input input(Object... values) {
		Input in = new Input();
		for (Object v : values) {
			in.add(v);
		}
		return in;
	}

	@Test
	void interactionRunsSqlInLocalTransaction() throws Exception {
		HospitalDatabase.define();
		ManagedConnectionFactoryImpl mcf = new ManagedConnectionFactoryImpl();
		// The metadata URL is the PSB name that HospitalDatabase defined.
		mcf.setMetadataURL(HospitalDatabase.PSB);
		ManagedConnection mc = mcf.createManagedConnection(null, null);
		final List<String> events = new ArrayList<String>();
		// Records the connection events in the order they come, for the check before destroy.
		mc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { events.add("closed"); }
			public void localTransactionStarted(ConnectionEvent e) { events.add("started"); }
			public void localTransactionCommitted(ConnectionEvent e) { events.add("committed"); }
			public void localTransactionRolledback(ConnectionEvent e) { events.add("rolledback"); }
			public void connectionErrorOccurred(ConnectionEvent e) { events.add("error"); }
		});
		Connection conn = (Connection) mc.getConnection(null, null);
		Interaction interaction = conn.createInteraction();
		conn.getLocalTransaction().begin();
		// The insert result is a one-element list holding the row count 1.
		assertEquals(List.of(1), interaction.execute(null, input("INSERT INTO PCB01.HOSPITAL VALUES (?, ?, ?)", "H003", "GAMMA", 50)));
		conn.getLocalTransaction().commit();
		// After commit, of ALPHA (300), BETA (120) and GAMMA (50) only GAMMA has BEDS below 100,
		// so one row [H003, 50] comes back.
		assertEquals(List.of(List.of("H003", 50)), interaction.execute(null, input("SELECT HOSPCODE, BEDS FROM PCB01.HOSPITAL WHERE BEDS < ?", 100)));
		interaction.close();
		conn.close();
		// begin, commit and closing the handle each raise one event, and these three are the only
		// ones expected.
		assertEquals(List.of("started", "committed", "closed"), events);
		// The managed connection is destroyed only after its handle has been closed.
		mc.destroy();
	}
}
