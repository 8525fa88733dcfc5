/*
 * Holds the settings for reaching an IMS data store and hands out ConnectionImpl objects built
 * from them, acting as a javax.sql.DataSource. Settings arrive through bean-style setters or
 * through a Properties object given to setProperties. SSL options and the login timeout are parsed
 * when the properties are set, while trace, flag and per-connection keys are read again on every
 * getConnection call. getConnection may first open a trace file and hook it onto the driver's
 * named java.util.logging loggers; it then updates stored flags on this object, builds the
 * connection from this object, and pushes the remaining property values onto the new connection.
 * Trace state lives in global loggers and in the traceHandler field, so it outlasts single
 * connections, and the next traced call replaces the handler rather than adding another.
 */
package com.ibm.ims.jdbc;

import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.logging.PrintWriterHandler;
import com.ibm.ims.opendb.BuildNumber;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.sql.DataSource;

/**
 * Nearly every accessor wraps its work in entering and exiting trace calls guarded by
 * isLoggable(Level.FINER), so the parameter arrays are built only when that level is enabled for
 * this class's logger.
 */
public class IMSDataSource implements DataSource {

	/**
	 * Logger for IMSDataSource.
	 */

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	/**
	 * Overwritten by getConnection(String, String) before it delegates, so credentials passed
	 * there stay on this object for later calls.
	 */
	private String user;

	private String password;

	/**
	 * setServerName and setHost both delegate to setDatastoreServer, so all three end up in this
	 * field.
	 */
	private String datastoreServer;

	private int portNumber;

	/**
	 * The database name shares this storage: setDatabaseName and getDatabaseName read and write
	 * this same field.
	 */
	private String metadataURL;

	private String description;

	private String datastoreName;

	/**
	 * Meant to hold DRIVER_TYPE_4 or DRIVER_TYPE_2; setDriverType stores any int without checking,
	 * and the value is zero until it is set.
	 */
	private int driverType;

	private boolean signedCompare = true;

	private int t2OutputBufferSize = 1280000;

	/**
	 * getConnection copies each of these flags onto a new connection only while the flag is true.
	 * The property keys of the same names can raise a flag to true but never lower it.
	 */
	private boolean llField = false;
	private boolean expandArrayResultSet = false;
	private boolean ssaOptimization = false;
	private boolean removeInvalidCaseFields = false;
	private boolean returnResultOnStatusCodeGE = false;
	private boolean treatIncompleteFieldAsNull = true;

	/**
	 * Filled by the setters below or by setProperties, which takes only non-empty strings and has
	 * no key for either of the two manager algorithms.
	 */
	private boolean sslConnection;
	private String sslTrustStoreLocation;
	private String sslTrustStorePassword;
	private String sslTrustMgrAlgorithm;
	private String sslKeyStoreLocation;
	private String sslKeyStorePassword;
	private String sslKeyMgrAlgorithm;
	private String keyStoreType;
	private String secureSocketProtocol;
	/**
	 * getConnection sets this from the initStatusGroup property, trimmed, and also passes the same
	 * trimmed value straight to the new connection.
	 */
	private String initStatusGroup;

	/**
	 * Values intended for setDriverType.
	 */
	public static final int DRIVER_TYPE_4 = 4;

	public static final int DRIVER_TYPE_2 = 2;

	/**
	 * Seconds. It stays zero until setLoginTimeout or a loginTimeout property changes it, and no
	 * range is checked.
	 */
	private int loginTimeout = 0;

	/**
	 * pw and pwh are set together by the first non-null setLogWriter call and are never cleared,
	 * so both keep referring to that first writer.
	 */
	private PrintWriter pw;

	private PrintWriterHandler pwh;

	/**
	 * Holds the FileHandler most recently opened by getConnection for tracing, or null.
	 * releaseTraceHandler detaches it from every driver logger name and closes it before a new one
	 * takes its place.
	 */
	private FileHandler traceHandler;

	/**
	 * Bit masks for the traceLevel property. TRACE_ALL (-1) is matched as a whole value, and the
	 * others are tested bit by bit. TRACE_DLI is 4|8|16 and TRACE_JEE is 64|128, so for example a
	 * level of 28 enables the dli, dli.t2 and dli.tm loggers together.
	 */
	public static final short TRACE_ALL = -1;
	public static final short TRACE_DRDA = 1;
	public static final short TRACE_DLI = 28;
	public static final short TRACE_JDBC = 32;
	public static final short TRACE_JEE = 192;

	/**
	 * Kept by reference, not copied, so later changes made to the same Properties are seen by
	 * later getConnection calls. The SSL and loginTimeout keys, however, are read only once, when
	 * setProperties runs.
	 */
	private Properties properties = null;

