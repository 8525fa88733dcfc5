/*
 * Acts as a connection handle in the CCI layer, wrapping a ManagedConnectionImpl and keeping a
 * list of every InteractionImpl it creates. A validity flag gates close and createInteraction.
 * close shuts each tracked interaction, notifies the managed connection and detaches it. An
 * interaction can also take itself off the list through interactionClosed, while cleanup simply
 * empties the list. The handle also builds one local transaction lazily, creates metadata and
 * result-set info objects on demand, and stores per-connection settings as plain fields that other
 * code reads through getters.
 */
package com.ibm.ims.db.cci;

import com.ibm.ims.db.spi.ManagedConnectionImpl;
import com.ibm.ims.db.spi.SPIErrorMessages;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

public class ConnectionImpl implements Connection {

	/**
	 * Set by the constructor and setManagedConnection, and set to null by close. disconnectEvent
	 * and getLocalTransaction dereference it without a null check, so they need a managed
	 * connection attached.
	 */
	ManagedConnectionImpl managedConnection;

	/**
	 * Changed only through validate. When it is false, close and createInteraction throw
	 * ResourceException. getMetaData, getResultSetInfo and getLocalTransaction do not consult it.
	 */
	boolean isValid = true; // Ensure initially valid...

	// Keep track of the interactions so we can close them when
	// the connection is closed.
	private boolean isOpen;
	/**
	 * An interaction stays here from createInteraction until interactionClosed, close or cleanup
	 * removes it. Vector synchronizes each single call, but not the whole iteration done in close.
	 */
	Vector<InteractionImpl> interactions = new Vector<InteractionImpl>();
	
	/**
	 * fetchSize and maxRows both start at 0. Their setters store any int unchecked, including
	 * negative values.
	 */
	private int fetchSize  = 0;
	private boolean llField = false;
	private int maxRows = 0;
	private String currentSchema;
	private boolean treatInvalidDecimalAsNull = false;
	private boolean flattenTables = false;
	/**
	 * Defaults to true, unlike the other boolean settings declared beside it.
	 */
	private boolean signedCompare = true;
	private boolean sslConnection = false;
	private boolean expandArrayResultSet = false;
	private boolean ssaOptimization = false;
	private boolean removeInvalidCaseFields = false;
	
	/**
	 * Each SSL string stays null until its setter runs, and the setters accept null.
	 */
	private String sslTrustStoreLocation = null;
	private String sslTrustStorePassword = null;
	private String sslTrustMgrAlgorithm = null;
	private String sslKeyStoreLocation = null;
	private String sslKeyStorePassword = null;
	private String sslKeyMgrAlgorithm = null;
	private String keyStoreType = null;
	private String secureSocketProtocol = null;
	private String initStatusGroup = null;
	
	boolean loadedPSBMetadata = false;
	/**
	 * preloadUserTypeConverters and treatIncompleteFieldAsNull default to true, and
	 * returnResultOnStatusCodeGE to false. The package-private fields here can also be read
	 * directly by classes in the same package.
	 */
	private boolean preloadUserTypeConverters = true;
	boolean returnResultOnStatusCodeGE = false;
	boolean treatIncompleteFieldAsNull = true;
	
	/**
	 * Built on the first getLocalTransaction call and returned unchanged on every later call.
	 * Nothing in this class resets it.
	 */
	CCILocalTransactionImpl localTran = null ;
	
	static final int RESULT_SET_4_DLI = 401;
	static final int RESULT_SET_4_SQL = 402;

	/**
	 * Logger for this class.
	 */
	private static final Logger logger = Logger
			.getLogger("com.ibm.ims.db.opendb.cci"); //$NON-NLS-1$

