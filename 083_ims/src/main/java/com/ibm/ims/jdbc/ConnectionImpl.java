/*
 * Adapts a DL/I program view, the PSB object, to the JDBC Connection contract. Building from a
 * data source copies its settings and an optional properties bag into a connection spec. It then
 * opens either a local PSB (driver type 2) or an authenticated DRDA socket engine with a PSB over
 * it, plus a native SQL engine when the server offers one; a failure partway closes what was
 * opened. Statements made here are kept in a shared vector, so close() closes them and commit()
 * and rollback() close each statement's result sets. Most calls check the open flag first,
 * nativeSQL renders SQL as DL/I call text, and unsupported JDBC calls throw.
 */
package com.ibm.ims.jdbc;

import com.ibm.ims.dli.DBArray;
import com.ibm.ims.dli.DBStruct;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.IMSConnectionSpecImpl;
import com.ibm.ims.dli.NotSupportedException;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.PSBInternalFactory;
import com.ibm.ims.dli.SSAListImpl;
import com.ibm.ims.dli.util.TranState;
import com.ibm.ims.drda.base.DisconnectException;
import com.ibm.ims.drda.db.DRDAEngine;
import com.ibm.ims.drda.t4nativesql.NativeSQLEngine;
import com.ibm.ims.drda.t4nativesql.T4NativeSQLEngine;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class implements the IMS JDBC driver's version of the java.sql.Connection
 * interface. Unsupported methods throw exceptions if called.
 */
public class ConnectionImpl implements Connection {

    // Create a logger for logging messages
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

    /**
     * Cached answers to whether two optional classes can be loaded. Null means not yet probed;
     * once set, the value is shared by every connection of this class.
     */
    private static Boolean isIRRRacfJarIncluded = null;
    private static Boolean isIbmjzosJarIncluded = null;

    /**
     * Collects every setting before the PSB and engines are built. The factory and engines receive
     * this object, so init must write a setting here before the open step at its end.
     */
    protected IMSConnectionSpecImpl imsConnSpec = new IMSConnectionSpecImpl();

    /**
     * Source of the settings copied by init. It stays null for a connection built around an
     * existing PSB.
     */
    IMSDataSource dataSource;

    /**
     * Set by either constructor. For a type 4 connection, getPSB can also create it later if it is
     * still null.
     */
    private PSBImpl psb;
    /**
     * Guards most methods. It becomes true once a PSB is open and false in close(); nothing here
     * sets it back to true afterwards.
     */
    private boolean isOpen = false;
    /**
     * Starts true, but init can turn it off for type 2 runtimes, and the autoCommit property
     * overrides both. The PSB constructor sets it false.
     */
    protected boolean autoCommit = true;

    /**
     * Every statement created or prepared here is added. statementClosed and close() remove
     * entries, and commit(), rollback() and the cursor-position check walk the vector.
     */
    public Vector<StatementImpl> statements = new Vector<StatementImpl>();
    /**
     * Read from a system property only for type 2 connections and checked again by setAutoCommit.
     * It stays null on every other path.
     */
    private String runtime;
    /**
     * Read by nativeSQL, where the value 1 switches query rendering back to hold calls for update
     * procopts. Zero is the starting value.
     */
    private int fetchSize = 0;
    /**
     * When true, commit() and rollback() deallocate the PSB after they finish. The value is also
     * handed to the SQL parser in nativeSQL.
     */
    private boolean dpsbOnCommit = false;
    private boolean llField = false;
    /**
     * Mirror of a value also kept in the spec. This flag and the next four are changed through
     * their setters, which write both copies so they agree.
     */
    private boolean expandArrayResultSet = false;
    private boolean ssaOptimization = false;
    private boolean removeInvalidCaseFields = false;
    private boolean returnResultOnStatusCodeGE = false;
    /**
     * Starts true, unlike the other flags. init replaces it with the data source value and then
     * with the property, if one is given.
     */
    private boolean treatIncompleteFieldAsNull = true;
    /**
     * Stored and returned only; no other method in this class reads it.
     */
    private int maxRows = 0;
    /**
     * After init this holds the raw property value, while the spec receives a trimmed copy.
     */
    private String initStatusGroup = null;
    /**
     * Passed to the SQL parser in nativeSQL. It stays null unless setCurrentSchema is called.
     */
    private String currentSchema;

    /**
     * Only the type 4 path of init creates this socket engine. It stays null for type 2 and for
     * the PSB constructor.
     */
    private DRDAEngine drdaEngine;
    /**
     * Non-null only when the DRDA server reports native SQL support. close() then shuts down
     * through it instead of the PSB, and DDL rendering in nativeSQL requires it.
     */
    private NativeSQLEngine nativeSQLEngine;

