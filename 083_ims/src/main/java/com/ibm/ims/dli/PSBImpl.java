package com.ibm.ims.dli;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.ibm.ims.dli.util.TranState;
import com.ibm.ims.dli.util.TranStateManager;

/**
 * A scheduled PSB: its database PCBs with the segments each PCB is sensitive to, and the
 * transaction state of the work done through them. Subclasses make the sync point calls.
 */
public abstract class PSBImpl {

	/** Set when the driver runs under an application server's connection management. */
	public static boolean isManagedEnvironment;

	private String imsName;
	private IMSConnectionSpecImpl imsConnSpec;
	private boolean managed;
	private boolean closed;
	private boolean disconnected;
	private TranStateManager tranStateManager = new TranStateManager();
	private LinkedHashMap<String, PCBImpl> pcbs = new LinkedHashMap<String, PCBImpl>();
	private Hashtable<String, String> procopts = new Hashtable<String, String>();
	// per PCB: segments in hierarchic order, and the parent of each segment
	private Hashtable<String, LinkedHashMap<String, DatabaseSegment>> segments = new Hashtable<String, LinkedHashMap<String, DatabaseSegment>>();
	private Hashtable<String, Hashtable<String, String>> parents = new Hashtable<String, Hashtable<String, String>>();
	private Vector<DisconnectEventListener> disconnectListeners = new Vector<DisconnectEventListener>();
	private XAResource xaResource;

	protected PSBImpl(String imsName, IMSConnectionSpecImpl imsConnSpec, boolean managed) {
		this.imsName = imsName;
		this.imsConnSpec = imsConnSpec;
		this.managed = managed;
	}

	/** Sync point: makes the work of the unit of work permanent. */
	protected abstract void commitCall() throws DLIException;

	/** Backs out the work of the unit of work. */
	protected abstract void rollbackCall() throws DLIException;

	/** Signs on again with other credentials. */
	protected abstract void signOn(String user, String password) throws DLIException;

	/**
	 * Adds a PCB and its segments, given rootmost first; parentOf maps a segment to its parent.
	 */
	protected void addPCB(PCBImpl pcb, String procopt, List<DatabaseSegment> pcbSegments, Hashtable<String, String> parentOf) {
		String key = pcb.getName().toUpperCase();
		pcbs.put(key, pcb);
		procopts.put(key, procopt == null ? "" : procopt);
		LinkedHashMap<String, DatabaseSegment> map = new LinkedHashMap<String, DatabaseSegment>();
		for (DatabaseSegment segment : pcbSegments) {
			map.put(segment.getName().toUpperCase(), segment);
		}
		segments.put(key, map);
		parents.put(key, parentOf);
	}

	public String getIMSName() {
		return imsName;
	}

	public IMSConnectionSpecImpl getIMSConnectionSpec() {
		return imsConnSpec;
	}

	public Collection<PCBImpl> getPCBs() {
		return pcbs.values();
	}

	public PCBImpl getPCB(String pcbName) throws DLIException {
		PCBImpl pcb = pcbName == null ? null : pcbs.get(pcbName.toUpperCase());
		if (pcb == null) {
			Object[] inserts = { pcbName, imsName };
			throw new DLIException(DLIErrorMessages.getIMSBundle().getString("PCB_NOT_FOUND", inserts));
		}
		return pcb;
	}

	/**
	 * The segments of a PCB in hierarchic order.
	 */
	public Collection<DatabaseSegment> getDatabaseSegments(String pcbName) throws DLIException {
		getPCB(pcbName);
		return segments.get(pcbName.toUpperCase()).values();
	}

	public DatabaseSegment getDatabaseSegment(String psbName, String pcbName, String segmentName) throws DLIException {
		getPCB(pcbName);
		DatabaseSegment segment = segmentName == null ? null : segments.get(pcbName.toUpperCase()).get(segmentName.toUpperCase());
		if (segment == null) {
			Object[] inserts = { segmentName, pcbName };
			throw new SegmentNotFoundException(DLIErrorMessages.getIMSBundle().getString("SEGMENT_NOT_FOUND", inserts));
		}
		return segment;
	}