	/**
	 * Constructs a new instance of an <code>IMSDataSource</code> object
	 */
	public IMSDataSource() {
		// Only traces its own creation; every setting stays at its field default until a setter or
		// setProperties runs.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
			parms[0]= "Hash code: "+Integer.toHexString(hashCode());
			parms[1]= "Thread ID: "+Thread.currentThread().getId();
			logger.entering(getClass().getName(), "IMSDataSource()", parms);
			logger.exiting(getClass().getName(), "IMSDataSource()");
		}
	}

	/**
	 * Returns a new connection to the data source. Tracing and connection
	 * settings are applied from the properties of this data source.
	 *
	 * @return a <code>Connection</code> object
	 */
	@Override
	public synchronized Connection getConnection() throws SQLException {
		// Synchronized on this data source, so two threads cannot interleave the trace handler
		// swap or the updates to the shared flag fields. getConnection(String, String) calls in
		// while already holding the same lock.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getConnection()", parms);
		}
		Connection connection = null;
		// With no properties, tracing and every property-driven setting are skipped, and only the
		// flags already stored on this object reach the connection.
		if (properties != null) {
			// Tracing is configured only when traceFile is present; without it, traceDirectory,
			// traceFileAppend and traceLevel are ignored.
			String traceFile = properties.getProperty("traceFile");
			if (traceFile != null) {
				String fullTraceFile = null;
				boolean append = false;
				String traceDirectory = properties.getProperty("traceDirectory");
				// The directory and file name are joined with the platform file.separator, which
				// is added only when the directory does not already end with it. For example,
				// traceDirectory /tmp and traceFile ims.log give /tmp/ims.log where the separator
				// is a forward slash, and /tmp/ also gives /tmp/ims.log.
				if (traceDirectory != null) {
					String fileSeparator = System.getProperty("file.separator");
					if (!traceDirectory.endsWith(fileSeparator)) {
						traceDirectory = traceDirectory + fileSeparator;
					}
					fullTraceFile = traceDirectory + traceFile;
				}
				else {
					fullTraceFile = traceFile;
				}
				// Only the case-insensitive text true appends. Any other value, or no key at all,
				// makes the FileHandler start the file afresh.
				String traceFileAppend = properties.getProperty("traceFileAppend");
				if (traceFileAppend != null && traceFileAppend.equalsIgnoreCase("true")) {
					append = true;
				}
				String traceLevel = properties.getProperty("traceLevel");
				// A missing traceLevel reaches parseShort as null, which throws
				// NumberFormatException, so traceFile without traceLevel fails with
				// INVALID_TRACE_LEVEL. Text outside the short range, such as 40000, fails the same
				// way, with the parse error kept as the cause.
				short traceLvl = 0;
				try {
					traceLvl = Short.parseShort(traceLevel);
				} catch (NumberFormatException e) {
					Object[] inserts = { traceLevel };
					SQLException sqle = new SQLException(
							JDBCErrorMessages.getIMSBundle().
							getString("INVALID_TRACE_LEVEL", inserts));
					sqle.initCause(e);
					throw sqle;
				}
				// A level of zero opens no file and sets the level of the com.ibm.ims.db.opendb
				// name to OFF. Any other value opens the trace file first.
				if (traceLvl != 0) {
					try {
						// The handler is attached to global named loggers, which outlive this data
						// source and its connections. A handler opened by an earlier call on this
						// data source is detached and closed before another is opened. When
						// append is false, the file is truncated as it is opened.
						releaseTraceHandler();
						// The file is opened here, so a bad path or a lock failure surfaces as an
						// IOException, which the catch below rethrows as an SQLException.
						FileHandler fh = new FileHandler(fullTraceFile, append);
						traceHandler = fh;
						// The handler lets every level through, so each logger's own level decides
						// what reaches the file.
						fh.setFormatter(new SimpleFormatter());
						fh.setLevel(Level.FINEST);
						// Local to this call, this flag lets at most one enabled logger write the
						// build number line: the first matching branch claims it, in the order
						// drda, dli, dli.t2, dli.tm, jdbc, cci, spi. For example, level 36 has
						// bits 4 and 32 set, so dli writes the line and jdbc skips it.
						AtomicBoolean loggedBuildNumberAtomic = new AtomicBoolean(false);
						// TRACE_ALL hooks only the parent name com.ibm.ims.db.opendb, whose
						// descendant loggers pass their records up to it. The build number line
						// goes out through this class's logger, which is one such descendant.
						if (traceLvl == TRACE_ALL) { // All
							Logger allLoggers = Logger.getLogger("com.ibm.ims.db.opendb");
							allLoggers.setLevel(Level.FINEST);
							allLoggers.addHandler(fh);
							Object[] inserts = { BuildNumber.BUILD_NUMBER };
							logger.info(JDBCErrorMessages.getIMSBundle().
									getString("LOG_BUILD_NUMBER", inserts));
						}
						else {
							// Each branch below tests one bit of traceLvl and attaches the same
							// handler, at FINEST, to that branch's loggers. For example, level 33
							// has bits 1 and 32 set, so the drda, tid and jdbc loggers get the
							// handler and drda writes the build number. A negative value other
							// than -1 also lands here: -2 has every bit but bit 1 set, so every
							// branch except drda runs.
							if ((traceLvl & TRACE_DRDA) == TRACE_DRDA) {
								Logger drdaLogger = Logger.getLogger("com.ibm.ims.db.opendb.drda");
								drdaLogger.setLevel(Level.FINEST);
								drdaLogger.addHandler(fh);
								// The DRDA bit also covers the tid logger, which shares the same
								// handler.
								Logger drdaTIDLogger = Logger.getLogger("com.ibm.ims.db.opendb.tid");
								drdaTIDLogger.setLevel(Level.FINEST);
								drdaTIDLogger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									drdaLogger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
							// Bit 4, one of the three bits that make up TRACE_DLI.
							if ((traceLvl & 4) == 4) {
								Logger dliLogger = Logger.getLogger("com.ibm.ims.db.opendb.dli");
								dliLogger.setLevel(Level.FINEST);
								dliLogger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									dliLogger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
							// Bit 8, the second TRACE_DLI bit.
							if ((traceLvl & 8) == 8) {
								Logger dliT2Logger = Logger.getLogger("com.ibm.ims.db.opendb.dli.t2");
								dliT2Logger.setLevel(Level.FINEST);
								dliT2Logger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									dliT2Logger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
							// Bit 16, the third TRACE_DLI bit.
							if ((traceLvl & 16) == 16) {
								Logger dliTMLogger = Logger.getLogger("com.ibm.ims.db.opendb.dli.tm");
								dliTMLogger.setLevel(Level.FINEST);
								dliTMLogger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									dliTMLogger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
							// TRACE_JDBC covers this class's own logger name, so it also traces
							// this data source's entering and exiting calls.
							if ((traceLvl & TRACE_JDBC) == TRACE_JDBC) {
								Logger jdbcLogger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
								jdbcLogger.setLevel(Level.FINEST);
								jdbcLogger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									jdbcLogger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
							// Bit 64, which together with bit 128 makes up TRACE_JEE.
							if ((traceLvl & 64) == 64) {
								Logger cciLogger = Logger.getLogger("com.ibm.ims.db.opendb.cci");
								cciLogger.setLevel(Level.FINEST);
								cciLogger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									cciLogger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
							// No branch tests bit 2, so a level of 2 on its own opens the file and
							// attaches it to no logger.
							if ((traceLvl & 128) == 128) {
								Logger spiLogger = Logger.getLogger("com.ibm.ims.db.opendb.spi");
								spiLogger.setLevel(Level.FINEST);
								spiLogger.addHandler(fh);
								if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
									Object[] inserts = { BuildNumber.BUILD_NUMBER };
									spiLogger.info(JDBCErrorMessages.getIMSBundle().
													getString("LOG_BUILD_NUMBER", inserts));
								}
							}
						}
					}
					catch (IOException e) {
						// Only IOException is converted here; the original exception is kept as
						// the cause.
						SQLException sqlE = new SQLException(e.getMessage());
						sqlE.initCause(e);
						throw sqlE;
					}
				} else {
					// Only the parent name's level changes. A handler attached by an earlier call
					// stays attached and open, and a child logger given its own level by an
					// earlier call keeps that level.
					Logger allLoggers = Logger.getLogger("com.ibm.ims.db.opendb");
					allLoggers.setLevel(Level.OFF);
				}
			}

			// These keys write this data source's own fields, not just the connection. A value
			// raised here therefore persists for later calls even if the key is later removed from
			// the properties.
			String datastoreName = properties.getProperty("datastoreName");
			if (datastoreName != null) {
				setDatastoreName(datastoreName);
			}

			// Only case-insensitive true raises llField; any other value leaves whatever
			// setLLField stored before.
			String llField = properties.getProperty("llField");
			if (llField != null && llField.equalsIgnoreCase ("true")) {
				setLLField(true);
			}

			// Trimmed, so surrounding spaces never reach the stored group name.
			String initStatusGroup = properties.getProperty("initStatusGroup");
			if (initStatusGroup != null) {
				setInitStatusGroup(initStatusGroup.trim());
			}

			// Boolean.parseBoolean is true only for case-insensitive true, and the setter runs
			// only in that case. false or any other text leaves the current value, so a flag that
			// is already true stays true.
			String expandArrayResultSet = properties.getProperty("expandArrayResultSet");
			if (expandArrayResultSet != null) {
				boolean booleanize = Boolean.parseBoolean(expandArrayResultSet);
				if(booleanize) {
					setExpandArrayResultSet(booleanize);
				}
			}

			String ssaOptimization = properties.getProperty("ssaOptimization");
			if (ssaOptimization != null) {
				boolean booleanize = Boolean.parseBoolean(ssaOptimization);
				if(booleanize) {
					setSsaOptimization(booleanize);
				}
			}

			String removeInvalidCaseFields = properties.getProperty("removeInvalidCaseFields");
			if (removeInvalidCaseFields != null) {
				boolean booleanize = Boolean.parseBoolean(removeInvalidCaseFields);
				if(booleanize) {
					setRemoveInvalidCaseFields(booleanize);
				}
			}

			String returnResultOnStatusCodeGE = properties.getProperty("returnResultOnStatusCodeGE");
			if (returnResultOnStatusCodeGE != null) {
				boolean booleanize = Boolean.parseBoolean(returnResultOnStatusCodeGE);
				if(booleanize) {
					setReturnResultOnStatusCodeGE(booleanize);
				}
			}

			// The field starts true, so this key changes nothing unless
			// setTreatIncompleteFieldAsNull(false) ran earlier on this object.
			String treatIncompleteFieldAsNull = properties.getProperty("treatIncompleteFieldAsNull");
			if (treatIncompleteFieldAsNull != null) {
				boolean booleanize = Boolean.parseBoolean(treatIncompleteFieldAsNull);
				if(booleanize) {
					setTreatIncompleteFieldAsNull(booleanize);
				}
			}
		}

		// The connection is built from this data source only after the fields above are updated,
		// so any field the constructor reads already holds the values just parsed.
		connection = new ConnectionImpl(this);
        // The keys below go straight onto the connection through ConnectionImpl methods and leave
        // this data source's fields unchanged.
        if (properties != null) {
                // fetchSize must parse as an int. Non-numeric text raises INVALID_FETCH_SIZE with
                // the parse error as cause, and the range is not checked here.
                String fetchSize = properties.getProperty("fetchSize");
                if (fetchSize != null) {
                	try {
						int value = Integer.parseInt(fetchSize);
						((ConnectionImpl)connection).setFetchSize(value);
					} catch (NumberFormatException e) {
						Object[] inserts = { fetchSize };
						SQLException sqle = new SQLException(
								JDBCErrorMessages.getIMSBundle().
								getString("INVALID_FETCH_SIZE", inserts));
						sqle.initCause(e);
						throw sqle;
					}
                }

                // Boolean.valueOf gives true only for case-insensitive true. Unlike the flags
                // above, a false result is passed to the connection as well.
                String signedCompare = properties.getProperty("signedCompare");
                if (signedCompare != null) {
                        ((ConnectionImpl)connection).setSignedCompare(Boolean.valueOf(signedCompare));
                }
                // Parsed the same way as fetchSize; a failure raises INVALID_T2OUTPUTBUFFERSIZE.
                String t2outputbufsz = properties.getProperty("t2OutputBufferSize");
                if (t2outputbufsz != null) {
                	try {
						int value = Integer.parseInt(t2outputbufsz);
						((ConnectionImpl)connection).setT2OutputBufferSize(value);
					} catch (NumberFormatException e) {
						Object[] inserts = { t2outputbufsz };
						SQLException sqle = new SQLException(
								JDBCErrorMessages.getIMSBundle().
								getString("INVALID_T2OUTPUTBUFFERSIZE", inserts));
						sqle.initCause(e);
						throw sqle;
					}
                }
                // The reconnect choice is written as a JVM-wide system property on every call that
                // has properties, so the most recent such call on any IMSDataSource decides it. It
                // is true when dpsbOnCommit is true or PSBImpl.checkForCognosRuntime() returns
                // true, in which case DPSB on commit is also set. It is also true when
                // PSBImpl.isManagedEnvironment is set, and false otherwise.
                String dpsbOnCommit = properties.getProperty("dpsbOnCommit");
                if ((dpsbOnCommit != null && dpsbOnCommit
						.equalsIgnoreCase("true")) || PSBImpl.checkForCognosRuntime()) {
					((ConnectionImpl)connection).setDPSBOnCommit(true);
					System.setProperty("attemptReconnectOnDisconnect", "true");
				} else if (PSBImpl.isManagedEnvironment) {
					System.setProperty("attemptReconnectOnDisconnect", "true");
				} else {
					System.setProperty("attemptReconnectOnDisconnect", "false");
				}
				// maxRows accepts zero and positive ints: for example, 0 and 100 pass, while -5
				// fails. A negative value throws INVALID_MAX_ROWS from inside the try; it is an
				// SQLException, not a NumberFormatException, so the catch below does not intercept
				// it, and it carries no cause.
				String maxRows = properties.getProperty("maxRows");
				if (maxRows != null) {
	            	try {
						int value = Integer.parseInt(maxRows);
						if (value < 0) {
					        Object[] inserts = { maxRows };
							SQLException sqle = new SQLException(
							    	JDBCErrorMessages.getIMSBundle().
							    	getString("INVALID_MAX_ROWS", inserts));
							throw sqle;
						}
						((ConnectionImpl)connection).setMaxRows(value);
					} catch (NumberFormatException e) {
						Object[] inserts = { maxRows };
						SQLException sqle = new SQLException(
							JDBCErrorMessages.getIMSBundle().
							getString("INVALID_MAX_ROWS", inserts));
						sqle.initCause(e);
						throw sqle;
					}
				}

				// Passed to the connection exactly as given, without trimming.
				String currentSchema = properties.getProperty("currentSchema");
				if (currentSchema != null) {
					((ConnectionImpl)connection).setCurrentSchema(currentSchema);
				}

				// Repeats the earlier initStatusGroup read, this time onto the connection itself.
				String initStatusGroup = properties.getProperty("initStatusGroup");
				if (initStatusGroup != null) {
					((ConnectionImpl)connection).setInitStatusGroup(initStatusGroup.trim());
				}
				// Any text other than case-insensitive true gives false, and that false is passed
				// to the connection too.
				String preloadUTC = properties.getProperty("preloadUserTypeConverters");
				if (preloadUTC != null) {
					Boolean value = Boolean.parseBoolean(preloadUTC);
					((ConnectionImpl)connection).setPreloadUserTypeConverters(value);
				}
		}

		// These copy this data source's flags onto the connection, whether they came from earlier
		// setter calls or from the property reads above. A false flag causes no call on the
		// connection at all.
		if (getLLField()) {
			((ConnectionImpl)connection).setLLField(true);
		}
		if (getExpandArrayResultSet()) {
			((ConnectionImpl)connection).setExpandArrayResultSet(true);
		}
		if (getSsaOptimization()) {
			((ConnectionImpl)connection).setSsaOptimization(true);
		}
		if (getRemoveInvalidCaseFields()) {
			((ConnectionImpl)connection).setRemoveInvalidCaseFields(true);
		}
		// Inside these guards the field is already true, so passing the field is the same as
		// passing true.
		if (getReturnResultOnStatusCodeGE()) {
			((ConnectionImpl)connection).setReturnResultOnStatusCodeGE(returnResultOnStatusCodeGE);
		}
		if (getTreatIncompleteFieldAsNull()) {
			((ConnectionImpl)connection).setTreatIncompleteFieldAsNull(treatIncompleteFieldAsNull);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getConnection()");
		}
		return connection;
	}

	/**
	 * Protected, so only this package and subclasses can call it; getConnection also sets this
	 * flag from the llField property.
	 */
	protected void setLLField(boolean llField) {
		this.llField = llField;
	}

	protected boolean getLLField() {
		return llField;
	}

	/**
	 * Detaches the current trace handler from every logger name that getConnection may have
	 * attached it to, then closes it. The name list has to match the names used in getConnection,
	 * or a closed handler could stay attached. removeHandler has no effect on a logger that never
	 * had the handler, and a null traceHandler means there is nothing to release.
	 */
	private void releaseTraceHandler() {
		if (traceHandler == null) {
			return;
		}
		String[] names = { "com.ibm.ims.db.opendb", "com.ibm.ims.db.opendb.drda",
				"com.ibm.ims.db.opendb.tid", "com.ibm.ims.db.opendb.dli",
				"com.ibm.ims.db.opendb.dli.t2", "com.ibm.ims.db.opendb.dli.tm",
				"com.ibm.ims.db.opendb.jdbc", "com.ibm.ims.db.opendb.cci",
				"com.ibm.ims.db.opendb.spi" };
		for (String name : names) {
			Logger.getLogger(name).removeHandler(traceHandler);
		}
		// Closed only after every listed logger has dropped it.
		traceHandler.close();
		// Cleared so that a later call does not close the same handler again, including a traced
		// call whose new FileHandler then fails to open.
		traceHandler = null;
	}

	/*
	 * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
	 */
	@Override
	public synchronized Connection getConnection(String username, String password)
			throws SQLException {
		// The trace records the user name but never the password.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "username: "+username;
            logger.entering(getClass().getName(), "getConnection(String, String)", parms);
		}
        // The credentials replace any set by setUser or setPassword and stay on this object after
        // the call.
        this.user = username;
        this.password = password;

		Connection connection = null;
		// Delegates so the trace, property and flag handling stay in one place; this re-enters the
		// lock that this synchronized method already holds.
		connection = getConnection();
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getConnection(String, String)");
		}
		return connection;
	}

	/*
	 * @see javax.sql.CommonDataSource#getLogWriter()
	 */
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		// Returns the writer from the first non-null setLogWriter call, or null if none has been
		// set; no other code writes this field.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getLogWriter()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getLogWriter()");
		}
		return pw;
	}

	/*
	 * @see javax.sql.CommonDataSource#getLoginTimeout()
	 */
	@Override
	public int getLoginTimeout() throws SQLException {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getLoginTimeout()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getLoginTimeout()", loginTimeout);
		}
		return loginTimeout;
	}

	/*
	 * @see javax.sql.CommonDataSource#setLogWriter(java.io.PrintWriter)
	 */
	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "setLogWriter(PrintWriter)");
		}
		// A null writer sets the com.ibm.ims.db.opendb level to OFF only if a writer handler was
		// installed earlier. That handler stays attached, and pw keeps the old writer.
		if (out == null) {
			if (pwh != null) {
				// This local variable shadows the class field, so the exiting trace below still
				// goes through the class logger.
				Logger logger = Logger.getLogger("com.ibm.ims.db.opendb");
				logger.setLevel(Level.OFF);
			}
		}
		else {
			// Only the first writer is installed: while pw is set, later writers are ignored, even
			// after a null call.
			if (pw == null) {
				pw = out;
				// The handler is attached to the parent driver name at FINEST, so records from
				// every child logger reach the writer.
				pwh = new PrintWriterHandler(out, new SimpleFormatter());
				Logger logger = Logger.getLogger("com.ibm.ims.db.opendb");
				logger.setLevel(Level.FINEST);
				logger.addHandler(pwh);
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setLogWriter(PrintWriter)");
		}
	}

	/*
	 * @see javax.sql.CommonDataSource#setLoginTimeout(int)
	 */
	@Override
	public void setLoginTimeout(int seconds) {
		// Stores any int, negative values included; a later setProperties call with a loginTimeout
		// key overwrites it.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "seconds: "+seconds;
            logger.entering(getClass().getName(), "setLoginTimeout(int)", parms);
		}
		loginTimeout = seconds;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setLoginTimeout(int)");
		}
	}

	/**
	 * Sets user name for this <code>IMSDataSource</code> object.
	 *
	 * @param user user name
	 */
	public void setUser(String user) {
		// getConnection(String, String) also overwrites this value.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "user: "+user;
            logger.entering(getClass().getName(), "setUser(String)", parms);
		}
        this.user = user;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setUser(String)");
		}
	}

	/**
	 * getConnection forwards this flag to each new connection only while it is true; the
	 * expandArrayResultSet property can also raise it.
	 */
	public void setExpandArrayResultSet(boolean expandArrayResultSet) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "expandArrayResultSet: "+expandArrayResultSet;
            logger.entering(getClass().getName(), "setExpandArrayResultSet(boolean)", parms);
		}
		this.expandArrayResultSet = expandArrayResultSet;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setExpandArrayResultSet(boolean)");
		}
	}

	/**
	 * Read by getConnection to decide whether to forward the flag.
	 */
	public boolean getExpandArrayResultSet() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getExpandArrayResultSet()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getExpandArrayResultSet()", user);
		}
		return this.expandArrayResultSet;
	}

	/**
	 * Forwarded by getConnection only while true; the ssaOptimization property can also raise it.
	 */
	public void setSsaOptimization(boolean ssaOptimization) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "ssaOptimization: "+ssaOptimization;
            logger.entering(getClass().getName(), "setSsaOptimization(boolean)", parms);
		}
		this.ssaOptimization = ssaOptimization;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSsaOptimization(boolean)");
		}
	}

	public boolean getSsaOptimization() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getSsaOptimization()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getSsaOptimization()", user);
		}
		return this.ssaOptimization;
	}

	/**
	 * Forwarded by getConnection only while true; the removeInvalidCaseFields property can also
	 * raise it.
	 */
	public void setRemoveInvalidCaseFields(boolean removeInvalidCaseFields) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "removeInvalidCaseFields: "+removeInvalidCaseFields;
            logger.entering(getClass().getName(), "setRemoveInvalidCaseFields(boolean)", parms);
		}
		this.removeInvalidCaseFields = removeInvalidCaseFields;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setRemoveInvalidCaseFields(boolean)");
		}
	}

	public boolean getRemoveInvalidCaseFields() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getRemoveInvalidCaseFields()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getRemoveInvalidCaseFields()", user);
		}
		return this.removeInvalidCaseFields;
	}

	/**
	 * Forwarded by getConnection only while true; the returnResultOnStatusCodeGE property can also
	 * raise it.
	 */
	public void setReturnResultOnStatusCodeGE(boolean returnResultOnStatusCodeGE) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "returnResultOnStatusCodeGE: "+returnResultOnStatusCodeGE;
            logger.entering(getClass().getName(), "setReturnResultOnStatusCodeGE(boolean)", parms);
		}
		this.returnResultOnStatusCodeGE = returnResultOnStatusCodeGE;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setReturnResultOnStatusCodeGE(boolean)");
		}
	}

	/**
	 * Returns true unless setTreatIncompleteFieldAsNull(false) was called, because the field
	 * starts true.
	 */
	public boolean getTreatIncompleteFieldAsNull() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getTreatIncompleteFieldAsNull()", parms);
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getTreatIncompleteFieldAsNull()", user);
		}
		return this.treatIncompleteFieldAsNull;
	}

	/**
	 * Setting this to false is the only way to stop getConnection forwarding the flag, since the
	 * property can only set it to true.
	 */
	public void setTreatIncompleteFieldAsNull(boolean treatIncompleteFieldAsNull) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "treatIncompleteFieldAsNull: "+treatIncompleteFieldAsNull;
            logger.entering(getClass().getName(), "setTreatIncompleteFieldAsNull(boolean)", parms);
		}

		this.treatIncompleteFieldAsNull = treatIncompleteFieldAsNull;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setTreatIncompleteFieldAsNull(boolean)");
		}
	}

	public boolean getReturnResultOnStatusCodeGE() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getReturnResultOnStatusCodeGE()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getReturnResultOnStatusCodeGE()", user);
		}
		return this.returnResultOnStatusCodeGE;
	}

	/**
	 * Returns the user name of this <code>IMSDataSource</code> object.
	 *
	 * @return user name
	 */
	public String getUser() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getUser()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getUser()", user);
		}
		return user;
	}

	/**
	 * Sets password for this <code>IMSDataSource</code> object.
	 *
	 * @param password password
	 */
	public void setPassword(String password) {
		// The trace records the call without the password value.
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "metadataURL: "+metadataURL;
            logger.entering(getClass().getName(), "setPassword(String)");
		}
		this.password = password;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setPassword(String)");
		}
	}

	/**
	 * Returns the password of this <code>IMSDataSource</code> object.
	 *
	 * @return password
	 */
	public String getPassword() {
		// Returns the stored password, which is null until it is set here or passed to
		// getConnection(String, String).
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getPassword()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getPassword()");
		}
		return password;
	}

	/**
	 * Stores the Properties and parses the SSL and loginTimeout keys immediately; every other key
	 * waits until getConnection.
	 */
	public void setProperties(Properties properties) throws SQLException {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "properties: "+properties;
            logger.entering(getClass().getName(), "setProperties(Properties properties)");
		}
		// Stored before any parsing, so if loginTimeout fails to parse, the new properties and any
		// SSL values already read stay in place while the exception is thrown.
		this.properties = properties;

		if (this.properties != null) {
			String sslConnection = this.properties.getProperty("sslConnection");

			// Only case-insensitive true or false changes sslConnection; other text, or a missing
			// key, leaves the previous value.
			if (sslConnection != null) {
				if (sslConnection.equalsIgnoreCase("true")) {
					this.sslConnection = true;
				} else if (sslConnection.equalsIgnoreCase("false")) {
					this.sslConnection = false;
				}
			}

			String sslTrustStoreLocation = this.properties.getProperty("sslTrustStoreLocation");

			// Empty and missing strings are skipped for every SSL string key, so setProperties can
			// set these values but never clear them.
			if (sslTrustStoreLocation != null && !sslTrustStoreLocation.isEmpty()) {
				this.sslTrustStoreLocation = sslTrustStoreLocation;
			}

			String sslTrustStorePassword = this.properties.getProperty("sslTrustStorePassword");

			if (sslTrustStorePassword != null && !sslTrustStorePassword.isEmpty()) {
				this.sslTrustStorePassword = sslTrustStorePassword;
			}

			String sslKeyStoreLocation = this.properties.getProperty("sslKeyStoreLocation");

			if (sslKeyStoreLocation != null && !sslKeyStoreLocation.isEmpty()) {
				this.sslKeyStoreLocation = sslKeyStoreLocation;
			}

			String sslKeyStorePassword = this.properties.getProperty("sslKeyStorePassword");

			if (sslKeyStorePassword != null && !sslKeyStorePassword.isEmpty()) {
				this.sslKeyStorePassword = sslKeyStorePassword;
			}

			// The property key is sslKeyStoreType, while the field and its setter use the name
			// keyStoreType.
			String keyStoreType = this.properties.getProperty("sslKeyStoreType");

			if (keyStoreType != null && !keyStoreType.isEmpty()) {
				this.keyStoreType = keyStoreType;
			}

			// Likewise, this value is read from the key sslSecureSocketProtocol.
			String secureSocketProtocol = this.properties.getProperty("sslSecureSocketProtocol");

			if (secureSocketProtocol != null && !secureSocketProtocol.isEmpty()) {
				this.secureSocketProtocol = secureSocketProtocol;
			}

			// Parsed as an int with no range check. For example, 30 sets 30 seconds, while 30s
			// throws INVALID_LOGIN_TIMEOUT with the parse error as cause.
			String loginTimeoutStr = properties.getProperty("loginTimeout");

			if(loginTimeoutStr != null) {
				try {
					int loginTimeout = Integer.parseInt(loginTimeoutStr);
					this.loginTimeout = loginTimeout;
				} catch (NumberFormatException e) {
					Object[] inserts = { loginTimeoutStr };
					SQLException sqle = new SQLException(
							JDBCErrorMessages.getIMSBundle().
							getString("INVALID_LOGIN_TIMEOUT", inserts));
					sqle.initCause(e);
					throw sqle;
				}
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setProperties(Properties properties)");
		}
	}

	/**
	 * Returns the same object passed to setProperties, so changes made through it affect later
	 * getConnection calls.
	 */
	public Properties getProperties() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getProperties()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getProperties()");
		}
		return properties;
	}

	/**
	 * Sets the TCP/IP address of the machine on which the
	 * datastore server resides.
	 *
	 * @param datastoreServer server name
	 */
	public void setDatastoreServer(String datastoreServer) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "datastoreServer: "+datastoreServer;
            logger.entering(getClass().getName(), "setDatastoreServer(String)", parms);
		}
		// setServerName and setHost also end up here.
		this.datastoreServer = datastoreServer;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setDatastoreServer(String)");
		}
	}

	/**
	 * Retrieves the datastore server on this <code>IMSDataSource</code> object.
	 *
	 * @return TCP/IP address of the machine on which the
	 *         datastore server resides.
	 */
	public String getDatastoreServer() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getDatastoreServer()", parms);
		}
		String value = datastoreServer;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getDatastoreServer()", value);
		}
		return value;
	}

	/**
	 * Sets the IP port number of the machine on which
	 * the datastore server resides.
	 *
	 * @param portNumber IP port number
	 */
	public void setPortNumber(int portNumber) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "portNumber: "+portNumber;
            logger.entering(getClass().getName(), "setPortNumber(int)", parms);
		}
		// Any int is accepted, and the value is zero until set.
		this.portNumber = portNumber;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setPortNumber(int)");
		}
	}

	/**
	 * Retrieves the port number of the datastore server on this
	 * <code>IMSDataSource</code> object.
	 *
	 * @return IP port number
	 */
	public int getPortNumber() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
			parms[0] = "Hash code: "+Integer.toHexString(hashCode());
			parms[1] = "Thread ID: "+Thread.currentThread().getId();
			logger.entering(getClass().getName(), "getPortNumber()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getPortNumber()", portNumber);
		}
		return portNumber;
	}

	/**
	 * Sets whether an SSL connection is used.
	 * 
	 * @param sslConnection boolean specifying true or false
	 */
	public void setSSLConnection(boolean sslConnection) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "sslConnection: "+sslConnection;
            logger.entering(getClass().getName(), "setSSLConnection(boolean)", parms);
		}
		// setProperties can also change this field through the sslConnection key.
		this.sslConnection = sslConnection;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLConnection(boolean)");
		}
	}
	
	/**
	 * Set the location of the trust store
	 * 
	 * @param trustStoreLocation String representing path to trust store
	 */
	public void setSSLTrustStoreLocation(String trustStoreLocation) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "trustStoreLocation: "+trustStoreLocation;
            logger.entering(getClass().getName(), "setSSLTrustStoreLocation(String trustStoreLocation)", parms);
		}
		// Stored as given, including null or empty strings; setProperties overwrites it only with
		// a non-empty value.
		this.sslTrustStoreLocation = trustStoreLocation;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLTrustStoreLocation(String trustStoreLocation)");
		}
	}
	
	/**
	 * Set the password for the trust store
	 * 
	 * @param trustStorePassword String representing password to trust store
	 */
	public void setSSLTrustStorePassword(String trustStorePassword) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            // Only whether a password was given is traced, never its value.
            parms[2]= "trustStorePassword set: "+((trustStorePassword != null) ? "Yes" : "No");
            logger.entering(getClass().getName(), "setSSLTrustStorePassword(String trustStorePassword)", parms);
		}
		this.sslTrustStorePassword = trustStorePassword;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLTrustStorePassword(String trustStorePassword)");
		}
	}
	
	/**
	 * Set the trust manager algorithm
	 * 
	 * @param trustMgrAlgorithm String representing trust manager algorithm
	 */
	public void setSSLTrustMgrAlgorithm(String trustMgrAlgorithm) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "trustMgrAlgorithm set: "+trustMgrAlgorithm;
            logger.entering(getClass().getName(), "setSSLTrustMgrAlgorithm(String trustMgrAlgorithm)", parms);
		}
		// Only this setter fills the trust manager algorithm; setProperties reads no key for it.
		this.sslTrustMgrAlgorithm = trustMgrAlgorithm;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLTrustMgrAlgorithm(String trustMgrAlgorithm)");
		}
	}
	
	/**
	 * Set the key store location
	 * 
	 * @param keyStoreLocation String representing key store location
	 */
	public void setSSLKeyStoreLocation(String keyStoreLocation) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "keyStoreLocation: "+keyStoreLocation;
            logger.entering(getClass().getName(), "setSSLKeyStoreLocation(String keyStoreLocation)", parms);
		}
		// Stored as given; setProperties overwrites it only with a non-empty sslKeyStoreLocation
		// value.
		this.sslKeyStoreLocation = keyStoreLocation;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLKeyStoreLocation(String keyStoreLocation)");
		}
	}
	
	/**
	 * Set the key store password
	 * 
	 * @param keyStorePassword String representing key store password
	 */
	public void setSSLKeyStorePassword(String keyStorePassword) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            // As with the trust store password, only the presence of a value is traced.
            parms[2]= "keyStorePassword set: "+((keyStorePassword != null) ? "Yes" : "No");
            logger.entering(getClass().getName(), "setSSLKeyStorePassword(String keyStorePassword)", parms);
		}
		this.sslKeyStorePassword = keyStorePassword;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLKeyStorePassword(String keyStorePassword)");
		}
	}
	
	/**
	 * Set the key manager algorithm
	 * 
	 * @param keyMgrAlgorithm String representing key manager algorithm
	 */
	public void setSSLKeyMgrAlgorithm(String keyMgrAlgorithm) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "keyMgrAlgorithm set: "+keyMgrAlgorithm;
            logger.entering(getClass().getName(), "setSSLKeyMgrAlgorithm(String keyMgrAlgorithm)", parms);
		}
		// Only this setter fills the key manager algorithm; setProperties reads no key for it.
		this.sslKeyMgrAlgorithm = keyMgrAlgorithm;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSSLKeyMgrAlgorithm(String keyMgrAlgorithm)");
		}
	}
	
	/**
	 * Set the format of the key store
	 * 
	 * @param keyStoreType String representing the format of the key store
	 */
	public void setKeyStoreType(String keyStoreType) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "keyStoreType: "+keyStoreType;
            logger.entering(getClass().getName(), "setKeyStoreType(String keyStoreType)", parms);
		}
		// setProperties fills the same field from the sslKeyStoreType key.
		this.keyStoreType = keyStoreType;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setKeyStoreType(String keyStoreType)");
		}
	}
	
	/**
	 * Set the secure socket protocol to use for SSL communications
	 * 
	 * @param secureSocketProtocol String representing the secure socket protocol
	 */
	public void setSecureSocketProtocol(String secureSocketProtocol) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "secureSocketProtocol: "+secureSocketProtocol;
            logger.entering(getClass().getName(), "setSecureSocketProtocol(String secureSocketProtocol)", parms);
		}
		// setProperties fills the same field from the sslSecureSocketProtocol key.
		this.secureSocketProtocol = secureSocketProtocol;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setSecureSocketProtocol(String secureSocketProtocol)");
		}
	}
	
	/**
	 * Retrieves whether an SSL connection is used.
	 *
	 * @return boolean whether sslConnection is being used
	 */
	public boolean getSSLConnection() {
		if(logger.isLoggable(Level.FINER)){
            Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getSSLConnection()", parms);
		}
		boolean value = sslConnection;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getSSLConnection()", value);
		}
		return value;
	}
	
	/**
	 * Retrieves the trust store location
	 *
	 * @return String representing the trust store location
	 */
	public String getSSLTrustStoreLocation() {
		// The SSL getters from here on return their fields directly, with no trace; each value is
		// null until a setter or a non-empty property supplies it.
		return sslTrustStoreLocation;
	}
	
	/**
	 * Retrieves the password for the trust store
	 *
	 * @return String representing the password for the trust store
	 */
	public String getSSLTrustStorePassword() {
		return sslTrustStorePassword;
	}
	
	/**
	 * Retrieves the trust manager algorithm
	 *
	 * @return String representing the trust manager algorithm
	 */
	public String getSSLTrustMgrAlgorithm() {
		return sslTrustMgrAlgorithm;
	}
	
	/**
	 * Retrieves the key store location
	 *
	 * @return String representing the key store location
	 */
	public String getSSLKeyStoreLocation() {
		return sslKeyStoreLocation;
	}
	
	/**
	 * Retrieves the password for the key store
	 *
	 * @return String representing the password for the key store
	 */
	public String getSSLKeyStorePassword() {
		return sslKeyStorePassword;
	}
	
	/**
	 * Retrieves the key manager algorithm
	 *
	 * @return String representing the key manager algorithm
	 */
	public String getSSLKeyMgrAlgorithm() {
		return sslKeyMgrAlgorithm;
	}
	
	/**
	 * Retrieves the key store type
	 *
	 * @return String representing the key store type
	 */
	public String getKeyStoreType() {
		return keyStoreType;
	}
	
	/**
	 * Retrieves the secure socket protocol
	 *
	 * @return String representing the secure socket protocol
	 */
	public String getSecureSocketProtocol() {
		return secureSocketProtocol;
	}

	/**
	 * Identifies the IMSDataSource's metadata on the machine
	 * specified by datastoreServer.
	 *
	 * @param metadataURL metadata name
	 */
	public void setMetadataURL(String metadataURL) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "metadataURL: "+metadataURL;
            logger.entering(getClass().getName(), "setMetadataURL(String)", parms);
		}
		// setDatabaseName writes this same field, so whichever of the two is called last wins.
		this.metadataURL = metadataURL;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setMetadataURL(String)");
		}
	}

	/**
	 * Returns the name of the IMSDataSource's metadata on
	 * the machine specified by datastoreServer.
	 *
	 * @return metadata name
	 */
	public String getMetadataURL() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getMetadataURL()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getMetadataURL()", metadataURL);
		}
		return metadataURL;
	}

	/**
	 * Sets the IMSDataSource's description.
	 *
	 * @param description description text
	 */
	public void setDescription(String description) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "description: "+description;
            logger.entering(getClass().getName(), "setDescription(String)", parms);
		}
		this.description = description;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setDescription(String)");
		}
	}

	/**
	 * Returns the IMSDataSource's description.
	 *
	 * @return description text
	 */
	public String getDescription() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getDescription()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getDescription()", description);
		}
		return description;
	}

	/**
	 * Sets the Datastorename for the IMSDataSource object.
	 * @param datastoreName
	 */
	public void setDatastoreName(String datastoreName) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "datastoreName: "+datastoreName;
            logger.entering(getClass().getName(), "setDatastoreName(String)", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setDatastoreName(String)");
		}
		// Assigned after the exiting trace. getConnection also sets this field from the
		// datastoreName property.
		this.datastoreName = datastoreName;
	}

	/**
	 * Returns the IMSDataSource's DatastoreName.
	 *
	 * @return datastore name
	 */
	public String getDatastoreName() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getDescription()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getDescription()", datastoreName);
		}
		return datastoreName;
	}

	/**
	 * Sets the driver type, DRIVER_TYPE_4 or DRIVER_TYPE_2.
	 *
	 * @param driverType driver type
	 */
	public void setDriverType(int driverType) {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[3];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            parms[2]= "driverType: "+driverType;
            logger.entering(getClass().getName(), "setDriverType(int)", parms);
		}
		// The value is not checked against DRIVER_TYPE_4 or DRIVER_TYPE_2.
		this.driverType = driverType;
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "setDriverType(int)");
		}
	}

	/**
	 * Returns the driver type
	 *
	 * @return driverType driver type
	 */
	public int getDriverType() {
		if(logger.isLoggable(Level.FINER)){
			Object[] parms = new Object[2];
            parms[0]= "Hash code: "+Integer.toHexString(hashCode());
            parms[1]= "Thread ID: "+Thread.currentThread().getId();
            logger.entering(getClass().getName(), "getDriverType()", parms);
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(getClass().getName(), "getDriverType()", driverType);
		}
		return this.driverType;
	}

      /**
       * An alias for setMetadataURL: it writes metadataURL, so getMetadataURL returns the same
       * value afterwards.
       */
      public void setDatabaseName(String databaseName) {
            if(logger.isLoggable(Level.FINER)){
                    Object[] parms = new Object[3];
                    parms[0]= "Hash code: "+Integer.toHexString(hashCode());
                    parms[1]= "Thread ID: "+Thread.currentThread().getId();
                    parms[2]= "databaseName: "+databaseName;
                    logger.entering(getClass().getName(), "setDatabaseName(String)", parms);
            }
            this.metadataURL = databaseName;
            if(logger.isLoggable(Level.FINER)){
                    logger.exiting(getClass().getName(), "setDatabaseName(String)");
            }
      }

      /**
	  * Returns the IMSDataSource's Database name.
      *
      * @return databaseName
      */
      public String getDatabaseName() {
            // Returns metadataURL, as last written by either setDatabaseName or setMetadataURL.
            if(logger.isLoggable(Level.FINER)){
                    Object[] parms = new Object[2];
                    parms[0]= "Hash code: "+Integer.toHexString(hashCode());
                    parms[1]= "Thread ID: "+Thread.currentThread().getId();
                    logger.entering(getClass().getName(), "getDatabaseName()", parms);
            }
            if(logger.isLoggable(Level.FINER)){
                    logger.exiting(getClass().getName(), "getDatabaseName()", metadataURL);
            }
            return this.metadataURL;
      }

      /**
       * Set directly, or from the initStatusGroup property during getConnection, where the value
       * is trimmed; no trace is logged here.
       */
      public String getInitStatusGroup() {
            return initStatusGroup;
      }

      /**
       * A value passed directly is stored untrimmed.
       */
      public void setInitStatusGroup(String initStatusGroup) {
            this.initStatusGroup = initStatusGroup;
      }



	/**
	 * Returns a string describing the main attributes of the
	 * IMSDataSource object.
	 *
	 * @return <code>String</code> object
	 */
	@Override
	public String toString()
	{
		// Lists the identity and endpoint settings plus the SSL flag; the password and the SSL
		// store values are not included. A null field is appended as the text null.
		StringBuffer value = new StringBuffer("IMSDataSource:");
		value.append(" Datastore Name = ").append(datastoreName);
		value.append(" Datastore Server = ").append(datastoreServer);
		value.append(" Database Name = ").append(metadataURL);
		value.append(" Port = ").append(portNumber);
		value.append(" Driver Type = ").append(driverType);
		value.append(" Description = ").append(description);
		value.append(" UserID = ").append(user);
		value.append(" SSL Connection = ").append(sslConnection);
		return value.toString();
	}

	/**
	 * Always throws FUNCTION_NOT_SUPPORTED instead of answering, so callers cannot use JDBC
	 * unwrapping on this class.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		Object[] inserts = { "ResultSetMetaData.isWrapperFor(Class<?> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	/**
	 * Also always throws FUNCTION_NOT_SUPPORTED.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		Object[] inserts = { "ResultSetMetaData.isWrapperFor(Class<?> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	/**
	 * An alias for setDatastoreServer, so the serverName bean property, setHost and
	 * setDatastoreServer all write one field.
	 */
	public void setServerName(String serverName) {
		setDatastoreServer(serverName);
	}

	/**
	 * Another alias for setDatastoreServer.
	 */
	public void setHost(String host) {
		setDatastoreServer(host);
	}

	/**
	 * Returns the nearest existing ancestor of the com.ibm.ims.db.opendb.jdbc logger in the
	 * LogManager namespace, or that logger itself if it has no parent. It never actually throws
	 * SQLFeatureNotSupportedException.
	 */
	@Override
	public Logger getParentLogger()
			throws SQLFeatureNotSupportedException {
		Logger parentLogger = logger.getParent();
		if (parentLogger == null) {
			parentLogger = logger;
		}
		return parentLogger;
	}
}