    /**
     * Constructor for ConnectionImpl
     * @param dataSource
     */
    public ConnectionImpl(IMSDataSource dataSource) throws SQLException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "ConnectionImpl(IMSDataSource)", dataSource);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        // All setup, including opening the PSB or socket, happens in init. An SQLException from
        // there propagates, so no connection object reaches the caller.
        init(dataSource);
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "ConnectionImpl(IMSDataSource)");
        }
    }

    /**
     * Constructor for ConnectionImpl
     * @param psb
     */
    public ConnectionImpl(PSBImpl psb) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "ConnectionImpl(PSBImpl)");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Wraps a PSB that is already open. There is no data source, the spec keeps its defaults,
        // no engines are created and auto commit starts off.
        this.psb = psb;
        isOpen = true;
        autoCommit = false;
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "ConnectionImpl(PSBImpl)");
        }
    }

    private void init(IMSDataSource dataSource) throws SQLException {
        // Kept for reference. The copies below are what the factory and engines actually read.
        this.dataSource = dataSource;

        // Location and credentials are copied first. The driver type written here decides which
        // open path runs at the end of init.
        imsConnSpec.setDatabaseName(dataSource.getDatabaseName());
        imsConnSpec.setDatastoreServer(dataSource.getDatastoreServer());
        imsConnSpec.setPortNumber(dataSource.getPortNumber());
        imsConnSpec.setUser(dataSource.getUser());
        imsConnSpec.setPassword(dataSource.getPassword());
        imsConnSpec.setDriverType(dataSource.getDriverType());

        // Type 2 only: the environment system property picks the auto commit default. If it is
        // unset, or case-insensitively one of the two listed values, auto commit is turned off;
        // any other value keeps true. An autoCommit property read later can still override this.
        if (dataSource.getDriverType() == IMSDataSource.DRIVER_TYPE_2) {

            runtime = System.getProperty("com.ibm.ims.jdbcenvironment");
            if (runtime == null || runtime.equalsIgnoreCase("DB2") || runtime.equalsIgnoreCase("IMS")) {
                // Auto commit defaults to false in these environments
                this.autoCommit = false;
            }
        }

        // Values are copied, not linked. Strings and primitives taken here no longer follow later
        // changes to the data source.
        imsConnSpec.setDatastoreName(dataSource.getDatastoreName());
        imsConnSpec.setSSLConnection(dataSource.getSSLConnection());
        imsConnSpec.setSSLTrustStoreLocation(dataSource.getSSLTrustStoreLocation());
        imsConnSpec.setSSLTrustStorePassword(dataSource.getSSLTrustStorePassword());
        imsConnSpec.setSSLTrustMgrAlgorithm(dataSource.getSSLTrustMgrAlgorithm());
        imsConnSpec.setSSLKeyStoreLocation(dataSource.getSSLKeyStoreLocation());
        imsConnSpec.setSSLKeyStorePassword(dataSource.getSSLKeyStorePassword());
        imsConnSpec.setSSLKeyMgrAlgorithm(dataSource.getSSLKeyMgrAlgorithm());
        imsConnSpec.setKeyStoreType(dataSource.getKeyStoreType());
        imsConnSpec.setSecureSocketProtocol(dataSource.getSecureSocketProtocol());
        imsConnSpec.setLoginTimeout(dataSource.getLoginTimeout());
        // The LL flag goes to both the spec and the local field that getLLField returns.
        imsConnSpec.setLLField(dataSource.getLLField());
        llField = dataSource.getLLField();
        // The data source value comes first. A non-null initStatusGroup property replaces it
        // further down, with spaces trimmed.
        imsConnSpec.setInitStatusGroup(dataSource.getInitStatusGroup());
        // These setters write both the spec and the mirror fields. Matching properties below may
        // override the values by calling the same setters again.
        setTreatIncompleteFieldAsNull(dataSource.getTreatIncompleteFieldAsNull());
        setSsaOptimization(dataSource.getSsaOptimization());
        setRemoveInvalidCaseFields(dataSource.getRemoveInvalidCaseFields());
        setReturnResultOnStatusCodeGE(dataSource.getReturnResultOnStatusCodeGE());
        setExpandArrayResultSet(dataSource.getExpandArrayResultSet());

        // May be null. In that case only the complex-type system property check in the else branch
        // applies, and every property-driven default stays.
        Properties properties = dataSource.getProperties();

        if (properties != null) {

            // Null and empty values are both ignored, so the spec keeps its default location.
            String xmlMetadataLocationStr = properties.getProperty("xmlMetadataLocation");
            if (xmlMetadataLocationStr != null && !xmlMetadataLocationStr.isEmpty()) {
                imsConnSpec.setXmlMetadataLocation(xmlMetadataLocationStr);
            }

            String databaseViewFileLocationStr = properties.getProperty("dbViewLocation");
            if (databaseViewFileLocationStr != null && !databaseViewFileLocationStr.isEmpty()) {
                imsConnSpec.setDatabaseViewFileLocation(databaseViewFileLocationStr);
            }

            // The override is turned on by the value true in any case, or whenever the PSBImpl
            // runtime check reports true, even if the property says otherwise.
            String javaXercesOverride = properties.getProperty("jXO");

            if ((javaXercesOverride != null && javaXercesOverride.equalsIgnoreCase("true")) || (PSBImpl.checkForCognosRuntime())) {
                imsConnSpec.setJavaXercesOverride(true);
            }

            // For IMS DataPower complex type processing is turned off.
            String enableComplexTypes = properties.getProperty("complexTypes");
            // This can only turn support off: the value false, or the marker system property being
            // set to anything. Other values leave the spec default.
            if ((enableComplexTypes != null && enableComplexTypes.equalsIgnoreCase("false"))
                    || (System.getProperty("com.ibm.ims.datapower") != null)) {
                imsConnSpec.setComplexTypeSupport(false);
            }

            // Three-state pattern that repeats below. Absent leaves the spec default, true in any
            // case sets true, and any other text, including an empty string, sets false. For
            // example, flattenTables=yes turns flattening off.
            String flattenTables = properties.getProperty("flattenTables");
            if (flattenTables != null) {
                if (flattenTables.equalsIgnoreCase("true")) {
                    imsConnSpec.setFlattenTables(true);
                } else {
                    imsConnSpec.setFlattenTables(false);
                }
            }

            // Same three-state rule as flattenTables, written straight into the spec.
            String preloadUserTypeConverters = properties.getProperty("preloadUserTypeConverters");
            if (preloadUserTypeConverters != null) {
                if (preloadUserTypeConverters.equalsIgnoreCase("true")) {
                    imsConnSpec.setPreloadUserTypeConverters(true);
                } else {
                    imsConnSpec.setPreloadUserTypeConverters(false);
                }
            }

            String allMetadata = properties.getProperty("allMetadata");
            if (allMetadata != null) {
                if (allMetadata.equalsIgnoreCase("true")) {
                    imsConnSpec.setAllMetadata(true);
                } else {
                    imsConnSpec.setAllMetadata(false);
                }
            }

            // Stored only in the spec. setTreatInvalidDecimalAsNull writes the same spec field
            // later, if it is called.
            String treatInvalidDecimalAsNull = properties.getProperty("treatInvalidDecimalAsNull");
            if (treatInvalidDecimalAsNull != null) {
                if (treatInvalidDecimalAsNull.equalsIgnoreCase("true")) {
                    imsConnSpec.setTreatInvalidDecimalAsNull(true);
                } else {
                    imsConnSpec.setTreatInvalidDecimalAsNull(false);
                }
            }

            // The force-disable and force-enable properties are read independently, so both can
            // end up true. How that pair is resolved is left to the spec's users.
            String nativeSQLForceDisable = properties.getProperty("nativeSQLForceDisable");
            if (nativeSQLForceDisable != null) {
                if (nativeSQLForceDisable.equalsIgnoreCase("true")) {
                    imsConnSpec.setNativeSQLForceDisable(true);
                } else {
                    imsConnSpec.setNativeSQLForceDisable(false);
                }
            }

            String nativeSQLForceEnable = properties.getProperty("nativeSQLForceEnable");
            if (nativeSQLForceEnable != null) {
                if (nativeSQLForceEnable.equalsIgnoreCase("true")) {
                    imsConnSpec.setNativeSQLForceEnable(true);
                } else {
                    imsConnSpec.setNativeSQLForceEnable(false);
                }
            }

            // Unlike the three-state flags, only true has an effect here. False or any other text
            // leaves the spec unchanged.
            String gboForceDisable = properties.getProperty("gboForceDisable");
            if (gboForceDisable != null && gboForceDisable.equalsIgnoreCase("true")) {
                imsConnSpec.setGBOForceDisable(true);
            }

            // Any present value is passed on, including an empty string.
            String transientPSBName = properties.getProperty("transientPSBName");
            if (transientPSBName != null) {
                imsConnSpec.setTransientPSBName(transientPSBName);
            }

            String applicationName = properties.getProperty("applName");

            // An application name requires both optional classes to be loadable, and each missing
            // one raises its own message. This throw happens before the try block, so nothing is
            // open yet and the cleanup in finally does not run.
            if (applicationName != null) {
                if (!isIRRRacfJarIncluded())
                    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NO_IRRRACF_JAR"));

                if (!isIbmjzosJarIncluded())
                    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NO_IBMJZOS_JAR"));

                imsConnSpec.setApplicationName(applicationName);
            }

            // The field takes the raw value, or null when the property is absent. The spec changes
            // only when a value is present, and then gets it trimmed, for example " GRP1 " becomes
            // "GRP1".
            initStatusGroup = properties.getProperty("initStatusGroup");
            // Trim off any leading and trailing spaces
            if (initStatusGroup != null) {
                imsConnSpec.setInitStatusGroup(initStatusGroup.trim());
            }

            // Only the value false acts, turning application-name flow off. Anything else keeps
            // the spec default.
            String flowApplicationName = properties.getProperty("flowApplName");
            if (flowApplicationName != null) {
                if (flowApplicationName.equalsIgnoreCase("false")) {
                    imsConnSpec.setFlowApplicationName(false);
                }
            }

            // An explicit autoCommit property overrides the default
            String autoCommit = properties.getProperty("autoCommit");
            // The values true or false, in any case, override the type 2 default set above. Any
            // other text is ignored, so the earlier choice stands.
            if (autoCommit != null) {
                if (autoCommit.equalsIgnoreCase("true")) {
                    this.autoCommit = true;
                } else if (autoCommit.equalsIgnoreCase("false")) {
                    this.autoCommit = false;
                }
            }

            // As with gboForceDisable, only true has an effect.
            String commandCodeAGForceDisable = properties.getProperty("commandCodeAGForceDisable");
            if (commandCodeAGForceDisable != null && commandCodeAGForceDisable.equalsIgnoreCase("true")) {
                imsConnSpec.setCommandCodeAGForceDisable(true);
            }

            // These five repeat the three-state rule but go through the setters. That keeps the
            // spec and the mirror fields equal and replaces the data source values copied earlier.
            String expandArrayResultSet = properties.getProperty("expandArrayResultSet");
            if (expandArrayResultSet != null) {
                if (expandArrayResultSet.equalsIgnoreCase("true")) {
                    setExpandArrayResultSet(true);
                } else {
                    setExpandArrayResultSet(false);
                }
            }

            String ssaOptimization = properties.getProperty("ssaOptimization");
            if (ssaOptimization != null) {
                if (ssaOptimization.equalsIgnoreCase("true")) {
                    setSsaOptimization(true);
                } else {
                    setSsaOptimization(false);
                }
            }

            String removeInvalidCaseFields = properties.getProperty("removeInvalidCaseFields");
            if (removeInvalidCaseFields != null) {
                if (removeInvalidCaseFields.equalsIgnoreCase("true")) {
                    setRemoveInvalidCaseFields(true);
                } else {
                    setRemoveInvalidCaseFields(false);
                }
            }

            String returnResultOnStatusCodeGE = properties.getProperty("returnResultOnStatusCodeGE");
            if (returnResultOnStatusCodeGE != null) {
                if (returnResultOnStatusCodeGE.equalsIgnoreCase("true")) {
                    setReturnResultOnStatusCodeGE(true);
                } else {
                    setReturnResultOnStatusCodeGE(false);
                }
            }

            String treatIncompleteFieldAsNull = properties.getProperty("treatIncompleteFieldAsNull");
            if (treatIncompleteFieldAsNull != null) {
                if (treatIncompleteFieldAsNull.equalsIgnoreCase("true")) {
                    setTreatIncompleteFieldAsNull(true);
                } else {
                    setTreatIncompleteFieldAsNull(false);
                }
            }
        }
        // For IMS DataPower complex type processing is turned off.
        else if (System.getProperty("com.ibm.ims.datapower") != null) {

            // With no properties at all, the marker system property alone can still turn complex
            // type support off.
            imsConnSpec.setComplexTypeSupport(false);
        }

        // Stays false until every open step and the optional first commit succeed. The finally
        // block uses it to tell a failed open from a good one.
        boolean opened = false;
        try {
            if (imsConnSpec.getDriverType() == IMSDataSource.DRIVER_TYPE_2) {
                // Type 2 opens a local PSB straight from the spec. No socket or native SQL engine
                // exists on this path.
                psb = (PSBImpl) PSBInternalFactory.createPSB(imsConnSpec, true, false, null);
                // The flag is set as soon as the PSB exists, because the first commit below goes
                // through commit(), which rejects a connection that is not open.
                isOpen = true;

            } else {

                // Any driver type other than 2 takes this path. An authenticated socket is opened
                // first, and the PSB is then created over that engine.
                drdaEngine = new DRDAEngine(imsConnSpec);
                try {
                    drdaEngine.establishAuthenticatedSocketConnection();
                } catch (DisconnectException e) {
                    throw e;
                }

                psb = (PSBImpl) PSBInternalFactory.createPSB(drdaEngine, imsConnSpec, true, false);
                isOpen = true;

                // Create the native SQL engine when the server supports DRDA native SQL
                if (drdaEngine.isNativeSQLDRDASupportEnabled()) {
                    // The engine is handed the socket engine, the spec and the PSB's transaction
                    // state manager, the same objects the PSB was built with.
                    nativeSQLEngine = new T4NativeSQLEngine(drdaEngine, imsConnSpec, psb.getTranStateManager(), false);
                    isOpen = true;
                }

            }

            // A managed PSB keeps this default and skips the check below. An unmanaged one reads
            // its real transaction state.
            TranState tranState = TranState.TRAN_IMPLICIT_LOCAL;

            if (!getPSB().isManaged()) {
                tranState = getPSB().getTranStateManager().getTranState();
                // With auto commit on and an implicit local transaction present, commit() runs at
                // once. It also walks the statement list, which is still empty at this point.
                if (this.autoCommit && tranState == TranState.TRAN_IMPLICIT_LOCAL) {
                    commit();
                }
            }
            // Reached only when nothing above has thrown.
            opened = true;

        } catch (DLIException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "ConnectionImpl(IMSDataSource)", e);
            }
            // Credential failures are recognised by text in the DLI message. They are raised as
            // the authorization subclass with the standard SQLState for a connection that could
            // not be established; other failures become a plain SQLException. Both keep the
            // original exception as the cause.
            if (e.getMessage().contains("Password invalid") || e.getMessage().contains("User ID invalid")) {
                SQLInvalidAuthorizationSpecException sqlE = new SQLInvalidAuthorizationSpecException(e.getMessage(), "08001");
                sqlE.initCause(e);
                throw sqlE;
            } else {
                SQLException sqlE = new SQLException(e.getMessage());
                sqlE.initCause(e);
                throw sqlE;
            }

        } finally {
            // A connection that fails here is never returned, so what it opened is closed now, the
            // way close() does (a managed PSB is left to its manager); the failure already being
            // thrown is the one reported.
            if (!opened) {
                try {
                    // A DLIException from this close is dropped by the empty handler, and the
                    // socket engine below is still closed.
                    if (psb != null && !psb.isManaged()) {
                        if (nativeSQLEngine != null)
                            nativeSQLEngine.close();
                        else
                            psb.close(true);
                    }
                } catch (DLIException e) {
                }
                // Closed even when the PSB is managed, since this engine was created in this same
                // call.
                if (drdaEngine != null)
                    drdaEngine.close();
            }
        }
    }

    /**
     * Probes once with Class.forName, which loads and initialises the class when it is found. A
     * ClassNotFoundException caches false. Concurrent first calls may each probe before the cache
     * is set.
     */
    private static boolean isIbmjzosJarIncluded() {
        if (isIbmjzosJarIncluded == null) {
            try {
                Class.forName("com.ibm.jzos.ZUtil");
                isIbmjzosJarIncluded = true;
            } catch (ClassNotFoundException e) {
                isIbmjzosJarIncluded = false;
            }
        }
        return isIbmjzosJarIncluded;
    }

    /**
     * Same one-time probe and cache as the check above, for the other class that the application
     * name property needs.
     */
    private static boolean isIRRRacfJarIncluded() {
        if (isIRRRacfJarIncluded == null) {
            try {
                Class.forName("com.ibm.eserver.zos.racf.IRRPassTicket");
                isIRRRacfJarIncluded = true;
            } catch (ClassNotFoundException e) {
                isIRRRacfJarIncluded = false;
            }
        }

        return isIRRRacfJarIncluded;

    }

    /**
     * @see java.sql.Connection#clearWarnings()
     */
    @Override
    public void clearWarnings() throws SQLException {

        // Nothing is cleared because warnings are never recorded, which is why getWarnings returns
        // null. No open check is made here.
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "clearWarnings()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "clearWarnings()");
        }
    }

    /**
     * @see java.sql.Connection#close()
     */
    @Override
    public void close() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "close()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Closing a connection that is already closed does nothing, so close() may be called more
        // than once.
        if (isOpen) {
            try {
                // Each statement is closed internally and then removed through the iterator, which
                // keeps the walk valid while the vector shrinks.
                Iterator<StatementImpl> iter = statements.iterator();
                StatementImpl statement = null;
                while (iter.hasNext()) {
                    statement = iter.next();
                    statement.closeInternal();
                    iter.remove();
                }
                // switch after loop is complete
                isOpen = false;

                // If a statement's internal close throws, the flag is still true, so a later
                // close() runs the whole sequence again. A managed PSB is left to its owner and is
                // not closed here.
                if (!getPSB().isManaged()) {
                    // Close through the native SQL engine if present,
                    // otherwise close the PSB directly
                    if (nativeSQLEngine != null)
                        nativeSQLEngine.close();
                    else
                        getPSB().close(true);
                }

            } catch (DLIException e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.throwing(getClass().getName(), "close()", e);
                }
                // toString keeps the exception class name in the message, unlike the getMessage
                // text that the outer handler of commit() uses.
                SQLException sqlE = new SQLException(e.toString());
                sqlE.initCause(e);
                throw sqlE;
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "close()");
        }
    }

    /**
     * @see java.sql.Connection#commit()
     */
    @Override
    public void commit() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "commit()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }
        try {
            // The PSB commits first. Only if that succeeds are the result sets of every statement
            // closed and dropped, which is why getHoldability reports close-at-commit. The
            // statements themselves stay open and registered.
            getPSB().commit();

            // Get all open cursors/RSs for all statements on
            // this connection object and close them!
            Iterator<StatementImpl> statementIter = statements.iterator();
            StatementImpl statement = null;
            while (statementIter.hasNext()) {
                statement = statementIter.next();
                // Each statement's result set list is read directly, and removal through its
                // iterator keeps that inner loop valid.
                Iterator<ResultSetImpl> rsIter = statement.resultSets.iterator();
                ResultSetImpl rs = null;
                while (rsIter.hasNext()) {
                    rs = rsIter.next();
                    rs.closeInternal();
                    rsIter.remove();
                }
            }
            // Deallocate the PSB after the commit if requested
            if (dpsbOnCommit) {
                try {
                    // Deallocation runs after the commit and after the result sets are closed. A
                    // failure here carries toString text, while a commit failure carries
                    // getMessage text.
                    getPSB().deallocate(true);

                } catch (DLIException e) {
                    SQLException sqlE = new SQLException(e.toString());
                    sqlE.initCause(e);
                    throw sqlE;
                }
            }

        } catch (DLIException e) {
            SQLException sqlE = new SQLException(e.getMessage());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "commit()");
        }
    }

    /**
     * Commits only an implicit local transaction; fails in any other active
     * transaction state.
     */
    public void commitInternal() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "commitInternal()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        try {
            // There are three outcomes, by state. Open idle does nothing, implicit local commits
            // through the PSB only, and every other state throws. For example, XA active, ended or
            // prepared gets the XA message with commit() inserted, and any remaining state gets
            // the external-transaction message. Unlike commit(), result sets are not closed and
            // the PSB is never deallocated.
            TranState tranState = getPSB().getTranStateManager().getTranState();

            if (tranState != TranState.TRAN_OPEN_IDLE) {
                if (tranState == TranState.TRAN_IMPLICIT_LOCAL) {
                    getPSB().commit();
                } else {
                    String msg = null;
                    Object inserts[] = new Object[1];
                    inserts[0] = "commit()";

                    if (tranState == TranState.TRAN_XA_ACTIVE || tranState == TranState.TRAN_XA_ENDED || tranState == TranState.TRAN_XA_PREPARED) {
                        msg = JDBCErrorMessages.getIMSBundle().getString("BAD_CALL_INVALID_STATE_XA", inserts);
                    } else {
                        msg = JDBCErrorMessages.getIMSBundle().getString("BAD_CALL_INVALID_STATE_EXTERNAL", inserts);
                    }

                    throw new SQLException(msg);
                }

            }
        } catch (NotSupportedException e) {
            // Both handlers wrap the exception the same way, using its toString text as the
            // message and keeping it as the cause.
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "commitInternal()", e);
            }
            SQLException sqlE = new SQLException(e.toString());
            sqlE.initCause(e);
            throw sqlE;
        } catch (DLIException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "commitInternal()", e);
            }
            SQLException sqlE = new SQLException(e.toString());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "commitInternal()");
        }
    }

    /**
     * @see java.sql.Connection#createStatement()
     */
    @Override
    public Statement createStatement() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "createStatement()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // Registering the statement lets close() close it and lets commit() and rollback() reach
        // its result sets. A statement that closes itself is removed through statementClosed.
        StatementImpl statement = new StatementImpl(this);
        statements.add(statement);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createStatement()");
        }

        return statement;
    }

    /**
     * @see java.sql.Connection#createStatement(int, int)
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            Object parms[] = new Object[2];
            parms[0] = "ResultSet Type = " + resultSetType;
            parms[1] = "ResultSet Concurrency = " + resultSetConcurrency;
            logger.entering(getClass().getName(), "createStatement(int, int)", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // Only the three JDBC result set types and the two concurrencies pass. The checks run
        // before the statement is built, so nothing is registered when one fails.
        if (!(resultSetType == ResultSet.TYPE_FORWARD_ONLY || resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE
                || resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_TYPE"));
        }

        if (!(resultSetConcurrency == ResultSet.CONCUR_READ_ONLY || resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_CONCURRENCY"));
        }

        StatementImpl statement = new StatementImpl(this, resultSetType, resultSetConcurrency);

        // Updatable forward-only statements fetch one row at a time
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE && resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            // Scrollable updatable statements keep their default fetch size; only the forward-only
            // updatable pair is forced to 1.
            statement.setFetchSize(1);
        }
        statements.add(statement);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createStatement(int, int)");
        }

        return statement;
    }

    /**
     * @see java.sql.Connection#createStatement(int, int, int)
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            Object parms[] = new Object[3];
            parms[0] = "ResultSet Type = " + resultSetType;
            parms[1] = "ResultSet Concurrency = " + resultSetConcurrency;
            parms[2] = "ResultSet Holdability = " + resultSetHoldability;
            logger.entering(getClass().getName(), "createStatement(int, int, int)", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        if (!(resultSetType == ResultSet.TYPE_FORWARD_ONLY || resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE
                || resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_TYPE"));
        }

        if (!(resultSetConcurrency == ResultSet.CONCUR_READ_ONLY || resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_CONCURRENCY"));
        }

        // Either holdability is accepted here, even though commit() closes every result set
        // whatever value the statement was given.
        if (!(resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT || resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_HOLDABILITY"));
        }

        StatementImpl statement = new StatementImpl(this, resultSetType, resultSetConcurrency, resultSetHoldability);

        // Updatable forward-only statements fetch one row at a time
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE && resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            statement.setFetchSize(1);
        }

        statements.add(statement);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createStatement(int, int, int)");
        }

        return statement;
    }

    /**
     * @see java.sql.Connection#getAutoCommit()
     */
    @Override
    public boolean getAutoCommit() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "getAutoCommit()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Reports the mode chosen in init or by setAutoCommit. A closed connection throws instead
        // of answering.
        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "getAutoCommit()", autoCommit);
        }

        return autoCommit;
    }

    /**
     * @see java.sql.Connection#getCatalog()
     */
    @Override
    public String getCatalog() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "getCatalog()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }
        // The catalog is the name from the PSB's getIMSName. On a type 4 connection whose PSB is
        // still null, getPSB creates the PSB first.
        String catalog = getPSB().getIMSName();

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "getCatalog()", catalog);
        }

        return catalog;
    }

    /**
     * @see java.sql.Connection#getHoldability()
     */
    @Override
    public int getHoldability() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "getHoldability()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "getHoldability()", ResultSet.CLOSE_CURSORS_AT_COMMIT);
        }

        // Fixed answer, because commit() and rollback() close every result set, so cursors never
        // outlive a commit.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * @see java.sql.Connection#getMetaData()
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "getMetaData()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "getMetaData()");
        }

        // A new metadata object bound to this connection is built on every call.
        return new DatabaseMetaDataImpl(this);
    }

    /**
     * @see java.sql.Connection#getTransactionIsolation()
     */
    @Override
    public int getTransactionIsolation() throws SQLException {

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // -1 marks an isolation the PSB could not report, and it becomes an error naming the PSB.
        // A DLIException is wrapped with the one-argument SQLException constructor, so its
        // toString text becomes the message.
        int isolation = -1;
        try {
            isolation = getPSB().getTransactionIsolation();
        } catch (DLIException e) {
            throw new SQLException(e);
        }

        if (isolation == -1) {
            Object inserts[] = { getPSB().getIMSName() };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_TRANSACTION_ISOLATION", inserts));
        }

        return isolation;
    }

    /**
     * @see java.sql.Connection#getTypeMap()
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // A fresh empty map is returned on each call. Entries put into it are not kept, and
        // setTypeMap is unsupported.
        return new Hashtable<String, Class<?>>();
    }

    /**
     * @see java.sql.Connection#getWarnings()
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "getWarnings()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "getWarnings()");
        }

        // Warnings are never collected, so an open connection always answers null.
        return null;
    }

    /**
     * @see java.sql.Connection#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "isClosed()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "isClosed()", !isOpen);
        }

        // Only the negated open flag is returned. There is no open check, so this still works
        // after close().
        return !isOpen;
    }

    /**
     * @see java.sql.Connection#isReadOnly()
     */
    @Override
    public boolean isReadOnly() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "isReadOnly()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        boolean value;

        // There is no open check here. The answer comes straight from the PSB, and DLI errors are
        // wrapped with their toString text as the message.
        try {
            value = getPSB().isReadOnly();
        } catch (DLIException e) {
            throw new SQLException(e);
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "isReadOnly()", value);
        }

        return value;
    }

    /**
     * @see java.sql.Connection#nativeSQL(String)
     */
    @Override
    public String nativeSQL(String sql) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "nativeSQL(String)", sql);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // Default result. A parsed command outside 0 to 4 returns this empty string.
        String nativeSQL = "";
        // The parser receives the deallocate-on-commit flag and the current schema. The SSA lists
        // it returns drive all the rendering below, one list per rendered call sequence.
        SQLForDLIParser parser = SQLForDLIParser.parse(sql, this, dpsbOnCommit, currentSchema);
        Vector<SSAListImpl> ssaLists = parser.getSSAListVector();

        switch (parser.getCommand()) {
            case 0: // query

                // Hold calls (GHU/GHN) are the default. They change to GU/GN only when the spec
                // says the system is no-hold capable, and with A or R in the PCB's procopts that
                // change holds only for fetch sizes other than 1. For example, procopts A with
                // fetch size 1 keeps GHU and appends the GHU/GHN note, while procopts G gives GU
                // with no note.
                boolean isNoHoldCapable = false;
                // Procopts are looked up through the psb field directly, by PSB name and the PCB
                // the parser chose. A null or empty result never adds a note.
                String procopts = psb.getProcopts(psb.getIMSName(), parser.getPCBName());
                String validationMsg = "";

                if (imsConnSpec.isSystemNoHoldCapable()) {
                    isNoHoldCapable = true;
                    // With update procopts (A or R) the hold calls are only used
                    // when fetching one row at a time
                    if (procopts != null && !procopts.isEmpty() && (procopts.contains("A") || procopts.contains("R"))) {
                        if (fetchSize == 1) {
                            isNoHoldCapable = false;
                            validationMsg = "NOTE: GHU/GHN VALID only if not overruled by CONCUR_READ_ONLY ResultSet concurrency";
                        } else {
                            validationMsg = "NOTE: GU/GN VALID only if not overruled by CONCUR_UPDATABLE ResultSet concurrency";
                        }
                    }
                }

                // A single SSA list gives a unique get. Unless the list is fully key-qualified
                // with no OR, it is followed by a blank-line gap, a (LOOP) marker and a matching
                // get-next. Call names are padded to five characters, such as "GU   " and "GHU  ",
                // so the SSA text lines up.
                if (ssaLists.size() == 1) {
                    if (isNoHoldCapable == false) {
                        nativeSQL = "GHU  ";
                    } else {
                        nativeSQL = "GU   ";
                    }

                    nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();

                    if (!ssaLists.get(0).isFullyKeyQualifiedWithNoOR()) {
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator") + "(LOOP)"
                                + System.getProperty("line.separator");

                        if (isNoHoldCapable == false) {
                            nativeSQL = nativeSQL + "GHN  ";
                        } else {
                            nativeSQL = nativeSQL + "GN   ";
                        }

                        nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                    }
                } else if (parser.hasCommandCodeAG()) {
                    if (isNoHoldCapable == false) {
                        nativeSQL = "GHN  ";
                    } else {
                        nativeSQL = "GN   ";
                    }
                    nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();

                    if (isNoHoldCapable == false) {
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GHN  ";
                    } else {
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GN  ";
                    }

                    nativeSQL = nativeSQL + ssaLists.get(1).toFormattedString();
                } else {
                    // Otherwise each list becomes a numbered block, "(CALL 1)", "(CALL 2)" and so
                    // on, each holding a unique get followed by a looped get-next on the same
                    // list. Each block ends with a line separator, and two more separate one block
                    // from the next. With zero lists the text stays empty.
                    for (int i = 0; i < ssaLists.size(); i++) {
                        if (isNoHoldCapable == false) {
                            nativeSQL = nativeSQL + "(CALL " + (i + 1) + ")" + System.getProperty("line.separator") + "GHU  ";
                        } else {
                            nativeSQL = nativeSQL + "(CALL " + (i + 1) + ")" + System.getProperty("line.separator") + "GU  ";
                        }

                        nativeSQL = nativeSQL + ssaLists.get(i).toFormattedString();

                        if (isNoHoldCapable == false) {
                            nativeSQL = nativeSQL + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GHN  ";
                        } else {
                            nativeSQL = nativeSQL + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GN  ";
                        }

                        nativeSQL = nativeSQL + ssaLists.get(i).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator");

                        if (i + 1 < ssaLists.size()) {
                            nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator");
                        }
                    }
                }
                // Append the procopt note, if any
                if (validationMsg != null && !validationMsg.isEmpty()) {
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator") + validationMsg;
                }
                break;
            case 1: // insert
                // An insert renders a single ISRT using only the first list.
                nativeSQL = "ISRT ";
                nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                break;
            case 2: // update
                // An update always uses hold calls, whatever the no-hold setting, and a REPL
                // follows each get-hold. Otherwise the layout matches the query cases: single
                // list, AG pair, or numbered blocks.
                if (ssaLists.size() == 1) {
                    nativeSQL = "GHU  ";
                    nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + "REPL";

                    if (!ssaLists.get(0).isFullyKeyQualifiedWithNoOR()) {
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator") + "(LOOP)"
                                + System.getProperty("line.separator") + "GHN  ";
                        nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "REPL" + System.getProperty("line.separator");
                    }
                } else if (parser.hasCommandCodeAG()) {
                    nativeSQL = "GHN  ";
                    nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + "REPL" + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GHN  ";
                    nativeSQL = nativeSQL + ssaLists.get(1).toFormattedString();
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + "REPL";
                } else {
                    for (int i = 0; i < ssaLists.size(); i++) {
                        nativeSQL = nativeSQL + "(CALL " + (i + 1) + ")" + System.getProperty("line.separator") + "GHU  ";
                        nativeSQL = nativeSQL + ssaLists.get(i).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "REPL" + System.getProperty("line.separator")
                                + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GHN  ";
                        nativeSQL = nativeSQL + ssaLists.get(i).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "REPL";
                        if (i + 1 < ssaLists.size()) {
                            nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator");
                        }
                    }
                }
                break;
            case 3: // delete
                // A delete mirrors the update layout, with DLET after each get-hold in place of
                // REPL.
                if (ssaLists.size() == 1) {
                    nativeSQL = "GHU  ";
                    nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + "DLET";

                    if (!ssaLists.get(0).isFullyKeyQualifiedWithNoOR()) {
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator") + "(LOOP)"
                                + System.getProperty("line.separator") + "GHN  ";
                        nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "DLET";
                    }
                } else if (parser.hasCommandCodeAG()) {
                    nativeSQL = "GHN  ";
                    nativeSQL = nativeSQL + ssaLists.get(0).toFormattedString();
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + "DLET" + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GHN  ";
                    nativeSQL = nativeSQL + ssaLists.get(1).toFormattedString();
                    nativeSQL = nativeSQL + System.getProperty("line.separator") + "DLET";
                } else {
                    for (int i = 0; i < ssaLists.size(); i++) {
                        nativeSQL = nativeSQL + "(CALL " + (i + 1) + ")\nGHU  ";
                        nativeSQL = nativeSQL + ssaLists.get(i).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "DLET" + System.getProperty("line.separator")
                                + System.getProperty("line.separator") + "(LOOP)" + System.getProperty("line.separator") + "GHN  ";
                        nativeSQL = nativeSQL + ssaLists.get(i).toFormattedString();
                        nativeSQL = nativeSQL + System.getProperty("line.separator") + "DLET";
                        if (i + 1 < ssaLists.size()) {
                            nativeSQL = nativeSQL + System.getProperty("line.separator") + System.getProperty("line.separator");
                        }
                    }
                }
                break;
            case 4: // DDL

                // DDL is rendered only when a native SQL engine exists, that is, on a type 4
                // connection whose server supports it. The text is taken from the parser's getSQL.
                if (getNativeSQLEngine() == null) {
                    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("DDL_WITH_NO_NATIVESQL"));
                }
                nativeSQL = nativeSQL + parser.getSQL();
                break;
            default:
                break;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "nativeSQL(String)", nativeSQL);
        }

        return nativeSQL;
    }

    /**
     * @see java.sql.Connection#prepareCall(String)
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {

        // Callable statements are not offered in any form. All three overloads throw the
        // not-supported message, each naming its own signature.
        Object[] inserts = { "Connection.prepareCall(String)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));

    }

    /**
     * @see java.sql.Connection#prepareCall(String, int, int)
     */
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {

        Object[] inserts = { "Connection.prepareCall(String,int,int)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#prepareCall(String, int, int, int)
     */
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {

        Object[] inserts = { "Connection.prepareCall(String,int,int,int)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#prepareStatement(String)
     */
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {

        if (logger.isLoggable(Level.FINE)) {
            logger.entering(getClass().getName(), "prepareStatement(String)", "SQL = " + sql);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }
        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql);

        // Prepared statements are registered like plain ones, so close(), commit() and rollback()
        // reach them.
        statements.add(ps);
        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(getClass().getName(), "prepareStatement(String)");
        }
        return ps;
    }

    /**
     * @see java.sql.Connection#prepareStatement(String, int)
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {

        // Generated keys are not supported. This overload and the two column-based ones always
        // throw.
        Object[] inserts = { "Connection.prepareStatement(String,int)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#prepareStatement(String, int[])
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {

        Object[] inserts = { "Connection.prepareStatement(String,int[])" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#prepareStatement(String, String[])
     */
    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {

        Object[] inserts = { "Connection.prepareStatement(String,String[])" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#prepareStatement(String, int, int)
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {

        if (logger.isLoggable(Level.FINE)) {
            Object parms[] = new Object[3];
            parms[0] = "SQL = " + sql;
            parms[1] = "ResultSet Type = " + resultSetType;
            parms[2] = "ResultSet Concurrency = " + resultSetConcurrency;
            logger.entering(getClass().getName(), "prepareStatement(String, int, int)", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // Same validation as createStatement. Unlike createStatement, an updatable forward-only
        // prepared statement is not forced to fetch size 1 here.
        if (!(resultSetType == ResultSet.TYPE_FORWARD_ONLY || resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE
                || resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_TYPE"));
        }

        if (!(resultSetConcurrency == ResultSet.CONCUR_READ_ONLY || resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_CONCURRENCY"));
        }

        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql, resultSetType, resultSetConcurrency);
        statements.add(ps);

        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(getClass().getName(), "prepareStatement(String, int, int)");
        }
        return ps;
    }

    /**
     * @see java.sql.Connection#prepareStatement(String, int, int, int)
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {

        if (logger.isLoggable(Level.FINE)) {
            Object parms[] = new Object[4];
            parms[0] = "SQL = " + sql;
            parms[1] = "ResultSet Type = " + resultSetType;
            parms[2] = "ResultSet Concurrency = " + resultSetConcurrency;
            parms[3] = "ResultSet Holdability = " + resultSetHoldability;
            logger.entering(getClass().getName(), "prepareStatement(String, int, int, int)", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        if (!(resultSetType == ResultSet.TYPE_FORWARD_ONLY || resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE
                || resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_TYPE"));
        }

        if (!(resultSetConcurrency == ResultSet.CONCUR_READ_ONLY || resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_RESULT_SET_CONCURRENCY"));
        }

        if (!(resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT || resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_HOLDABILITY"));
        }

        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        statements.add(ps);

        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(getClass().getName(), "prepareStatement(String, int, int, int)");
        }
        return ps;
    }

    /**
     * @see java.sql.Connection#releaseSavepoint(Savepoint)
     */
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {

        // Savepoints are unsupported. The setSavepoint overloads and rollback(Savepoint) throw the
        // same way.
        Object[] inserts = { "Connection.releaseSavepoint(Savepoint)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#rollback()
     */
    @Override
    public void rollback() throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "rollback()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        try {
            // Same order as commit(): the PSB rolls back first, then every result set of every
            // statement is closed. A failed rollback leaves them open.
            getPSB().rollback();

            // Get all open cursors/RSs for all statements on
            // this connection object and close them!
            Iterator<StatementImpl> statementIter = statements.iterator();
            StatementImpl statement = null;
            while (statementIter.hasNext()) {
                statement = statementIter.next();
                Iterator<ResultSetImpl> rsIter = statement.resultSets.iterator();
                ResultSetImpl rs = null;
                while (rsIter.hasNext()) {
                    rs = rsIter.next();
                    rs.closeInternal();
                    rsIter.remove();
                }
            }

            // Deallocate the PSB after the rollback if requested
            if (dpsbOnCommit) {
                try {
                    // Deallocation also follows a rollback when the flag is set. Errors here carry
                    // getMessage text.
                    getPSB().deallocate(true);

                } catch (DLIException e) {
                    SQLException sqlE = new SQLException(e.getMessage());
                    sqlE.initCause(e);
                    throw sqlE;
                }
            }

        } catch (DLIException e) {
            SQLException sqlE = new SQLException(e.getMessage());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "rollback()");
        }
    }

    /**
     * @see java.sql.Connection#rollback(Savepoint)
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {

        Object[] inserts = { "Connection.rollback(Savepoint)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#setAutoCommit(boolean)
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "setAutoCommit(boolean)", autoCommit);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // On type 2, turning auto commit on is refused unless the environment property holds the
        // one value the check accepts. An unset property is refused too, and its null is inserted
        // into the message. Turning auto commit off is always allowed.
        if (imsConnSpec.getDriverType() == IMSDataSource.DRIVER_TYPE_2) {
            if (autoCommit && (runtime == null || !runtime.equalsIgnoreCase("WAS"))) {
                Object inserts[] = { runtime };
                throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("AUTO_COMMIT_TRUE_NOT_ALLOWED", inserts));
            }
        }
        // Turning auto commit on is allowed only in an implicit local or open idle state, so an XA
        // active state is rejected. Turning it off passes in any state.
        TranState tranState = getPSB().getTranStateManager().getTranState();
        if (autoCommit && !(tranState == TranState.TRAN_IMPLICIT_LOCAL || tranState == TranState.TRAN_OPEN_IDLE)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NO_AUTOCOMMIT_IN_TRANSACTION"));
        }

        // Commit the local transaction before the auto commit mode changes
        if (autoCommit != this.autoCommit && tranState == TranState.TRAN_IMPLICIT_LOCAL) {
            // Only a real change commits. For example, going from false to true in an implicit
            // local transaction commits, and closes all result sets, before the flag flips;
            // setting the current value commits nothing.
            commit();
        }

        this.autoCommit = autoCommit;

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "setAutoCommit(boolean)");
        }
    }

    /**
     * @see java.sql.Connection#setCatalog(String)
     */
    @Override
    public void setCatalog(String catalog) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "setCatalog(String)", catalog);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // The value is accepted and ignored after the open check, so getCatalog keeps returning
        // the PSB name.
        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "setCatalog(String)");
        }
    }

    /**
     * @see java.sql.Connection#setHoldability(int)
     */
    @Override
    public void setHoldability(int holdability) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "setHoldability(int)", holdability);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CONNECTION_CLOSED"));
        }

        // Two tiers of checks. Values outside the two JDBC constants get the invalid-holdability
        // message, and hold-over-commit gets the close-on-commit-only message.
        if (!(holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_HOLDABILITY"));
        }

        // Only close cursors at commit is supported; it is a no-op.
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_HOLDABILITY_ONLY_SUPPORT_CLOSE_ON_COMMIT"));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "setHoldability(int)");
        }
    }

    /**
     * @see java.sql.Connection#setReadOnly(boolean)
     */
    // Ignored
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
    }

    /**
     * @see java.sql.Connection#setSavepoint()
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {

        Object[] inserts = { "Connection.setSavepoint()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#setSavepoint(String)
     */
    @Override
    public Savepoint setSavepoint(String name) throws SQLException {

        Object[] inserts = { "Connection.setSavepoint(String)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * @see java.sql.Connection#setTransactionIsolation(int)
     */
    // Ignored
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
    }

    /**
     * @see java.sql.Connection#setTypeMap(Map)
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {

        // Type maps are not supported; getTypeMap only hands out empty maps.
        Object[] inserts = { "Connection.setTypeMap(Map<String,Class<?>>)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * This method is designed to return the PSB for use by associated classes.
     */
    public PSBImpl getPSB() throws SQLException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "getPSB()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Lazy creation applies only to a type 4 connection whose PSB is still null. Other
        // connections get the field as it is. Failures map as in init, including the authorization
        // subclass for credential messages.
        if (psb == null && imsConnSpec.getDriverType() == IMSDataSource.DRIVER_TYPE_4) {
            try {
                psb = (PSBImpl) PSBInternalFactory.createPSB(drdaEngine, imsConnSpec, true, false);
            } catch (DLIException e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.throwing(getClass().getName(), "ConnectionImpl(IMSDataSource)", e);
                }

                if (e.getMessage().contains("Password invalid") || e.getMessage().contains("User ID invalid")) {
                    SQLInvalidAuthorizationSpecException sqlE = new SQLInvalidAuthorizationSpecException(e.getMessage(), "08001");
                    sqlE.initCause(e);
                    throw sqlE;
                } else {
                    SQLException sqlE = new SQLException(e.getMessage());
                    sqlE.initCause(e);
                    throw sqlE;
                }

            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "getPSB()");
        }

        return psb;
    }

    /**
     * This method is designed to create the PSB for use by associated classes.
     * 
     * @throws SQLException
     */
    public PSBImpl createPSB() throws SQLException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "createPSB()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        // Creates a PSB only when none exists, building it over the DRDA engine field as the type
        // 4 path of init does. Otherwise the current PSB is returned.
        if (psb == null) {

            try {
                psb = (PSBImpl) PSBInternalFactory.createPSB(drdaEngine, imsConnSpec, true, false);

            } catch (DLIException e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.throwing(getClass().getName(), "ConnectionImpl(IMSDataSource)", e);
                }

                if (e.getMessage().contains("Password invalid") || e.getMessage().contains("User ID invalid")) {
                    SQLInvalidAuthorizationSpecException sqlE = new SQLInvalidAuthorizationSpecException(e.getMessage(), "08001");
                    sqlE.initCause(e);
                    throw sqlE;
                } else {
                    SQLException sqlE = new SQLException(e.getMessage());
                    sqlE.initCause(e);
                    throw sqlE;
                }

            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createPSB()");
        }

        return psb;
    }

    /**
     * This method is used by StatementImpl's when they are closed so that we can remove them from the
     * statements vector.
     * 
     * @param stmt The StatementImpl to remove from the Vector.
     */
    public void statementClosed(StatementImpl stmt) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "statementClosed(StatementImpl)", stmt);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Remove the StatementImpl from the Vector.
        boolean found = statements.removeElement(stmt);
        // removeElement matches with equals and drops only the first match. A statement not in the
        // vector leaves it unchanged, and only false is logged.
        if (logger.isLoggable(Level.FINER)) {
            logger.finest("Statement removed: " + found);
            logger.exiting(getClass().getName(), "statementClosed(StatementImpl)");
        }
    }

    /**
     * Removes all statements from this connection without closing them.
     */
    public void cleanup() {
        // The removed statements stay open. After this, close(), commit() and rollback() no longer
        // reach them or their result sets.
        statements.removeAllElements();
    }

    /**
     * This method is used to protect against multiple cursor instances all using the same PCB. This is not allowed and
     * an Exception is thrown if this is encountered.
     */
    public void manageStatementsForCursorPosition(PCBImpl pcb) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "manageStatementsForCursorPosition(PCBImpl)", pcb);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Checks every result set of every registered statement. The first active one whose PCB
        // name equals the given PCB's getIMSName throws, naming the PCB. Inactive result sets on
        // the same PCB are allowed, and with no match the method returns without changing
        // anything.
        Iterator<StatementImpl> stmtIter = statements.iterator();
        Iterator<ResultSetImpl> rsltIter = null;
        StatementImpl stmt = null;
        ResultSetImpl rslt = null;

        boolean found = false;

        // Loop through statements.
        while (stmtIter.hasNext() && !found) {
            stmt = stmtIter.next();
            // Loop through result sets for this statement.
            rsltIter = stmt.resultSets.iterator();

            while (rsltIter.hasNext()) {
                rslt = rsltIter.next();
                if (rslt.isActive() && rslt.getIMSPCBName().equals(pcb.getIMSName())) {
                    Object inserts[] = { pcb.getName() };
                    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_INTERLEAVE_QUERIES_WITH_SAME_PCB", inserts));
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "manageStatementsForCursorPosition(PCBImpl)");
        }
    }

    /**
     * Sets the fetch size of this connection.
     * 
     * @param fetchSize
     */
    public void setFetchSize(int fetchSize) {
        // Stored only. nativeSQL reads it, and the value 1 changes how queries render there.
        this.fetchSize = fetchSize;
    }

    /**
     * Returns the fetch size of this connection.
     * 
     * @return fetchSize
     */
    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * This method is designed to set the signed compare flag for this connection.
     * 
     * @param signedCompare
     */
    public void setSignedCompare(boolean signedCompare) {
        // Passes straight to the spec; nothing is cached in this object.
        imsConnSpec.setSignedCompare(signedCompare);
    }

    /**
     * This method is designed to get the signed compare flag for this connection.
     */
    public boolean getSignedCompare() {
        return imsConnSpec.getSignedCompare();
    }

    /**
     * This method is designed to set the flag ("treatInvalidDecimalAsNull") which instructs the driver to return null
     * (or not) when it encounters invalid decimal data.
     * 
     * @param treatInvalidDecimalAsNull
     */
    public void setTreatInvalidDecimalAsNull(boolean treatInvalidDecimalAsNull) {
        // Writes the same spec field as the treatInvalidDecimalAsNull property in init, so a later
        // call replaces that value.
        imsConnSpec.setTreatInvalidDecimalAsNull(treatInvalidDecimalAsNull);
    }

    /**
     * This method is designed to return whether or not the property treatInvalidDecimalAsNull has been set.
     * 
     * @return boolean treatInvalidDecimalAsNull
     */
    public boolean getTreatInvalidDecimalAsNull() {
        return imsConnSpec.getTreatInvalidDecimalAsNull();
    }

    /**
     * This method is designed to set the flag ("flattenTables") which instructs the driver to flatten (or not) the
     * tables it returns.
     * 
     * @param flattenTables
     */
    public void setFlattenTables(boolean flattenTables) {
        // Spec-only setting, so the getter below reads it back from the spec.
        imsConnSpec.setFlattenTables(flattenTables);
    }

    /**
     * This method is designed to get the flag ("flattenTables") which instructs the driver to flatten (or not) the
     * tables it returns.
     * 
     * @return boolean flattenTables
     */
    public boolean getFlattenTables() {
        return imsConnSpec.getFlattenTables();
    }

    /**
     * This method is designed to set the flag ("preloadUserTypeConverters") which instructs the driver to preload (or
     * not) the user type converters.
     * 
     * @param preloadUserTypeConverters
     */
    public void setPreloadUserTypeConverters(boolean preloadUserTypeConverters) {
        // Spec-only setting, like flattenTables.
        imsConnSpec.setPreloadUserTypeConverters(preloadUserTypeConverters);
    }

    /**
     * This method is designed to get the flag ("preloadUserTypeConverters") which instructs the driver to preload (or
     * not) the user type converters.
     * 
     * @return boolean preloadUserTypeConverters
     */
    public boolean getPreloadUserTypeConverters() {
        return imsConnSpec.getPreloadUserTypeConverters();
    }

    /**
     * This method is designed to set the flag ("expandArrayResultSet") which instructs the driver to expand (or not)
     * the ResultSet returned in a Array object.
     * 
     * @param expandArrayResultSet
     */
    public void setExpandArrayResultSet(boolean expandArrayResultSet) {
        // Writes both copies. getExpandArrayResultSet reads the local one, so going through this
        // setter keeps the two equal.
        imsConnSpec.setExpandArrayResultSet(expandArrayResultSet);
        this.expandArrayResultSet = expandArrayResultSet;
    }

    /**
     * This method is designed to get the flag ("expandArrayResultSet") which instructs the driver to expand (or not)
     * the ResultSet returned in a Array object.
     * 
     * @return boolean expandArrayResultSet
     */
    public boolean getExpandArrayResultSet() {
        return expandArrayResultSet;
    }

    /**
     * This method is designed to set the flag ("ssaOptimization") which instructs the driver to optimize (or not) SSA
     * searches.
     * 
     * @param ssaOptimization
     */
    public void setSsaOptimization(boolean ssaOptimization) {
        // Writes both the spec and the mirror field, which the getter below returns.
        imsConnSpec.setSsaOptimization(ssaOptimization);
        this.ssaOptimization = ssaOptimization;
    }

    /**
     * This method is designed to get the flag ("ssaOptimization") which directs the driver to optimize (or not)
     * SSA's.
     * 
     * @return boolean ssaOptimization
     */
    public boolean getSsaOptimization() {
        return ssaOptimization;
    }

    /**
     * This method is designed to set the flag ("removeInvalidCaseFields").
     * 
     * @param removeInvalidCaseFields
     */
    public void setRemoveInvalidCaseFields(boolean removeInvalidCaseFields) {
        // Writes both copies, like the other mirrored flags.
        imsConnSpec.setRemoveInvalidCaseFields(removeInvalidCaseFields);
        this.removeInvalidCaseFields = removeInvalidCaseFields;
    }

    /**
     * This method is designed to get the flag ("removeInvalidCaseFields").
     * 
     * @return boolean removeInvalidCaseFields
     */
    public boolean getRemoveInvalidCaseFields() {
        return removeInvalidCaseFields;
    }

    /**
     * This method is designed to return the flag ("returnResultOnStatusCodeGE").
     * 
     * @return returnResultOnStatusCodeGE
     */
    public boolean getReturnResultOnStatusCodeGE() {
        return returnResultOnStatusCodeGE;
    }

    /**
     * This method is designed to set the flag ("returnResultOnStatusCodeGE").
     * 
     * @param returnResultOnStatusCodeGE
     */
    public void setReturnResultOnStatusCodeGE(boolean returnResultOnStatusCodeGE) {
        // Writes both copies; the getter above reads the local one.
        imsConnSpec.setReturnResultOnStatusCodeGE(returnResultOnStatusCodeGE);
        this.returnResultOnStatusCodeGE = returnResultOnStatusCodeGE;
    }

    /**
     * This method is designed to return the flag ("treatIncompleteFieldAsNull") which instructs the driver to treat (or
     * not) incomplete field data as a null value.
     * 
     * @return boolean treatIncompleteFieldAsNull
     */
    public boolean getTreatIncompleteFieldAsNull() {
        return treatIncompleteFieldAsNull;
    }

    /**
     * This method is designed to set the flag ("treatIncompleteFieldAsNull") which instructs the driver to treat (or
     * not) incomplete field data as a null value.
     * 
     * @param treatIncompleteFieldAsNull
     */
    public void setTreatIncompleteFieldAsNull(boolean treatIncompleteFieldAsNull) {
        // Writes both copies. init calls this twice when both the data source and the property
        // supply a value, and the property wins.
        imsConnSpec.setTreatIncompleteFieldAsNull(treatIncompleteFieldAsNull);
        this.treatIncompleteFieldAsNull = treatIncompleteFieldAsNull;
    }

    // SSL Support
    /**
     * This method is designed to set the flag ("sslConnection")
     * 
     * @param sslConnection
     */
    public void setSslConnection(boolean sslConnection) {
        // SSL settings live only in the spec, and each getter reads them back from there.
        imsConnSpec.setSSLConnection(sslConnection);
    }

    /**
     * This method is designed to retrieve the flag ("sslConnection")
     * 
     * @return boolean sslConnection
     */
    public boolean getSslConnection() {
        return imsConnSpec.getSSLConnection();
    }

    /**
     * This method is designed to set the property ("sslTrustStoreLocation")
     * 
     * @param sslTrustStoreLocation
     */
    public void setSslTrustStoreLocation(String sslTrustStoreLocation) {
        // Spec-only, like the other SSL values.
        imsConnSpec.setSSLTrustStoreLocation(sslTrustStoreLocation);
    }

    /**
     * This method is designed to retrieve the property ("sslTrustStoreLocation")
     * 
     * @return String sslTrustStoreLocation
     */
    public String getSslTrustStoreLocation() {
        return (imsConnSpec.getSslTrustStoreLocation());
    }

    /**
     * This method is designed to set the property ("sslTrustStorePassword")
     * 
     * @param sslTrustStorePassword
     */
    public void setSslTrustStorePassword(String sslTrustStorePassword) {
        imsConnSpec.setSSLTrustStorePassword(sslTrustStorePassword);
    }

    /**
     * This method is designed to retrieve the property ("sslTrustStorePassword")
     * 
     * @return String sslTrustStorePassword
     */
    public String getSslTrustStorePassword() {
        return imsConnSpec.getSslTrustStorePassword();
    }

    /**
     * This method is designed to set the property ("sslTrustMgrAlgorithm")
     * 
     * @param sslTrustMgrAlgorithm
     */
    public void setSslTrustMgrAlgorithm(String sslTrustMgrAlgorithm) {
        imsConnSpec.setSSLTrustMgrAlgorithm(sslTrustMgrAlgorithm);
    }

    /**
     * This method is designed to retrieve the property ("sslTrustMgrAlgorithm")
     * 
     * @return String sslTrustMgrAlgorithm
     */
    public String getSslTrustMgrAlgorithm() {
        return imsConnSpec.getSslTrustMgrAlgorithm();
    }

    /**
     * This method is designed to set the property ("sslKeyStoreLocation")
     * 
     * @param sslKeyStoreLocation
     */
    public void setSslKeyStoreLocation(String sslKeyStoreLocation) {
        imsConnSpec.setSSLKeyStoreLocation(sslKeyStoreLocation);
    }

    /**
     * This method is designed to retrieve the property ("sslKeyStoreLocation")
     * 
     * @return String sslKeyStoreLocation
     */
    public String getSslKeyStoreLocation() {
        return imsConnSpec.getSslKeyStoreLocation();
    }

    /**
     * This method is designed to set the Property ("sslKeyStorePassword")
     * 
     * @param sslKeyStorePassword
     */
    public void setSslKeyStorePassword(String sslKeyStorePassword) {
        imsConnSpec.setSSLKeyStorePassword(sslKeyStorePassword);
    }

    /**
     * This method is designed to retrieve the Property ("sslKeyStorePassword")
     * 
     * @return String sslKeyStorePassword
     */
    public String getSslKeyStorePassword() {
        return imsConnSpec.getSslKeyStorePassword();
    }

    /**
     * This method is designed to set the property ("sslKeyMgrAlgorithm")
     * 
     * @param sslKeyMgrAlgorithm
     */
    public void setSslKeyMgrAlgorithm(String sslKeyMgrAlgorithm) {
        imsConnSpec.setSSLKeyMgrAlgorithm(sslKeyMgrAlgorithm);
    }

    /**
     * This method is designed to retrieve the property ("sslKeyMgrAlgorithm")
     * 
     * @return String sslKeyMgrAlgorithm
     */
    public String getSslKeyMgrAlgorithm() {
        return imsConnSpec.getSslKeyMgrAlgorithm();
    }

    /**
     * This method is designed to set the property ("keyStoreType")
     * 
     * @param keyStoreType
     */
    public void setKeyStoreType(String keyStoreType) {
        imsConnSpec.setKeyStoreType(keyStoreType);
    }

    /**
     * This method is designed to retrieve the property ("keyStoreType")
     * 
     * @return String keyStoreType
     */
    public String getKeyStoreType() {
        return imsConnSpec.getKeyStoreType();
    }

    /**
     * This method is designed to set the property ("secureSocketProtocol")
     * 
     * @param secureSocketProtocol
     */
    public void setSecureSocketProtocol(String secureSocketProtocol) {
        imsConnSpec.setSecureSocketProtocol(secureSocketProtocol);
    }

    /**
     * This method is designed to retrieve the property ("secureSocketProtocol")
     * 
     * @return String secureSocketProtocol
     */
    public String getSecureSocketProtocol() {
        return imsConnSpec.getSecureSocketProtocol();
    }

    /**
     * This method is designed to set the flag ("allMetadata") which directs the driver to read all metadata (or not)
     * when true is assigned.
     * 
     * @param allMetadata
     */
    public void setAllMetadata(boolean allMetadata) {
        imsConnSpec.setAllMetadata(allMetadata);
    }

    /**
     * @param length T2 output buffer size
     */
    public void setT2OutputBufferSize(int length) {
        // Stored in the spec; the getter below reads it back.
        imsConnSpec.setT2OutputBufferSize(length);
    }

    public int getT2OutputBufferSize() {
        return imsConnSpec.getT2OutputBufferSize();
    }

    void setDPSBOnCommit(boolean runtime) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "setDPSBOnCommit(boolean)", runtime);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Read by commit() and rollback(), which deallocate the PSB when it is true, and passed to
        // the parser by nativeSQL. The method is package-private, so only classes in this package
        // set it.
        dpsbOnCommit = runtime;

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "setDPSBOnCommit(boolean)");
        }
    }

    /**
     * @return whether the PSB is deallocated after commit() and rollback()
     */
    public boolean getDPSBOnCommit() {

        return dpsbOnCommit;
    }

    /**
     * Sets whether the LL field is shown.
     * 
     * @param showLLField
     */
    public void setLLField(boolean showLLField) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "setLLField(boolean)", showLLField);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Only the local flag changes; the spec keeps the value init copied from the data source.
        llField = showLLField;

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "setLLField(boolean)");
        }
    }

    public boolean getLLField() {

        return llField;
    }

    public void setMaxRows(int value) {
        // No other method in this class reads this value.
        maxRows = value;
    }

    public int getMaxRows() {

        return maxRows;
    }

    public void setCurrentSchema(String currentSchema) {
        // Read by nativeSQL, which hands it to the parser.
        this.currentSchema = currentSchema;
    }

    public String getCurrentSchema() {
        return currentSchema;
    }

    /**
     * This method is designed to return the value for initial status group setting.
     * 
     * @return initStatusGroup
     */
    public String getInitStatusGroup() {
        return initStatusGroup;
    }

    /**
     * This method is designed to set the value for initial status group setting.
     * 
     * @param initStatusGroup
     */
    public void setInitStatusGroup(String initStatusGroup) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "setInitStatusGroup(String)", initStatusGroup);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Only the field changes; the spec keeps whatever value init gave it.
        this.initStatusGroup = initStatusGroup;

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "setInitStatusGroup(String)");
        }
    }

    /**
     * Creates an Array object for this type
     * 
     * @return Array
     * @throws SQLException
     */
    public Array createArrayOf(String typeName) throws java.sql.SQLException {

        if (logger.isLoggable(Level.FINER)) {
            Object parms[] = new Object[1];
            parms[0] = "typeName = " + typeName;
            logger.entering(getClass().getName(), "createArrayOf(String)", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        ArrayImpl array = null;
        try {
            // The PSB builds the array and the result is wrapped for JDBC. DLI failures keep their
            // toString text as the message.
            array = new ArrayImpl(getPSB().createArrayOf(typeName));
        } catch (DLIException e) {
            SQLException sqlE = new SQLException(e.toString());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createArrayOf(String)");
        }

        return array;
    }

    /**
     * Creates an Array object for this type initializing the data of the Array to the given contents;
     * 
     * @param typeName
     * @param elements
     * @return Array object initialized the given contents
     * @throws SQLException
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            Object parms[] = new Object[2];
            parms[0] = "typeName = " + typeName;
            parms[1] = "elements = " + elements;
            logger.entering(getClass().getName(), "createArrayOf(String, Object[])", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        ArrayImpl array = null;
        try {
            // The first element picks the branch, so elements must hold at least one entry. With a
            // Struct first, every entry must be a StructImpl; with an Array first, every entry
            // must be an ArrayImpl. For example, two StructImpl values become a DBStruct array of
            // length 2. Any other first element sends the array on as given.
            if (elements[0] instanceof Struct) {
                DBStruct[] dbStructs = new DBStruct[elements.length];
                for (int i = 0; i < elements.length; i++) {
                    dbStructs[i] = ((StructImpl) elements[i]).getDBStruct();
                }
                array = new ArrayImpl(getPSB().createArrayOf(typeName, dbStructs));
            } else if (elements[0] instanceof Array) {
                DBArray[] dbArray = new DBArray[elements.length];
                for (int i = 0; i < elements.length; i++) {
                    dbArray[i] = ((ArrayImpl) elements[i]).getDBArray();
                }
                array = new ArrayImpl(getPSB().createArrayOf(typeName, dbArray));
            } else {
                array = new ArrayImpl(getPSB().createArrayOf(typeName, elements));
            }
        } catch (DLIException e) {
            SQLException sqlE = new SQLException(e.toString());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createArrayOf(String, Object[])");
        }

        return array;

    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public Blob createBlob() throws SQLException {
        Object[] inserts = { "Connection.createBlob()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public Clob createClob() throws SQLException {
        Object[] inserts = { "Connection.createClob()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public NClob createNClob() throws SQLException {
        Object[] inserts = { "Connection.createNClob()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public SQLXML createSQLXML() throws SQLException {
        Object[] inserts = { "Connection.createSQLXML()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * Creates a Struct object for this struct type.
     * 
     * @return Struct
     * @throws SQLException
     */
    public Struct createStruct(String typeName) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            Object parms[] = new Object[1];
            parms[0] = "typeName = " + typeName;
            logger.entering(getClass().getName(), "createStruct(String)", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        StructImpl struct = null;
        try {
            // The PSB creates the empty struct, and the wrapper exposes it through JDBC.
            struct = new StructImpl(getPSB().createStruct(typeName));
        } catch (DLIException e) {
            SQLException sqlE = new SQLException(e.toString());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createStruct(String)");
        }

        return struct;
    }

    /**
     * Creates a Struct object for this struct type with the specified attributes.
     * 
     * @return Struct with given attributes
     * @throws SQLException
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {

        if (logger.isLoggable(Level.FINER)) {
            Object parms[] = new Object[2];
            parms[0] = "typeName = " + typeName;
            parms[1] = "attributes = " + attributes;
            logger.entering(getClass().getName(), "createStruct(String, Object[])", parms);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        // Replace JDBC wrappers with their underlying DL/I objects
        for (int i = 0; i < attributes.length; i++) {
            // The caller's array is rewritten in place, and only top-level entries are unwrapped;
            // every other value passes unchanged.
            if (attributes[i] instanceof StructImpl) {
                attributes[i] = ((StructImpl) attributes[i]).getDBStruct();
            } else if (attributes[i] instanceof ArrayImpl) {
                attributes[i] = ((ArrayImpl) attributes[i]).getDBArray();
            }
        }

        StructImpl struct = null;
        try {
            struct = new StructImpl(getPSB().createStruct(typeName, attributes));
        } catch (DLIException e) {
            SQLException sqlE = new SQLException(e.toString());
            sqlE.initCause(e);
            throw sqlE;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "createStruct(String, Object[])");
        }

        return struct;
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public Properties getClientInfo() throws SQLException {
        // Client info is unsupported in every form.
        Object[] inserts = { "Connection.getClientInfo()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public String getClientInfo(String name) throws SQLException {
        Object[] inserts = { "Connection.getClientInfo(String name)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        Object[] inserts = { "Connection.isValid(int timeout)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        Object[] inserts = { "Connection.setClientInfo(Properties properties)" };
        // The setters throw SQLClientInfoException, as their signatures require, with no map of
        // failed properties.
        throw new SQLClientInfoException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts), null);
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        Object[] inserts = { "Connection.setClientInfo(String name, String value)" };
        throw new SQLClientInfoException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts), null);
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Wrapper queries throw instead of answering, so callers cannot unwrap this connection.
        Object[] inserts = { "Connection.isWrapperFor(Class<?> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object[] inserts = { "Connection.unwrap(Class<T> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * Returns the DRDA engine of this connection, or null.
     */
    public DRDAEngine getDRDAEngine() {

        // Null for type 2 and for a connection built around an existing PSB.
        return drdaEngine;
    }

    /**
     * Returns the native SQL engine of this connection, or null.
     */
    public NativeSQLEngine getNativeSQLEngine() {

        // Null unless a type 4 connection found native SQL support. nativeSQL checks this before
        // rendering DDL.
        return nativeSQLEngine;
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        // Schema selection through JDBC is unsupported; setCurrentSchema sets the schema that
        // nativeSQL passes to the parser.
        Object[] inserts = { "Connection.setSchema(String schema)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public String getSchema() throws SQLException {
        Object[] inserts = { "Connection.getSchema()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        // abort and both network timeout calls throw the not-supported message.
        Object[] inserts = { "Connection.abort(Executor executor)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        Object[] inserts = { "Connection.setNetworkTimeout(Executor executor, int milliseconds)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        Object[] inserts = { "Connection.getNetworkTimeout()" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

}