	/**
	 * The segments from the root down to the named segment, keyed on hierarchic depth.
	 */
	public TreeMap<Integer, DatabaseSegment> getSegmentHierarchy(String psbName, String pcbName, String segmentName) throws DLIException {
		TreeMap<Integer, DatabaseSegment> hierarchy = new TreeMap<Integer, DatabaseSegment>();
		Hashtable<String, String> parentOf = parents.get(pcbName.toUpperCase());
		List<DatabaseSegment> chain = new ArrayList<DatabaseSegment>();
		for (String name = segmentName; name != null; name = parentOf.get(name.toUpperCase())) {
			chain.add(0, getDatabaseSegment(psbName, pcbName, name));
		}
		for (DatabaseSegment segment : chain) {
			hierarchy.put(Integer.valueOf(segment.getHierarchicDepth()), segment);
		}
		return hierarchy;
	}

	/**
	 * The processing options of the PCB; null for a PCB the PSB does not have.
	 */
	public String getProcopts(String psbName, String pcbName) {
		return pcbName == null ? null : procopts.get(pcbName.toUpperCase());
	}

	public TranStateManager getTranStateManager() {
		return tranStateManager;
	}

	/**
	 * A DL/I call outside a global transaction starts an implicit local one.
	 */
	void callMade() throws DLIException {
		if (closed) {
			throw new DLIException(DLIErrorMessages.getIMSBundle().getString("PSB_CLOSED", new Object[] { imsName }));
		}
		if (tranStateManager.getTranState() == TranState.TRAN_OPEN_IDLE) {
			tranStateManager.setTranState(TranState.TRAN_IMPLICIT_LOCAL);
		}
	}

	public void commit() throws DLIException {
		commitCall();
		tranStateManager.setTranState(TranState.TRAN_OPEN_IDLE);
	}

	public void rollback() throws DLIException {
		rollbackCall();
		tranStateManager.setTranState(TranState.TRAN_OPEN_IDLE);
	}

	/**
	 * Ends the PSB's scheduling; work still in an implicit local transaction is committed, as a
	 * PSB deallocation is a sync point.
	 */
	public void deallocate(boolean force) throws DLIException {
		if (tranStateManager.getTranState() == TranState.TRAN_IMPLICIT_LOCAL) {
			commit();
		}
	}

	/**
	 * Closes the PSB; uncommitted local work is backed out.
	 */
	public void close(boolean force) throws DLIException {
		if (!closed && tranStateManager.getTranState() == TranState.TRAN_IMPLICIT_LOCAL) {
			rollback();
		}
		closed = true;
	}

	public void reauthenticate(String user, String password) throws DLIException {
		signOn(user, password);
	}

	public boolean isManaged() {
		return managed;
	}

	public boolean isPSBMetadataLoaded() {
		return !pcbs.isEmpty();
	}