	/**
	 * The argument is stored without a null check. isValid is already true from its field
	 * initializer, so a new handle is both valid and open. Each logging block is guarded by
	 * isLoggable, so the parameter array and strings are built only when FINER is enabled.
	 */
	public ConnectionImpl(ManagedConnectionImpl mc) {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+ Integer.toHexString(hashCode()); //$NON-NLS-1$
			parms[1] = "Thread ID: " + Thread.currentThread().getId(); //$NON-NLS-1$
			logger.entering(getClass().getName(),  //$NON-NLS-1$
					"ConnectionImpl(ManagedConnectionImpl mc)", parms);
			
		}
		managedConnection = mc;
		isOpen = true;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "ConnectionImpl(ManagedConnectionImpl mc)");  //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.Connection#close()
	 */
	public void close() throws ResourceException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+Integer.toHexString(hashCode()); //$NON-NLS-1$
			parms[1] = "Thread ID: " + Thread.currentThread().getId(); //$NON-NLS-1$
			logger.entering(getClass().getName(), "close()", parms);  //$NON-NLS-1$
		}

		// Validity is checked before isOpen. An invalidated handle therefore throws on every
		// close, even a repeated one, and the managed connection is not notified.
		if ( !isValid ) {
			throw new ResourceException(CCIErrorMessages.getIMSBundle().getString("CONNECTION_NOT_VALID")); //$NON-NLS-1$
		}
		if (isOpen) {
			// isOpen is cleared before the interactions are closed, so only the first close on an
			// open connection walks the list. The managed connection, when one is attached, is
			// notified on every call that gets past the isValid check.
			isOpen = false;
			// Removing through the iterator, not through the Vector, keeps the traversal valid
			// while elements are dropped. The list is empty once the loop ends.
			Iterator<InteractionImpl> iter = interactions.iterator();
			InteractionImpl interaction = null;
			while (iter.hasNext()) {
				interaction = iter.next();
				interaction.closeInternal();
				iter.remove();
			}
		}
		// Send a connection closed notification
		if (managedConnection != null) {
			// Passing this lets the managed connection tell which of its handles was closed.
			managedConnection.connectionClosed(this);
		}
		// From here on, disconnectEvent and getLocalTransaction would dereference null until
		// setManagedConnection attaches a new managed connection.
		managedConnection = null;
		if (logger.isLoggable(Level.FINER)) 
			logger.exiting(getClass().getName(), "close()");  //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.Connection#createInteraction()
	 */
	public Interaction createInteraction() throws ResourceException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+Integer.toHexString(hashCode());
			parms[1] = "Thread ID: " + Thread.currentThread().getId();
			logger.entering(getClass().getName(), "createInteraction()", parms);  //$NON-NLS-1$
		}

		if ( !isValid ) {
			throw new ResourceException(CCIErrorMessages.getIMSBundle().getString("CONNECTION_NOT_VALID")); //$NON-NLS-1$
		}
		// The interaction receives this handle so it can report back through interactionClosed. It
		// is added to the list before being returned, so a later close on this handle will close
		// it as well.
		InteractionImpl interaction = new InteractionImpl(this);
		interactions.add(interaction);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "createInteraction()"); //$NON-NLS-1$
		}
		return interaction;
	}

	/**
	 * Only forwards to the managed connection. There is no validity or open check, and a managed
	 * connection must be attached.
	 */
	public void disconnectEvent() {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+Integer.toHexString(hashCode()); //$NON-NLS-1$
			parms[1] = "Thread ID: " + Thread.currentThread().getId(); //$NON-NLS-1$
			logger.entering(getClass().getName(), "disconnectEvent()", parms);  //$NON-NLS-1$
		}

		managedConnection.disconnectEvent();
		if (logger.isLoggable(Level.FINER)) { 
			logger.exiting(getClass().getName(), "disconnectEvent()");  //$NON-NLS-1$
		}		
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.Connection#getLocalTransaction()
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+ Integer.toHexString(hashCode());
			parms[1] = "Thread ID: " + Thread.currentThread().getId();
			logger.entering(getClass().getName(), "getLocalTransaction()", parms);  //$NON-NLS-1$
		}
		
		// When the managed connection factory reports the RRS local option, local transactions are
		// refused, with a message from the SPI bundle. The check runs before lazy creation, so no
		// transaction object is built in that mode.
		if (managedConnection.getMcf().isRRSLocalOption()) {
			throw new ResourceException(
					SPIErrorMessages.getIMSBundle().getString(
							"LOCAL_TRANSACTION_NOT_SUPPORTED")); //$NON-NLS-1$
		}

		// For example, the first call creates the transaction, and a second call skips this branch
		// and returns the same instance.
		if (localTran == null) {
			localTran = new CCILocalTransactionImpl(this);
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "getLocalTransaction()");  //$NON-NLS-1$
		}
		
		return localTran;
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.Connection#getMetaData()
	 */
	public ConnectionMetaData getMetaData() throws ResourceException {			
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];			
			parms[0] = "Hash code: "+Integer.toHexString(hashCode());
			parms[1] = "Thread ID: " + Thread.currentThread().getId();
			logger.entering(getClass().getName(), "getMetaData()", parms);  //$NON-NLS-1$
		}
		
		// Each call builds a new metadata object over this handle, even after close or
		// invalidation.
		ConnectionMetaDataImpl result = new ConnectionMetaDataImpl(this);
		
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getMetaData()");  //$NON-NLS-1$
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.Connection#getResultSetInfo()
	 */
	public ResultSetInfo getResultSetInfo() throws ResourceException { 
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+Integer.toHexString(hashCode());
			parms[1] = "Thread ID: " + Thread.currentThread().getId();
			logger.entering(getClass().getName(), "getResultSetInfo()", parms);  //$NON-NLS-1$
		 }
		
		// A new object on each call, and unlike the metadata it is not given this connection.
		ResultSetInfoImpl result = new ResultSetInfoImpl();			
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "getResultSetInfo()"); //$NON-NLS-1$
		}
		
		return result;
	}

	/**
	 * Sets whether this connection may still be used.
	 */public void validate(boolean isValid) {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[3];
			parms[0] = "Hash code: "+Integer.toHexString(hashCode());
			parms[1] = "Thread ID: " + Thread.currentThread().getId();
			parms[2] = "isValid: "+ isValid;
			logger.entering(getClass().getName(), "validate(boolean isValid)", parms);  //$NON-NLS-1$
		}
		// Setting true again re-enables close and createInteraction. It does not change isOpen, so
		// a closed handle will not walk its interaction list a second time.
		this.isValid = isValid;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "validate(boolean isValid)");  //$NON-NLS-1$
		}
	}

	/**
	 * @return the ManagedConnection object that this object is using.
	 */
	public ManagedConnectionImpl getManagedConnection() {
		return managedConnection;
	}

	/**
	 * Set a new ManagedConnection object for this object to use.  
	 */public void setManagedConnection(ManagedConnectionImpl newMC) {
		// The previous managed connection is replaced without being notified. Any non-null value
		// also makes disconnectEvent and getLocalTransaction usable again after close.
		managedConnection = newMC;
	}

	/**
	 * Remove the interaction from our list.
	 */public void interactionClosed(InteractionImpl inter) {
		if (logger.isLoggable(Level.FINER)){
			logger.entering(getClass().getName(), "interactionClosed(InteractionImpl)", inter);  //$NON-NLS-1$
			logger.finer("Thread ID: " + Thread.currentThread().getId()); //$NON-NLS-1$
		}
		// removeElement drops the first equal element and returns false when none matches. A
		// second call for the same interaction, or a call after close emptied the list, leaves the
		// list unchanged, and the result is only logged.
		boolean found = interactions.removeElement(inter);
		if (logger.isLoggable(Level.FINER)) {
			logger.finest("Interaction removed: " + found);
			logger.exiting(getClass().getName(), "interactionClosed(InteractionImpl)");  //$NON-NLS-1$
		}
	}

	public void cleanup() throws ResourceException {
		// Only drops the references. closeInternal is not called on the interactions, and isOpen,
		// isValid and the managed connection stay as they were.
		interactions.removeAllElements();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String answer = super.toString();
		// The managed connection appears through its own toString, which prints null after close
		// has detached it.
		answer += " isValid: " + isValid + " MC: " + managedConnection; //$NON-NLS-1$ //$NON-NLS-2$
		return answer;		
	}

	/**
	 * Stored as given. How the value is applied is left to the code that reads it through
	 * getFetchSize.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * The setter parameter is named showLLField, but the stored flag is returned by getLLField.
	 */
	public void setLLField(boolean showLLField) {
		this.llField = showLLField;		
	}
	
	public boolean getLLField()
	{
		return llField;
	}
	
	/**
	 * Like fetchSize, any int is kept, and 0 remains the default until this is called.
	 */
	public void setMaxRows(int value) {
		maxRows=value;
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Sets the current schema.
	 * @param currentSchema
	 */
	public void setCurrentSchema(String currentSchema) {
		// Stored as given, with null accepted and no check on content.
		this.currentSchema = currentSchema;
	}

	/**
	 * Returns the current schema.
	 */
	public String getCurrentSchema() {
		return this.currentSchema;
	}

	public void setTreatInvalidDecimalAsNull(boolean treatInvalidDecimalAsNull){
		this.treatInvalidDecimalAsNull = treatInvalidDecimalAsNull;
	}

	public boolean getTreatInvalidDecimalAsNull(){
		return this.treatInvalidDecimalAsNull;
	}

	public void setFlattenTables(boolean flattenTables){
		this.flattenTables = flattenTables;
	}

	public boolean getFlattenTables(){
		return this.flattenTables;
	}

	public void setPreloadUserTypeConverters(boolean preloadUserTypeConverters){
		this.preloadUserTypeConverters = preloadUserTypeConverters;
	}

	public boolean getPreloadUserTypeConverters(){
		return this.preloadUserTypeConverters;
	}

	public void setSignedCompare(boolean signedCompare){
		this.signedCompare = signedCompare;
	}

	public boolean getSignedCompare(){
		return this.signedCompare;
	}
	
	/**
	 * Whether an SSL connection is used. It defaults to false and is independent of the SSL store
	 * and algorithm settings below.
	 */
	public boolean getSslConnection()
	{
		return sslConnection;
	}
	
	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}		

	/**
	 * Returns SSL Trust Store Location.
	 * @return SSL Trust Store Location
	 */
	public String getSslTrustStoreLocation() {
		return sslTrustStoreLocation;
	}

	/**
	 * Sets SSL Trust Store Location.
	 * @param sslTrustStoreLocation
	 */
	public void setSslTrustStoreLocation(String sslTrustStoreLocation) {
		this.sslTrustStoreLocation = sslTrustStoreLocation;
	}

	/**
	 * Returns SSL Trust Store Password.
	 * @return sslTrustStorePassword 
	 */
	public String getSslTrustStorePassword() {
		// Returned as the same String the setter received, since no copy or transformation is
		// made.
		return sslTrustStorePassword;
	}

	/**
	 * Sets SSL Trust Store Password.
	 * @param sslTrustStorePassword
	 */
	public void setSslTrustStorePassword(String sslTrustStorePassword) {
		this.sslTrustStorePassword = sslTrustStorePassword;
	}

	/**
	 * Returns SSL TrustManager Algorithm.
	 * @return sslTrustMgrAlgorithm
	 */
	public String getSslTrustMgrAlgorithm() {
		return sslTrustMgrAlgorithm;
	}

	/**
	 * Sets SSL TrustManager Algorithm.
	 * @param sslTrustMgrAlgorithm
	 */
	public void setSslTrustMgrAlgorithm(String sslTrustMgrAlgorithm) {	
		this.sslTrustMgrAlgorithm = sslTrustMgrAlgorithm;
	}

	/**
	 * Returns SSL KeyStore Location.
	 * @return sslKeyStoreLocation
	 */
	public String getSslKeyStoreLocation() {
		return sslKeyStoreLocation;
	}

	/**
	 * Sets SSL KeyStore Location.
	 * @param sslKeyStoreLocation
	 */
	public void setSslKeyStoreLocation(String sslKeyStoreLocation) {
		this.sslKeyStoreLocation = sslKeyStoreLocation;
	}

	/**
	 * Returns SSL KeyStore Password.
	 * @return sslKeyStorePassword
	 */
	public String getSslKeyStorePassword() {
		return sslKeyStorePassword;
	}

	/**
	 * Sets SSL KeyStore Password.
	 * @param sslKeyStorePassword
	 */
	public void setSslKeyStorePassword(String sslKeyStorePassword) {	
		// Kept in a plain String field like the trust store password, and null until set.
		this.sslKeyStorePassword = sslKeyStorePassword;
	}

	/**
	 * Returns SSL KeyManager Key Algorithm.
	 * @return sslKeyMgrAlgorithm
	 */
	public String getSslKeyMgrAlgorithm() {
		return sslKeyMgrAlgorithm;
	}

	/**
	 * Sets SSL KeyManager Key Algorithm.
	 * @param sslKeyMgrAlgorithm 
	 */
	public void setSslKeyMgrAlgorithm(String sslKeyMgrAlgorithm) {
		this.sslKeyMgrAlgorithm = sslKeyMgrAlgorithm;
	}

	/**
	 * Returns SSL KeyStoreType.
	 * @return keyStoreType
	 */
	public String getKeyStoreType() {
		// Null until set, and the setter performs no check against known store types.
		return keyStoreType;
	}

	/**
	 * Sets SSL KeyStoreType.
	 * @param keyStoreType
	 */
	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	/**
	 * Returns SSL SecureSocketProtocol.
	 */
	public String getSecureSocketProtocol() {
		return secureSocketProtocol;
	}

	/**
	 * Sets SSL SecureSocketProtocol
	 * @param secureSocketProtocol
	 */
	public void setSecureSocketProtocol(String secureSocketProtocol) {
		this.secureSocketProtocol = secureSocketProtocol;
	}

	/**
	 * @return the initStatusGroup
	 */
	public String getInitStatusGroup() {
		// Null until set, and returned exactly as it was passed to the setter.
		return initStatusGroup;
	}

	/**
	 * @param initStatusGroup the initStatusGroup to set
	 */
	public void setInitStatusGroup(String initStatusGroup) {
		this.initStatusGroup = initStatusGroup;
	}
	
	/**
	 * expandArrayResultSet, ssaOptimization and removeInvalidCaseFields all default to false and
	 * are plain stored flags.
	 */
	public void setExpandArrayResultSet(boolean expandArrayResultSet){
		this.expandArrayResultSet = expandArrayResultSet;
	}

	public boolean getExpandArrayResultSet(){
		return this.expandArrayResultSet;
	}

	public void setSsaOptimization(boolean ssaOptimization){
		this.ssaOptimization = ssaOptimization;
	}
	
	public boolean getSsaOptimization(){
		return this.ssaOptimization;
	}

	public void setRemoveInvalidCaseFields(boolean removeInvalidCaseFields) {
		this.removeInvalidCaseFields = removeInvalidCaseFields;
	}

	public boolean getRemoveInvalidCaseFields(){
		return this.removeInvalidCaseFields;
	}

	/**
	 * Also readable directly as a package-private field. It defaults to false.
	 */
	public void setReturnResultOnStatusCodeGE(boolean returnResultOnStatusCodeGE){
		this.returnResultOnStatusCodeGE = returnResultOnStatusCodeGE;
	}
	
	public boolean getReturnResultOnStatusCodeGE() {
		return this.returnResultOnStatusCodeGE;
	}
	
	/**
	 * The only setter for a package-private field that defaults to true. Passing false switches it
	 * off.
	 */
	public void setTreatIncompleteFieldAsNull(boolean treatIncompleteFieldAsNull) {
		this.treatIncompleteFieldAsNull = treatIncompleteFieldAsNull;
	}
	
	public boolean getTreatIncompleteFieldAsNull() {
		return this.treatIncompleteFieldAsNull;
	}
	
}