	/**
	 * Read only when no PCB has a processing option that updates (I, R, D or A).
	 */
	public Boolean isReadOnly() throws DLIException {
		for (String procopt : procopts.values()) {
			if (procopt.indexOf('I') >= 0 || procopt.indexOf('R') >= 0 || procopt.indexOf('D') >= 0 || procopt.indexOf('A') >= 0) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Read without integrity (procopt GO on every PCB) is read uncommitted; otherwise reads see
	 * committed data only. -1 when the PSB has no PCB.
	 */
	public Integer getTransactionIsolation() throws DLIException {
		if (procopts.isEmpty()) {
			return Integer.valueOf(-1);
		}
		for (String procopt : procopts.values()) {
			if (!procopt.startsWith("GO")) {
				return Integer.valueOf(Connection.TRANSACTION_READ_COMMITTED);
			}
		}
		return Integer.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED);
	}

	public void addDisconnectEventListener(DisconnectEventListener listener) {
		disconnectListeners.add(listener);
	}

	/**
	 * Records a lost connection and tells the listeners.
	 */
	protected void disconnectOccurred() {
		disconnected = true;
		for (DisconnectEventListener listener : disconnectListeners) {
			listener.disconnectEventOccurred();
		}
	}

	public boolean disconnectExceptionHasBeenThrown() {
		return disconnected;
	}

	/**
	 * Whether the driver runs inside the reporting runtime the method is named after. That
	 * runtime installs its own XML parser in place of the JDK's, which is how it is recognised;
	 * callers then turn the Java XML parser override on.
	 */
	public static boolean checkForCognosRuntime() {
		String factory = javax.xml.parsers.DocumentBuilderFactory.newInstance().getClass().getName();
		return !factory.startsWith("com.sun.org.apache.xerces.internal.");
	}

	public DBArray createArrayOf(String typeName) throws DLIException {
		throw typeNotFound(typeName);
	}

	public DBArray createArrayOf(String typeName, DBArray[] elements) throws DLIException {
		throw typeNotFound(typeName);
	}

	public DBArray createArrayOf(String typeName, DBStruct[] elements) throws DLIException {
		throw typeNotFound(typeName);
	}

	public DBArray createArrayOf(String typeName, Object[] elements) throws DLIException {
		throw typeNotFound(typeName);
	}

	public DBStruct createStruct(String typeName) throws DLIException {
		throw typeNotFound(typeName);
	}

	public DBStruct createStruct(String typeName, Object[] attributes) throws DLIException {
		throw typeNotFound(typeName);
	}

	/**
	 * The database metadata of this PSB defines no array or structure fields, so no such type
	 * can be made.
	 */
	private DLIException typeNotFound(String typeName) {
		Object[] inserts = { typeName, imsName };
		return new DLIException(DLIErrorMessages.getIMSBundle().getString("TYPE_NOT_FOUND", inserts));
	}

	/**
	 * The PSB as an XA resource: one branch at a time, through the transaction states.
	 */
	public XAResource getXAResource() throws DLIException {
		if (xaResource == null) {
			xaResource = new XAResource() {
				private int timeout;

				public void start(Xid xid, int flags) throws XAException {
					if (tranStateManager.getTranState() != TranState.TRAN_OPEN_IDLE && flags == TMNOFLAGS) {
						throw new XAException(XAException.XAER_PROTO);
					}
					tranStateManager.setTranState(TranState.TRAN_XA_ACTIVE);
				}

				public void end(Xid xid, int flags) throws XAException {
					tranStateManager.setTranState(TranState.TRAN_XA_ENDED);
				}

				public int prepare(Xid xid) throws XAException {
					tranStateManager.setTranState(TranState.TRAN_XA_PREPARED);
					return XA_OK;
				}

				public void commit(Xid xid, boolean onePhase) throws XAException {
					try {
						PSBImpl.this.commit();
					} catch (DLIException e) {
						throw (XAException) new XAException(XAException.XAER_RMERR).initCause(e);
					}
				}

				public void rollback(Xid xid) throws XAException {
					try {
						PSBImpl.this.rollback();
					} catch (DLIException e) {
						throw (XAException) new XAException(XAException.XAER_RMERR).initCause(e);
					}
				}

				public void forget(Xid xid) {
					tranStateManager.setTranState(TranState.TRAN_OPEN_IDLE);
				}

				public Xid[] recover(int flag) {
					return new Xid[0];
				}

				public boolean isSameRM(XAResource other) {
					return other == this;
				}

				public int getTransactionTimeout() {
					return timeout;
				}

				public boolean setTransactionTimeout(int seconds) {
					timeout = seconds;
					return true;
				}
			};
		}
		return xaResource;
	}
}
