/*
 * Implements a JDBC Driver that turns a jdbc:ims URL plus Properties into an IMSDataSource and
 * then a ConnectionImpl. Loading the class registers one instance with DriverManager. If that
 * fails, the error is kept and rethrown by every later connect call. connect checks the four-token
 * prefix and picks type-2 or type-4 from whether the text after "jdbc:ims:" starts with "//". It
 * then moves one shared StringTokenizer through parseServerName, parseOptionalPortNumber,
 * parseMetadataURL and parseOptionalProperties in that order, and copies SSL, timeout, trace and
 * behaviour settings onto the data source, the java.util.logging loggers and the connection.
 */
package com.ibm.ims.jdbc;

import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.opendb.BuildNumber;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Has no instance fields. The logger, the registration error and driverType are all static, so
 * every instance shares them, including the one registered by the static block.
 */
public class IMSDriver implements Driver {

	/**
	 * Has the same name that traceLevel bit 0x20 configures in connect, so that setting also turns
	 * on this class's own entering and exiting trace. It is a child of the opendb parent logger
	 * that traceLevel -1 and 0 adjust, and getParentLogger starts from it.
	 */
	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc"); //$NON-NLS-1$

	/** The well formed URL */
	private static final String T4_WellFormedURL = "jdbc:ims://datastoreServer[:port]/databaseName[:property=value;]"; //$NON-NLS-1$

	/** The well formed type-2 URL */
	private static final String T2_WellFormedURL = "jdbc:ims:databaseName[:property=value;]"; //$NON-NLS-1$

	/** The default port number when using JDBC type-4 connectivity */
	private static final int DEFAULT_IMS_PROTOCOL_PORT = 8888; 

	/**
	 * Set only by the static block when registerDriver fails, with the DriverManager error chained
	 * through setNextException. Once it is non-null, connect throws this same object on each call.
	 */
	private static SQLException exceptionOnDriverLoad; 

	/**
	 * Shared by all callers and overwritten by every connect call that accepts its URL. Starts as
	 * type-4. The parse helpers read it only to choose which well-formed URL to quote in
	 * INVALID_URL_SYNTAX messages.
	 */
	private static int driverType = IMSDataSource.DRIVER_TYPE_4;

	// Property names.
	private static final String PROP_DATASTORENAME = "datastoreName"; 
	/**
	 * Each of these 30 keys has exactly one entry in getPropertyInfo. connect reads most of them
	 * directly after URL properties are merged, and it passes the whole Properties object to
	 * IMSDataSource.setProperties. Key lookups are case-sensitive because Properties.getProperty
	 * is.
	 */
	private static final String PROP_USER = "user"; //$NON-NLS-1$
	private static final String PROP_PASSWORD = "password"; //$NON-NLS-1$
	private static final String PROP_LOGINTIMEOUT = "loginTimeout"; //$NON-NLS-1$
	private static final String PROP_FETCHSIZE = "fetchSize"; //$NON-NLS-1$
	private static final String PROP_MAXROWS = "maxRows"; //$NON-NLS-1$
	private static final String PROP_CURRENTSCHEMA = "currentSchema"; //$NON-NLS-1$
	private static final String PROP_DBVIEWLOCATION = "dbViewLocation"; //$NON-NLS-1$
	private static final String PROP_XMLMETADATALOCATION = "xmlMetadataLocation"; //$NON-NLS-1$
	private static final String PROP_SSLCONNECTION = "sslConnection"; //$NON-NLS-1$
	private static final String PROP_SSLTRUSTSTORELOCATION = "sslTrustStoreLocation"; //$NON-NLS-1$
	private static final String PROP_SSLTRUSTSTOREPASSWORD = "sslTrustStorePassword"; //$NON-NLS-1$
	private static final String PROP_SSLKEYSTORELOCATION = "sslKeyStoreLocation"; //$NON-NLS-1$
	private static final String PROP_SSLKEYSTOREPASSWORD = "sslKeyStorePassword"; //$NON-NLS-1$
	private static final String PROP_SSLKEYSTORETYPE = "sslKeyStoreType"; //$NON-NLS-1$
	private static final String PROP_SSLSECURESOCKETPROTOCOL = "sslSecureSocketProtocol"; //$NON-NLS-1$
	private static final String PROP_TRACEFILE = "traceFile"; //$NON-NLS-1$
	private static final String PROP_TRACEDIRECTORY = "traceDirectory"; //$NON-NLS-1$
	private static final String PROP_TRACEFILEAPPEND = "traceFileAppend"; //$NON-NLS-1$
	private static final String PROP_TRACELEVEL = "traceLevel"; //$NON-NLS-1$
	private static final String PROP_SIGNEDCOMPARE = "signedCompare"; //$NON-NLS-1$
	private static final String PROP_T2OUTPUTBUFFERSIZE = "t2OutputBufferSize"; //$NON-NLS-1$
	private static final String PROP_DPSBONCOMMIT = "dpsbOnCommit"; //$NON-NLS-1$
	private static final String PROP_LLFIELD = "llField"; //$NON-NLS-1$
	private static final String PROP_INIT_STATUS_GROUP = "initStatusGroup"; //$NON-NLS-1$
	private static final String PROP_EXPAND_ARRAYRESULTSET = "expandArrayResultSet"; //$NON-NLS-1$
	private static final String PROP_SSA_OPTIMIZATION = "ssaOptimization"; //$NON-NLS-1$
	private static final String PROP_REMOVENULLCASEFIELDS = "removeInvalidCaseFields"; //$NON-NLS-1$
    private static final String PROP_RETURNRESULTONSTATUSCODEGE = "returnResultOnStatusCodeGE"; //$NON-NLS-1$
    private static final String PROP_TREATINCOMPLETEFIELDASNULL = "treatIncompleteFieldAsNull"; //$NON-NLS-1$


	/**
	 * Attempts to register an instance of this driver with the DriverManager.
	 */
	static {
		// register driver with driver manager
		try {
			// Runs once when the class is initialized, so loading the class is enough to make this
			// driver visible to DriverManager.getConnection.
			DriverManager.registerDriver(new IMSDriver());
		} catch (SQLException e) {
			// A static initializer cannot throw a checked SQLException, so the failure is stored
			// here and surfaced later by connect. The message text comes from the
			// ERROR_REGISTERING_JDBC_DRIVER bundle key.
			SQLException sqlE = new SQLException(JDBCErrorMessages.getIMSBundle().getString("ERROR_REGISTERING_JDBC_DRIVER")); 
			sqlE.setNextException(e);
			exceptionOnDriverLoad = sqlE;
		}
	}

	/**
	 * Constructor.
	 */
	public IMSDriver() {
		super();
	}

	/**
	 * Tries to connect to a sample URL and prints any resulting errors.
	 */
	public static void main(String[] args) {
		IMSDriver d = new IMSDriver();
		// Exercises the type-2 path with a null Properties, which connect replaces with an empty
		// one, so datastoreName=ims1 arrives only through the URL.
		String[] url = {"jdbc:ims:databaseName:datastoreName=ims1;"};
		Properties properties = null;
		for (int i = 0; i < url.length; i++) {
			try {
				System.out.println("############# Testing: " + url[i]);
				// For a URL without the jdbc:ims: prefix, connect returns null and prints nothing.
				// Only thrown SQLExceptions are reported by this loop.
				d.connect(url[i], properties);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks if the driver understands the given URL.
	 */
	@Override
	public boolean acceptsURL(String url) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "acceptsURL(String)", url); //$NON-NLS-1$
		}

		// Check whether the first four elements are: "jdbc", ":", "ims", and
		// ":".
		StringTokenizer urlTokenizer = new StringTokenizer(url, "/:=; \t\n\r\f", true);
		// Starts true and is cleared by any mismatch. The later checks still run after a mismatch,
		// but nothing can set the flag back to true.
		boolean imsProtocol = true;
		try {
			// nextToken(":") switches the tokenizer's delimiter set to ":" alone for all later
			// nextToken() calls, and delimiters are still returned as tokens. For "jdbc:ims:DB"
			// the four reads therefore give "jdbc", ":", "ims", ":".
			if (!urlTokenizer.nextToken(":").equals("jdbc")) //$NON-NLS-1$ //$NON-NLS-2$
				imsProtocol = false;
			if (!urlTokenizer.nextToken().equals(":")) //$NON-NLS-1$
				imsProtocol = false;
			if (!urlTokenizer.nextToken().equals("ims")) //$NON-NLS-1$
				imsProtocol = false;
			if (!urlTokenizer.nextToken().equals(":")) //$NON-NLS-1$
				imsProtocol = false;
		} catch (NoSuchElementException e) {
			// A URL with fewer than four tokens, such as "jdbc:ims", runs out of tokens. It is
			// treated as not accepted rather than as an error.
			imsProtocol = false;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "acceptsURL(String)", Boolean.valueOf(imsProtocol)); //$NON-NLS-1$
		}
		return imsProtocol;
	}

	/**
	 * Builds the one-line text used in connect's entry trace. A null table gives an empty string.
	 * Otherwise the text starts with "Properties: " followed by name = value pairs separated by
	 * spaces, e.g. "Properties: user = u1 fetchSize = 10 ", in whatever order propertyNames yields
	 * them.
	 */
	private String traceProperties(Properties properties) {
		if (properties == null) {
			return "";
		}
		// propertyNames also returns keys that exist only in the table's defaults, and getProperty
		// below reads those defaults too, so the trace shows the values connect will actually see.
		Enumeration<?> propNames = properties.propertyNames();
		StringBuffer props = new StringBuffer("Properties: "); //$NON-NLS-1$

		String propertyName = null;
		while (propNames.hasMoreElements()) {
			propertyName = (String)propNames.nextElement();
			// Skip every password-like property so no secret reaches the trace.
			if (!propertyName.toLowerCase().contains("password")) {
				props.append(propertyName).append(" = ").append(properties.getProperty(propertyName)).append(" ");
			}
		}
		return props.toString();
	}


	/**
	 * Returns the IMSDriver's major version number.
	 */
	@Override
	public int getMajorVersion() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getMajorVersion()"); //$NON-NLS-1$
		}
		// Computed on each call from element 0 of BuildNumber.versionPart rather than stored;
		// getMinorVersion uses element 1 of the same source.
		int version = BuildNumber.versionPart(0);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getMajorVersion()", Integer.valueOf(version)); //$NON-NLS-1$
		}
		return version;
	}

	/**
	 * Returns the IMSDriver's minor version number.
	 */
	@Override
	public int getMinorVersion() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getMinorVersion()"); //$NON-NLS-1$
		}
		int version = BuildNumber.versionPart(1);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getMinorVersion()", Integer.valueOf(version)); //$NON-NLS-1$
		}
		return version;
	}


	/**
	 * Gets information about the possible properties for this driver.
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// Returns one DriverPropertyInfo per supported key, each holding the current value from
		// info or an empty string. url is never read, so type-2 and type-4 URLs get the same list.
		// info is dereferenced directly, so it must not be null.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getPropertyInfo(String, Properties)"); //$NON-NLS-1$
		}

		// Sized for exactly the 30 entries filled below at indexes 0 to 29. Adding a property
		// means growing this array and using the next free index; otherwise the array is left with
		// a null slot or the store throws ArrayIndexOutOfBoundsException.
		DriverPropertyInfo[] driverProps = new DriverPropertyInfo[30];


		// A value counts only if the key is in the table itself (containsKey ignores defaults) and
		// getProperty returns a String; anything else reports an empty string. The same test is
		// repeated for every key below.
		String datastoreName = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_DATASTORENAME) && info.getProperty(PROP_DATASTORENAME) != null) {
			datastoreName = info.getProperty(PROP_DATASTORENAME);
		}
		DriverPropertyInfo datastoreNameInfo = new DriverPropertyInfo(PROP_DATASTORENAME, datastoreName);
		datastoreNameInfo.description = "The name of the IMS data store to access."; //$NON-NLS-1$
		driverProps[0] = datastoreNameInfo;
		
		String user = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_USER) && info.getProperty(PROP_USER) != null) {
			user = info.getProperty(PROP_USER);
		}
		DriverPropertyInfo userInfo = new DriverPropertyInfo(PROP_USER, user);
		userInfo.description = "The user name for the connection to IMS Connect provided by your RACF administrator. Do not set this property when using type-2 connectivity. "; //$NON-NLS-1$
		driverProps[1] = userInfo;

		
		String password = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_PASSWORD) && info.getProperty(PROP_PASSWORD) != null) {
			// Password values are only reported as present, as "********", so the returned array
			// does not carry the real text. The trust store and key store passwords below follow
			// the same pattern.
			password = "********"; 
		}
		DriverPropertyInfo passwordInfo = new DriverPropertyInfo(PROP_PASSWORD, password);
		passwordInfo.description = "The password for the connection to IMS Connect provided by your RACF administrator. Do not set this property when using type-2 connectivity."; //$NON-NLS-1$
		driverProps[2] = passwordInfo;

		
		String loginTimeout = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_LOGINTIMEOUT) && info.getProperty(PROP_LOGINTIMEOUT) != null) {
			loginTimeout = info.getProperty(PROP_LOGINTIMEOUT);
		}
		DriverPropertyInfo loginTimeoutInfo = new DriverPropertyInfo(PROP_LOGINTIMEOUT, loginTimeout);
		loginTimeoutInfo.description = "Specifies the number of seconds that the driver waits for a response from the server before timing out a connection initialization or server request. Set this property to a non-negative integer for the number of seconds. Set this property to 0 for an infinite timeout length. Do not set this property when using type-2 connectivity."; //$NON-NLS-1$
		driverProps[3] = loginTimeoutInfo;
		

		String fetchSize = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_FETCHSIZE) && info.getProperty(PROP_FETCHSIZE) != null) {
			fetchSize = info.getProperty(PROP_FETCHSIZE);
		}
		DriverPropertyInfo fetchSizeInfo = new DriverPropertyInfo(PROP_FETCHSIZE, fetchSize);
		fetchSizeInfo.description = "Gives the client a hint about the number of rows to get from the database when more rows are needed. The number specified for this property only affects data retrieved with the current connection. If the value specified is 0, all of the applicable rows are returned."; //$NON-NLS-1$
		driverProps[4] = fetchSizeInfo;

		String maxRows = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_MAXROWS) && info.getProperty(PROP_MAXROWS) != null) {
			maxRows = info.getProperty(PROP_MAXROWS);
		}
		DriverPropertyInfo maxRowsInfo = new DriverPropertyInfo(PROP_MAXROWS, maxRows);
		maxRowsInfo.description = "Specifies the maximum number of rows to return in a query result set. The default value is 0, which returns all of the applicable rows in the result set.";
		driverProps[5] = maxRowsInfo;

		String currentSchema = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_CURRENTSCHEMA) && info.getProperty(PROP_CURRENTSCHEMA) != null) {
			currentSchema = info.getProperty(PROP_CURRENTSCHEMA);
		}
		DriverPropertyInfo currentSchemaInfo = new DriverPropertyInfo(PROP_CURRENTSCHEMA, currentSchema);
		currentSchemaInfo.description = "Specifies the default schema name that is used to qualify unqualified database objects in dynamically prepared SQL statements."; //$NON-NLS-1$
		driverProps[6] = currentSchemaInfo;
		
		String dbViewLocation = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_DBVIEWLOCATION) && info.getProperty(PROP_DBVIEWLOCATION) != null) {
			dbViewLocation = info.getProperty(PROP_DBVIEWLOCATION);
		}
		DriverPropertyInfo dbViewLocationInfo = new DriverPropertyInfo(PROP_DBVIEWLOCATION, dbViewLocation);
		dbViewLocationInfo.description = "Specifies the fully qualified path to a databaseView metadata class. You can use this property to include a metadata class that is not located in your project path."; //$NON-NLS-1$
		driverProps[7] = dbViewLocationInfo;
		
		
		String sslConnection = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLCONNECTION) && info.getProperty(PROP_SSLCONNECTION) != null) {
			sslConnection = info.getProperty(PROP_SSLCONNECTION);
		}
		DriverPropertyInfo sslConnectionInfo = new DriverPropertyInfo(PROP_SSLCONNECTION, sslConnection);
		sslConnectionInfo.description = "Indicates if this connection uses Secure Sockets Layer (SSL) for data encryption. Set this property to \"true\" to enable SSL, or to \"false\" otherwise. Do not set this property when using type-2 connectivity."; //$NON-NLS-1$
		// choices lists the expected spellings for tools that offer a picker. connect compares
		// sslConnection with equalsIgnoreCase("true"), so any other text, including a missing
		// value, turns SSL off.
		sslConnectionInfo.choices = new String[] {"true", "false"};
		driverProps[8] = sslConnectionInfo;

		String sslTrustStoreLocation = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLTRUSTSTORELOCATION) && info.getProperty(PROP_SSLTRUSTSTORELOCATION) != null) {
			sslTrustStoreLocation = info.getProperty(PROP_SSLTRUSTSTORELOCATION);
		}
		DriverPropertyInfo sslTrustStoreLocationInfo = new DriverPropertyInfo(PROP_SSLTRUSTSTORELOCATION, sslTrustStoreLocation);
		sslTrustStoreLocationInfo.description = "Specifies the fully qualified path to a SSL TrustStore."; //$NON-NLS-1$
		driverProps[9] = sslTrustStoreLocationInfo;
		
		String sslTrustStorePassword = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLTRUSTSTOREPASSWORD) && info.getProperty(PROP_SSLTRUSTSTOREPASSWORD) != null) {
			sslTrustStorePassword = "********";
		}
		DriverPropertyInfo sslTrustStorePasswordInfo = new DriverPropertyInfo(PROP_SSLTRUSTSTOREPASSWORD, sslTrustStorePassword);
		sslTrustStorePasswordInfo.description = "Specifies the password for the SSL TrustStore."; //$NON-NLS-1$
		driverProps[10] = sslTrustStorePasswordInfo;
		
		String sslKeyStoreLocation = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLKEYSTORELOCATION) && info.getProperty(PROP_SSLKEYSTORELOCATION) != null) {
			sslKeyStoreLocation = info.getProperty(PROP_SSLKEYSTORELOCATION);
		}
		DriverPropertyInfo sslKeyStoreLocationInfo = new DriverPropertyInfo(PROP_SSLKEYSTORELOCATION, sslKeyStoreLocation);
		sslKeyStoreLocationInfo.description = "Specifies the fully qualified path to a SSL KeyStore."; //$NON-NLS-1$
		driverProps[11] = sslKeyStoreLocationInfo;
		
		String sslKeyStorePassword = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLKEYSTOREPASSWORD) && info.getProperty(PROP_SSLKEYSTOREPASSWORD) != null) {
			sslKeyStorePassword = "********";
		}
		DriverPropertyInfo sslKeyStorePasswordInfo = new DriverPropertyInfo(PROP_SSLKEYSTOREPASSWORD, sslKeyStorePassword);
		sslKeyStorePasswordInfo.description = "Specifies the password for the SSL KeyStore."; //$NON-NLS-1$
		driverProps[12] = sslKeyStorePasswordInfo;
		
		String sslKeyStoreType = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLKEYSTORETYPE) && info.getProperty(PROP_SSLKEYSTORETYPE) != null) {
			sslKeyStoreType = info.getProperty(PROP_SSLKEYSTORETYPE);
		}
		DriverPropertyInfo sslKeyStoreTypeInfo = new DriverPropertyInfo(PROP_SSLKEYSTORETYPE, sslKeyStoreType);
		sslKeyStoreTypeInfo.description = "Specifies the SSL KeyStore type."; //$NON-NLS-1$
		// Offered as suggestions only: connect passes any sslKeyStoreType text to setKeyStoreType
		// without comparing it to these choices; the protocol choices below are treated the same
		// way.
		sslKeyStoreTypeInfo.choices = new String[] {"JKS", "PKCS12"};
		driverProps[13] = sslKeyStoreTypeInfo;
		
		String sslSecureSocketProtocol = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSLSECURESOCKETPROTOCOL) && info.getProperty(PROP_SSLSECURESOCKETPROTOCOL) != null) {
			sslSecureSocketProtocol = info.getProperty(PROP_SSLSECURESOCKETPROTOCOL);
		}
		DriverPropertyInfo sslSecureSocketProtocolInfo = new DriverPropertyInfo(PROP_SSLSECURESOCKETPROTOCOL, sslSecureSocketProtocol);
		sslSecureSocketProtocolInfo.description = "Specifies the SSL secure socket protocol being used."; //$NON-NLS-1$
		sslSecureSocketProtocolInfo.choices = new String[] {"SSL", "SSLv3", "TLSv1.1", "TLSv1.2"};
		driverProps[14] = sslSecureSocketProtocolInfo;
		
		String traceFile = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_TRACEFILE) && info.getProperty(PROP_TRACEFILE) != null) {
			traceFile = info.getProperty(PROP_TRACEFILE);
		}
		DriverPropertyInfo traceFileInfo = new DriverPropertyInfo(PROP_TRACEFILE, traceFile);
		traceFileInfo.description = "Specifies the name that the trace should be stored in trace."; //$NON-NLS-1$
		driverProps[15] = traceFileInfo;
		
		String traceDirectory = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_TRACEDIRECTORY) && info.getProperty(PROP_TRACEDIRECTORY) != null) {
			traceDirectory = info.getProperty(PROP_TRACEDIRECTORY);
		}
		DriverPropertyInfo traceDirectoryInfo = new DriverPropertyInfo(PROP_TRACEDIRECTORY, traceDirectory);
		traceDirectoryInfo.description = "Specifies the directory where the trace file is located."; //$NON-NLS-1$
		driverProps[16] = traceDirectoryInfo;
		
		String traceFileAppend = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_TRACEFILEAPPEND) && info.getProperty(PROP_TRACEFILEAPPEND) != null) {
			traceFileAppend = info.getProperty(PROP_TRACEFILEAPPEND);
		}
		DriverPropertyInfo traceFileAppendInfo = new DriverPropertyInfo(PROP_TRACEFILEAPPEND, traceFileAppend);
		traceFileAppendInfo.description = "Set this property to true to append the log data to the end of an existing trace file while false writes over the existing trace file."; //$NON-NLS-1$
		traceFileAppendInfo.choices = new String[] {"true", "false"};
		driverProps[17] = traceFileAppendInfo;

		String traceLevel = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_TRACELEVEL) && info.getProperty(PROP_TRACELEVEL) != null) {
			traceLevel = info.getProperty(PROP_TRACELEVEL);
		}
		DriverPropertyInfo traceLevelInfo = new DriverPropertyInfo(PROP_TRACELEVEL, traceLevel);
		traceLevelInfo.description = "Set this property to true to append the log data to the end of an existing trace file while false writes over the existing trace file."; //$NON-NLS-1$
		driverProps[18] = traceLevelInfo;
		
		String signedCompare = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SIGNEDCOMPARE) && info.getProperty(PROP_SIGNEDCOMPARE) != null) {
			signedCompare = info.getProperty(PROP_SIGNEDCOMPARE);
		}
		DriverPropertyInfo signedCompareInfo = new DriverPropertyInfo(PROP_SIGNEDCOMPARE, signedCompare);
		signedCompareInfo.description = "When this property is set to \"true\", special SSAs are generated to support ranged queries over signed data types. If the property is set to \"false\", standard binary comparisons are performed based on the binary representation of the data type value. Setting the value to \"false\" can increase performance but might result in incorrect results. "; //$NON-NLS-1$
		signedCompareInfo.choices = new String[] {"true", "false"};
		driverProps[19] = signedCompareInfo;
		
		String t2OutputBufferSize = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_T2OUTPUTBUFFERSIZE) && info.getProperty(PROP_T2OUTPUTBUFFERSIZE) != null) {
			t2OutputBufferSize = info.getProperty(PROP_T2OUTPUTBUFFERSIZE);
		}
		DriverPropertyInfo t2OutputBufferSizeInfo = new DriverPropertyInfo(PROP_T2OUTPUTBUFFERSIZE, t2OutputBufferSize);
		t2OutputBufferSizeInfo.description = "The size of the output buffer in bytes for the results from a SELECT operation for a type-2 connection. The minimum value for t2OutputBufferSize is 500000. If any value less than 500000 is set, this property value will be adjusted to 500000. There is no maximum bound. The default value is 1280000."; //$NON-NLS-1$
		driverProps[20] = t2OutputBufferSizeInfo;

		String dpsbOnCommit = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_DPSBONCOMMIT) && info.getProperty(PROP_DPSBONCOMMIT) != null) {
			dpsbOnCommit = info.getProperty(PROP_DPSBONCOMMIT);
		}
		DriverPropertyInfo dpsbOnCommitInfo = new DriverPropertyInfo(PROP_DPSBONCOMMIT, dpsbOnCommit);
		dpsbOnCommitInfo.description = "Set this property to true to deallocate the PSB when a commit occurs."; //$NON-NLS-1$
		dpsbOnCommitInfo.choices = new String[] {"true", "false"};
		driverProps[21] = dpsbOnCommitInfo;

		String llField = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_LLFIELD) && info.getProperty(PROP_LLFIELD) != null) {
			llField = info.getProperty(PROP_LLFIELD);
		}
		DriverPropertyInfo llFieldInfo = new DriverPropertyInfo(PROP_LLFIELD, llField);
		llFieldInfo.description = "Setting this property to true exposes the LL field data as a normal column in the result set. You can modify the LL field value to change the length of a variable length segment instance."; //$NON-NLS-1$
		llFieldInfo.choices = new String[] {"true", "false"};
		driverProps[22] = llFieldInfo;
		
		String xmlMetadataLocation = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_XMLMETADATALOCATION) && info.getProperty(PROP_XMLMETADATALOCATION) != null) {
			xmlMetadataLocation = info.getProperty(PROP_XMLMETADATALOCATION);
		}
		DriverPropertyInfo xmlMetadataLocationInfo = new DriverPropertyInfo(PROP_XMLMETADATALOCATION, xmlMetadataLocation);
		xmlMetadataLocationInfo.description = "The xmlMetadataLocation property specifies a directory containing subdirectory \"PSB\" containing PSB xml files named <psbName>.psb and subdirectory \"DBD\" containing DBD xml files named <dbdName>.dbd."; //$NON-NLS-1$
		driverProps[23] = xmlMetadataLocationInfo;
		
		String initStatusGroup = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_INIT_STATUS_GROUP) && info.getProperty(PROP_INIT_STATUS_GROUP) != null) {
			initStatusGroup = info.getProperty(PROP_INIT_STATUS_GROUP);
		}
		DriverPropertyInfo initStatusGroupInfo = new DriverPropertyInfo(PROP_INIT_STATUS_GROUP, initStatusGroup);
		initStatusGroupInfo.description = "When a connection is made and the PSB allocated, this property will indicate that the driver should automatically issue an INIT STATUS GROUPA or INIT STATUS GROUPB if a value of 'A' or 'B' is provided. The default will not issue an INIT STATUS GROUP call."; //$NON-NLS-1$
		driverProps[24] = initStatusGroupInfo;
		
		String expandArrayResultSet = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_EXPAND_ARRAYRESULTSET) && info.getProperty(PROP_EXPAND_ARRAYRESULTSET) != null) {
			expandArrayResultSet = info.getProperty(PROP_EXPAND_ARRAYRESULTSET);
		}
		DriverPropertyInfo expandArrayResultSetInfo = new DriverPropertyInfo(PROP_EXPAND_ARRAYRESULTSET, expandArrayResultSet);
		expandArrayResultSetInfo.description = "The option to expand or not expand the ResultSet of a column with data type ARRAY."; //$NON-NLS-1$
		driverProps[25] = expandArrayResultSetInfo;
		
		String ssaOptimization = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_SSA_OPTIMIZATION) && info.getProperty(PROP_SSA_OPTIMIZATION) != null) {
			ssaOptimization = info.getProperty(PROP_SSA_OPTIMIZATION);
		}
		DriverPropertyInfo ssaOptimizationInfo = new DriverPropertyInfo(PROP_SSA_OPTIMIZATION, ssaOptimization);
		ssaOptimizationInfo.description = "Setting this property to true will enable SSA optimization."; //$NON-NLS-1$
		driverProps[26] = ssaOptimizationInfo;

		String returnResultOnStatusCodeGE = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_RETURNRESULTONSTATUSCODEGE) && info.getProperty(PROP_RETURNRESULTONSTATUSCODEGE) != null) {
			returnResultOnStatusCodeGE = info.getProperty(PROP_RETURNRESULTONSTATUSCODEGE);
		}
		DriverPropertyInfo returnResultOnStatusCodeGEInfo = new DriverPropertyInfo(PROP_RETURNRESULTONSTATUSCODEGE, returnResultOnStatusCodeGE);
		returnResultOnStatusCodeGEInfo.description = "The option to return the partial data retrieved from a GE status code."; //$NON-NLS-1$
		driverProps[27] = returnResultOnStatusCodeGEInfo;

		String treatIncompleteFieldAsNull = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_TREATINCOMPLETEFIELDASNULL) && info.getProperty(PROP_TREATINCOMPLETEFIELDASNULL) != null) {
		    treatIncompleteFieldAsNull = info.getProperty(PROP_TREATINCOMPLETEFIELDASNULL);
		}
		DriverPropertyInfo treatIncompleteFieldAsNullInfo = new DriverPropertyInfo(PROP_TREATINCOMPLETEFIELDASNULL, treatIncompleteFieldAsNull);
		treatIncompleteFieldAsNullInfo.description = "The option to return the incomplete field data for character and binary types"; //$NON-NLS-1$
		driverProps[28] = treatIncompleteFieldAsNullInfo;

		String removeInvalidCaseFields = ""; //$NON-NLS-1$
		if (info.containsKey(PROP_REMOVENULLCASEFIELDS) && info.getProperty(PROP_REMOVENULLCASEFIELDS) != null) {
			removeInvalidCaseFields = info.getProperty(PROP_REMOVENULLCASEFIELDS);
		}
		DriverPropertyInfo removeInvalidCaseFieldsInfo = new DriverPropertyInfo(PROP_REMOVENULLCASEFIELDS, removeInvalidCaseFields);
		removeInvalidCaseFieldsInfo.description = "The option to remove the invalid map case fields in the result set."; //$NON-NLS-1$
		driverProps[29] = removeInvalidCaseFieldsInfo;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getPropertyInfo(String, Properties)", driverProps); //$NON-NLS-1$
		}
		return driverProps;
	}


	/**
	 * Checks if the driver is JDBC compliant.
	 */
	@Override
	public boolean jdbcCompliant() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "jdbcCompliant()"); //$NON-NLS-1$
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "jdbcCompliant()", Boolean.valueOf(false)); //$NON-NLS-1$
		}
		// Returns false on every call, which tells JDBC tools not to assume full JDBC API and
		// SQL-92 Entry Level support.
		return false;
	}

	/**
	 * Attempts to make a database connection to the given URL. The driver
	 * should return "null" if it realizes it is the wrong kind of driver to
	 * connect to the given URL.
	 */
	@Override
	public Connection connect(String url, Properties properties) 		throws SQLException {
		// Follows the Driver contract. A URL without the jdbc:ims: prefix returns null so
		// DriverManager can try other drivers; otherwise the call returns a new ConnectionImpl or
		// throws SQLException. The entry trace is built only when FINER is enabled, so the masking
		// below costs nothing otherwise.
		if (logger.isLoggable(Level.FINER)) {
			// The regex keeps the matched key and replaces everything up to the next ";". For
			// example, "jdbc:ims:DB:password=pw1;user=u1;" is traced as
			// "jdbc:ims:DB:password=********;user=u1;". Because of (?i) and the lack of a left
			// anchor, values such as sslTrustStorePassword= are masked too.
			Object[] parms = new Object[2];
			// Mask password values given in the URL before tracing it.
			parms[0] = "URL = " + (url == null ? null : url.replaceAll("(?i)(password=)[^;]*", "$1********"));
			parms[1] = this.traceProperties( properties);
			logger.entering(this.getClass().getName(), "connect(String, Properties)", parms);
		}

		Connection conn = null;

		// Checked before the URL is parsed, so after a failed registration every call fails, even
		// for URLs this driver would not accept.
		if (IMSDriver.exceptionOnDriverLoad != null) {
			throw IMSDriver.exceptionOnDriverLoad;
		}
		// A null argument becomes an empty table so URL properties can still be stored. A non-null
		// table is written to directly, so properties from the URL overwrite same-named entries in
		// the caller's object.
		if (properties == null) {
			properties = new Properties();
		}
		// Repeats acceptsURL's prefix test on a fresh tokenizer. The tokenizer is then kept and
		// handed to the parse helpers, positioned just after "jdbc:ims:" with ":" as its current
		// delimiter set.
		StringTokenizer urlTokenizer = new StringTokenizer(url, "/:=; \t\n\r\f", true);
		boolean imsProtocol = true;
		try {
			if (!urlTokenizer.nextToken(":").equals("jdbc")) //$NON-NLS-1$ //$NON-NLS-2$
				imsProtocol = false;
			if (!urlTokenizer.nextToken().equals(":")) //$NON-NLS-1$
				imsProtocol = false;
			if (!urlTokenizer.nextToken().equals("ims")) //$NON-NLS-1$
				imsProtocol = false;
			if (!urlTokenizer.nextToken().equals(":")) //$NON-NLS-1$
				imsProtocol = false;
		} catch (NoSuchElementException e) {
			imsProtocol = false;
		}

		// Everything from here to the final trace runs only for accepted URLs; for any other URL
		// conn stays null.
		if (imsProtocol) {
			// Determine the JDBC driver type.
			String[] splits = url.split("jdbc:ims:", 2);
			if (splits[1].startsWith("//"))
				IMSDriver.driverType = IMSDataSource.DRIVER_TYPE_4;
			else
				IMSDriver.driverType = IMSDataSource.DRIVER_TYPE_2;

			// For type-2 URLs server stays null and port stays 0, and both are still passed to the
			// data source below.
			String metadataURL = null;
			String server = null;
			int port = 0;

			// Type-2 URLs carry no host or port. Type-4 URLs must name a server and may give a
			// port.
			switch (IMSDriver.driverType) {
			case IMSDataSource.DRIVER_TYPE_2:  
				// Nothing to do on server and port.
				break;
			case IMSDataSource.DRIVER_TYPE_4:  
				// The helpers consume the shared tokenizer in sequence, so they must run in this
				// order: server, optional port, database name, then properties. Each one starts
				// exactly where the previous one stopped.
				server = IMSDriver.parseServerName(urlTokenizer, url);
				port = IMSDriver.parseOptionalPortNumber(urlTokenizer, url, server);
				if (port == 0) 
					port = DEFAULT_IMS_PROTOCOL_PORT;
				break;
			default:
				// IMSDriver.driverType is NOT one of the supported types.
				Object[] inserts = { IMSDriver.driverType };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_DRIVER_TYPE_VALUE", inserts));
			}
			// Reads the database name. For type-2 URLs this is the first read after the prefix,
			// e.g. "DB" from "jdbc:ims:DB:datastoreName=D1;".
			metadataURL = IMSDriver.parseMetadataURL(urlTokenizer, url);
			// Any text left after the database name must be ":name=value;" pairs. They are merged
			// into properties, which is why every property lookup below comes after this point.
			properties = IMSDriver.parseOptionalProperties(urlTokenizer, url, properties);
			properties = IMSDriver.parseOptionalProperties(urlTokenizer, url, properties);

			// Carries the connection-level settings. The merged Properties also goes in through
			// setProperties, and that call is the only place in this method where keys such as
			// dbViewLocation or xmlMetadataLocation are passed on.
			IMSDataSource ds = new IMSDataSource();
			ds.setDatastoreServer(server);
			ds.setDatabaseName(metadataURL);
			ds.setPortNumber(port);
			// These three may be null when neither the caller's table nor the URL supplied them;
			// no default is filled in here.
			ds.setDatastoreName(properties.getProperty(PROP_DATASTORENAME));
			ds.setUser(properties.getProperty(PROP_USER));
			ds.setPassword(properties.getProperty(PROP_PASSWORD));
			ds.setDriverType(IMSDriver.driverType);
			ds.setProperties(properties);

			String sslConnection = properties.getProperty(PROP_SSLCONNECTION);
			// Any value other than a case-insensitive "true" turns SSL off, including a missing
			// key. setSSLConnection is called in both branches, so the choice is always set
			// explicitly.
			if( sslConnection != null && sslConnection.equalsIgnoreCase("true")) {
				// Enable SSL.
				ds.setSSLConnection(true);
			} else {
				ds.setSSLConnection(false);
			}
			String sslTrustStoreLocation = properties.getProperty(PROP_SSLTRUSTSTORELOCATION);
			// Set trustStoreLocation for SSL.
			if (sslTrustStoreLocation != null) {
				ds.setSSLTrustStoreLocation(sslTrustStoreLocation);
			}
			String sslTrustStorePassword = properties.getProperty(PROP_SSLTRUSTSTOREPASSWORD);
			// Set trustStorePassword for SSL.
			if (sslTrustStorePassword != null) {
				ds.setSSLTrustStorePassword(sslTrustStorePassword);
			}
			// sslTrustMgrAlgorithm and sslKeyMgrAlgorithm are read by literal name. They have no
			// PROP_ constant and no getPropertyInfo entry, but are applied the same way when
			// present.
			String sslTrustMgrAlgorithm = properties.getProperty("sslTrustMgrAlgorithm");
			// Set trustManagerFactory algorithm
			if (sslTrustMgrAlgorithm != null) {
				ds.setSSLTrustMgrAlgorithm(sslTrustMgrAlgorithm);
			}
			String sslKeyStoreLocation = properties.getProperty(PROP_SSLKEYSTORELOCATION);
			// Set keyStoreLocation for SSL.
			if (sslKeyStoreLocation != null) {
				ds.setSSLKeyStoreLocation(sslKeyStoreLocation);
			}
			String sslKeyStorePassword = properties.getProperty(PROP_SSLKEYSTOREPASSWORD);
			// Set keyStorePassword for SSL.
			if (sslKeyStorePassword != null) {
				ds.setSSLKeyStorePassword(sslKeyStorePassword);
			}
			String sslKeyMgrAlgorithm = properties.getProperty("sslKeyMgrAlgorithm");
			// Set keyManagerFactory algorithm
			if (sslKeyMgrAlgorithm != null) {
				ds.setSSLKeyMgrAlgorithm(sslKeyMgrAlgorithm);
			}
			String keyStoreType = properties.getProperty(PROP_SSLKEYSTORETYPE);
			// Set keyStoreType for SSL.
			if (keyStoreType != null) {
				ds.setKeyStoreType(keyStoreType);
			}
			String secureSocketProtocol = properties.getProperty(PROP_SSLSECURESOCKETPROTOCOL);
			// Set secureSocketProtocol for SSL.
			if (secureSocketProtocol != null) {
				ds.setSecureSocketProtocol(secureSocketProtocol);
			}
			// loginTimeout must parse as a decimal int such as "30". Text like "30s" raises
			// INVALID_LOGIN_TIMEOUT, with the NumberFormatException as cause, before any
			// connection object is created.
			String loginTimeoutStr = properties.getProperty(PROP_LOGINTIMEOUT);
			if (loginTimeoutStr != null) {
				try {
					int loginTimeout = Integer.parseInt(loginTimeoutStr);
					ds.setLoginTimeout(loginTimeout);
				} catch (NumberFormatException e) {
					Object[] inserts = { loginTimeoutStr };
					SQLException sqle = new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_LOGIN_TIMEOUT", inserts));
					sqle.initCause(e);
					throw sqle;
				}
			}
            // Trace setup runs only when traceFile is given. Without it, traceDirectory,
            // traceFileAppend and traceLevel are not read.
            String traceFile = properties.getProperty(PROP_TRACEFILE);
            if (traceFile != null) {
                String fullTraceFile = null;
                boolean append = false;
                // The separator is appended only if missing. On a system whose file.separator is
                // "/", both "/tmp" and "/tmp/" with traceFile "trace.log" give "/tmp/trace.log".
                String traceDirectory = properties.getProperty(PROP_TRACEDIRECTORY);
                if (traceDirectory != null) {
                    String fileSeparator = System.getProperty("file.separator");
                    if (!traceDirectory.endsWith(fileSeparator)) {
                        traceDirectory = traceDirectory + fileSeparator;
                    }
                    fullTraceFile = traceDirectory + traceFile;
                } else {
                    fullTraceFile = traceFile;
                }
                // Only a case-insensitive "true" appends; any other value, or none, makes
                // FileHandler overwrite the file.
                String traceFileAppend = properties.getProperty(PROP_TRACEFILEAPPEND);
                if (traceFileAppend != null && traceFileAppend.equalsIgnoreCase("true")) {
                    append = true;
                }
                // Trace is turned on, determine which logger to set and assign
                // the appropriate FileHandler.
                String traceLevel = properties.getProperty(PROP_TRACELEVEL);
                short traceLvl = 0;
                try {
                    // traceLevel is required once traceFile is set. A missing value makes
                    // Short.parseShort(null) throw NumberFormatException, which becomes
                    // INVALID_TRACE_LEVEL just like non-numeric text or a number outside the short
                    // range.
                    traceLvl = Short.parseShort(traceLevel);
                } catch (NumberFormatException e) {
                    Object[] inserts = {traceLevel};
                    SQLException sqle = new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_TRACE_LEVEL", inserts));
                    sqle.initCause(e);
                    throw sqle;
                }
                // Zero switches tracing off and -1 enables the whole opendb logger tree. Any other
                // value is read as a bit mask; for example, 36 (0x20 + 0x04) enables the jdbc and
                // dli loggers.
                if (traceLvl != 0) {
                    try {
                        // The handler is opened before any logger is touched, so an unwritable
                        // path fails with IOException and no logger level has changed yet.
                        // FileHandler treats the name as a pattern and expands % sequences such as
                        // %t and %h. FINEST on the handler leaves filtering to the logger levels.
                        FileHandler fh = new FileHandler(fullTraceFile, append);
                        fh.setFormatter(new SimpleFormatter());
                        fh.setLevel(Level.FINEST);
                        // Print the IMS build number only once per log.
                        AtomicBoolean loggedBuildNumberAtomic = new AtomicBoolean(false);
                        // -1 configures the common parent logger. Every child logger without its
                        // own level inherits FINEST and passes records up to this handler. The
                        // build number is logged once through this class's logger, which is such a
                        // child.
                        if (traceLvl == -1) {
                            // traceLevel -1: Redirect output from all IMS
                            // loggers to the specified output location.
                            Logger allLoggers = Logger.getLogger("com.ibm.ims.db.opendb");
                            allLoggers.setLevel(Level.FINEST);
                            allLoggers.addHandler(fh);
                            Object[] inserts = { BuildNumber.BUILD_NUMBER };
                            logger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                        } else {
                            // Determine which of the IMS loggers to turn on and
                            // turn on that logger.
                            if ((traceLvl & 0x01) == 0x01) {
                                // traceLevel 1: Set the com.ibm.ims.db.opendb.drda
                                // and com.ibm.ims.db.opendb.tid loggers to Level.FINEST and
                                // add the appropriate FileHandler.
                                Logger drdaLogger = Logger.getLogger("com.ibm.ims.db.opendb.drda");
                                drdaLogger.setLevel(Level.FINEST);
                                drdaLogger.addHandler(fh);
                                Logger drdaTIDLogger = Logger.getLogger("com.ibm.ims.db.opendb.tid");
                                drdaTIDLogger.setLevel(Level.FINEST);
                                drdaTIDLogger.addHandler(fh);
                                // loggedBuildNumberAtomic is local to this call, so the build
                                // number is written once per connect call, through whichever
                                // selected logger comes first in this sequence. For 36 the dli
                                // block writes it and the jdbc block skips it.
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    drdaLogger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                            // The bits tested in this sequence are 0x01, 0x04, 0x08, 0x10, 0x20,
                            // 0x40 and 0x80. Other bits, such as 0x02, select no logger.
                            if ((traceLvl & 0x04) == 0x04) {
                                // traceLevel 4: Set the com.ibm.ims.db.opendb.dli
                                // logger to Level.FINEST and add the appropriate
                                // FileHandler.
                                Logger dliLogger = Logger.getLogger("com.ibm.ims.db.opendb.dli");
                                dliLogger.setLevel(Level.FINEST);
                                dliLogger.addHandler(fh);
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    dliLogger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                            if ((traceLvl & 0x08) == 0x08) {
                                // traceLevel 8: Set the com.ibm.ims.db.opendb.dli.t2
                                // logger to Level.FINEST and add the appropriate
                                // FileHandler.
                                Logger dliT2Logger = Logger.getLogger("com.ibm.ims.db.opendb.dli.t2");
                                dliT2Logger.setLevel(Level.FINEST);
                                dliT2Logger.addHandler(fh);
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    dliT2Logger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                            if ((traceLvl & 0x10) == 0x10) {
                                // traceLevel 16: Set the com.ibm.ims.db.opendb.dli.tm
                                // logger to Level.FINEST and add the appropriate
                                // FileHandler.
                                Logger dliTMLogger = Logger.getLogger("com.ibm.ims.db.opendb.dli.tm");
                                dliTMLogger.setLevel(Level.FINEST);
                                dliTMLogger.addHandler(fh);
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    dliTMLogger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                            if ((traceLvl & 0x20) == 0x20) {
                                // traceLevel 32: Set the com.ibm.ims.db.opendb.jdbc
                                // logger to Level.FINEST and add the appropriate
                                // FileHandler.
                                Logger jdbcLogger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
                                jdbcLogger.setLevel(Level.FINEST);
                                jdbcLogger.addHandler(fh);
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    jdbcLogger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                            if ((traceLvl & 0x40) == 0x40) {
                                // traceLevel 64: Set the com.ibm.ims.db.opendb.cci
                                // logger to Level.FINEST and add the appropriate
                                // FileHandler.
                                Logger cciLogger = Logger.getLogger("com.ibm.ims.db.opendb.cci");
                                cciLogger.setLevel(Level.FINEST);
                                cciLogger.addHandler(fh);
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    cciLogger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                            if ((traceLvl & 0x80) == 0x80) {
                                // traceLevel 128: Set the com.ibm.ims.db.opendb.spi
                                // logger to Level.FINEST and add the appropriate
                                // FileHandler.
                                Logger spiLogger = Logger.getLogger("com.ibm.ims.db.opendb.spi");
                                spiLogger.setLevel(Level.FINEST);
                                spiLogger.addHandler(fh);
                                if (loggedBuildNumberAtomic.compareAndSet(false, true)) {
                                    Object[] inserts = { BuildNumber.BUILD_NUMBER };
                                    spiLogger.info(JDBCErrorMessages.getIMSBundle().getString("LOG_BUILD_NUMBER", inserts));
                                }
                            }
                        }
                    } catch (IOException e) {
                        // The IOException's message becomes the SQLException text, and the
                        // original stays available as its cause.
                        SQLException sqlE = new SQLException(e.getMessage());
                        sqlE.initCause(e);
                        throw sqlE;
                    }
                } else {
                    // Trace is off, set the com.ibm.ims.db.opendb logger to Level.OFF.
                    Logger allLoggers = Logger.getLogger("com.ibm.ims.db.opendb");
                    // OFF on the parent silences every child logger that inherits its level, this
                    // class's logger included. Loggers that an earlier call gave their own level,
                    // such as FINEST from a bit mask, keep that level.
                    allLoggers.setLevel(Level.OFF);
                }
            }

            // The connection is built from the configured data source. The settings that follow
            // are applied to the ConnectionImpl itself rather than to the data source.
            conn = new ConnectionImpl(ds);
            // fetchSize must parse as an int, and "0" is passed through unchanged. Bad text raises
            // INVALID_FETCH_SIZE with the parse error as cause.
            String fetchSize = properties.getProperty(PROP_FETCHSIZE);
            if (fetchSize != null) {
                try {
                    int value = Integer.parseInt(fetchSize);
                    ((ConnectionImpl)conn).setFetchSize(value);
                } catch (NumberFormatException e) {
                    Object[] inserts = {fetchSize};
                    SQLException sqle = new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_FETCH_SIZE", inserts));
                    sqle.initCause(e);
                    throw sqle;
                }
            }
            // Set the signedCompare flag for the connection.
            String sCompare = properties.getProperty(PROP_SIGNEDCOMPARE);
            // Boolean.valueOf treats only a case-insensitive "true" as true, so "yes" sets
            // signedCompare to false. When the key is absent, the connection keeps its own
            // setting.
            if (sCompare != null) {
                ((ConnectionImpl)conn).setSignedCompare(Boolean.valueOf(sCompare));
            }

            // Only the int parse is done here; no range check is made on the buffer size in this
            // method.
            String t2outputbufsz =
                    properties.getProperty(PROP_T2OUTPUTBUFFERSIZE);
            if (t2outputbufsz != null) {
                try {
                    int value = Integer.parseInt(t2outputbufsz);
                    ((ConnectionImpl)conn).setT2OutputBufferSize(value);
                } catch (NumberFormatException e) {
                    Object[] inserts = {t2outputbufsz};
                    SQLException sqle = new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_T2OUTPUTBUFFERSIZE", inserts));
                    sqle.initCause(e);
                    throw sqle;
                }
            }

            // Set the dpsbOnCommit flag for the connection.
            String dpsbOnCommit = properties.getProperty(PROP_DPSBONCOMMIT);
            // dpsbOnCommit is enabled when the property is "true" in any case, or when the PSBImpl
            // runtime check reports true. In that case reconnect-on-disconnect is also requested.
            if ((dpsbOnCommit != null &&
                    dpsbOnCommit.equalsIgnoreCase("true")) ||
                    PSBImpl.checkForCognosRuntime()) {
                ((ConnectionImpl)conn).setDPSBOnCommit(true);
                // attemptReconnectOnDisconnect is a JVM-wide system property. Each connect call
                // that reaches this point overwrites it for the whole process, so the latest
                // connection decides its value.
                System.setProperty("attemptReconnectOnDisconnect", "true");
            } else if(PSBImpl.isManagedEnvironment){
				// In a managed environment, reconnect is requested without turning on dpsbOnCommit
				// for the connection.
				System.setProperty("attemptReconnectOnDisconnect", "true");
		} else {
				System.setProperty("attemptReconnectOnDisconnect", "false");
		}

            // llField is only switched on here. A missing or non-"true" value leaves the
            // connection's own setting untouched.
            String llField = properties.getProperty(PROP_LLFIELD);
            if (llField != null && llField.equalsIgnoreCase("true")) {
                // Set the llField flag for the connection.
                ((ConnectionImpl)conn).setLLField(true);
            }

            String initStatusGroup = properties.getProperty(PROP_INIT_STATUS_GROUP);
            // Surrounding spaces are removed, so " A " is stored as "A". The content itself is
            // passed on unchecked.
            if (initStatusGroup != null) {
                ((ConnectionImpl)conn).setInitStatusGroup(initStatusGroup.trim());
            }

            // Boolean.parseBoolean(null) is false, so unlike the options above, these five flags
            // are always set: true only for a case-insensitive "true", false when the key is
            // missing or holds anything else.
            String expandArrayResultSet = properties.getProperty(PROP_EXPAND_ARRAYRESULTSET);
            boolean expandArrayResultSetBoolean = Boolean.parseBoolean(expandArrayResultSet);
            ((ConnectionImpl)conn).setExpandArrayResultSet(expandArrayResultSetBoolean);

            String ssaOptimization = properties.getProperty(PROP_SSA_OPTIMIZATION);
            boolean ssaOptimizationBoolean = Boolean.parseBoolean(ssaOptimization);
            ((ConnectionImpl)conn).setSsaOptimization(ssaOptimizationBoolean);

            String removeInvalidCaseFields = properties.getProperty(PROP_REMOVENULLCASEFIELDS);
            boolean removeInvalidCaseFieldsBoolean = Boolean.parseBoolean(removeInvalidCaseFields);
            ((ConnectionImpl)conn).setRemoveInvalidCaseFields(removeInvalidCaseFieldsBoolean);

            String returnResultOnStatusCodeGE = properties.getProperty(PROP_RETURNRESULTONSTATUSCODEGE);
            boolean returnResultOnStatusCodeGEBoolean = Boolean.parseBoolean(returnResultOnStatusCodeGE);
            ((ConnectionImpl)conn).setReturnResultOnStatusCodeGE(returnResultOnStatusCodeGEBoolean);

            String treatIncompleteFieldAsNull = properties.getProperty(PROP_TREATINCOMPLETEFIELDASNULL);
            boolean treatIncompleteFieldAsNullBoolean = Boolean.parseBoolean(treatIncompleteFieldAsNull);
            ((ConnectionImpl)conn).setTreatIncompleteFieldAsNull(treatIncompleteFieldAsNullBoolean);

            String maxRows = properties.getProperty(PROP_MAXROWS);
            if (maxRows != null) {
                try {
                    int value = Integer.parseInt(maxRows);
                    // Zero is accepted and passed through. A negative number such as "-5" throws
                    // INVALID_MAX_ROWS without a cause, and that SQLException is not caught by the
                    // NumberFormatException handler below.
                    if (value < 0) {
                        Object[] inserts = {maxRows};
                        SQLException sqle = new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_MAX_ROWS", inserts));
                        throw sqle;
                    }
                    ((ConnectionImpl)conn).setMaxRows(value);
                } catch (NumberFormatException e) {
                    // Non-numeric text gets the same INVALID_MAX_ROWS message, but with the parse
                    // error attached as cause.
                    Object[] inserts = {maxRows};
                    SQLException sqle = new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_MAX_ROWS", inserts));
                    sqle.initCause(e);
                    throw sqle;
                }
            }
            // The schema name is passed exactly as given, with no trimming or case change.
            String currentSchema = properties.getProperty(PROP_CURRENTSCHEMA);
            if (currentSchema != null) {
                ((ConnectionImpl)conn).setCurrentSchema(currentSchema);
            }


		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "connect(String, Properties)");
		}
		// conn is null here only when the URL failed the prefix test; every failure after that
		// point throws instead.
		return conn;
	}

	/**
	 * Reads the rest of the URL as ":name=value;name=value;" and stores each pair in properties.
	 * For "...DB:datastoreName=D1;user=u1;" the reads are ":", "datastoreName=D1", ";", "user=u1",
	 * ";". With no tokens left, nothing is read and properties is returned unchanged.
	 */
	private static Properties parseOptionalProperties(StringTokenizer urlTokenizer, String url, Properties properties) throws SQLException {
		boolean propertiesInURL = false;
		// Attempt to parse optional properties, {":"<token>"="<token>";"}+
		if (urlTokenizer.hasMoreTokens()) {
			// Records that properties were present, so the trailing-semicolon rule below applies
			// only to URLs that have them.
			propertiesInURL = true;
			String wellFormedURL;
			if (driverType == IMSDataSource.DRIVER_TYPE_4)
				wellFormedURL = T4_WellFormedURL;
			else
				wellFormedURL = T2_WellFormedURL;

			// The first token after the database name must be a colon. Any other token raises
			// INVALID_URL_SYNTAX quoting the well-formed URL for the current driver type.
			if (!urlTokenizer.nextToken().equals(":")) {
				Object[] inserts = { "Properties", wellFormedURL };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
			}

			String propertyPair = null;
			String[] name_and_value = null;
			if (urlTokenizer.hasMoreTokens()) {
				// Switching the delimiter set to ";" (kept for the rest of the loop) lets a value
				// contain colons or slashes, e.g. "xmlMetadataLocation=/u/meta" stays one token.
				propertyPair = urlTokenizer.nextToken(";");
				// A pair without "=", or with nothing after it, such as "fetchSize" or
				// "fetchSize=", has no second element and is reported as INVALID_URL_SYNTAX.
				name_and_value = propertyPair.split("=");
				try {
					properties.setProperty(name_and_value[0], name_and_value[1]);
				} catch (ArrayIndexOutOfBoundsException e) {
					Object[] inserts = { "Properties", wellFormedURL };
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
				}
			}

			// The remaining tokens alternate between ";" and a name=value pair. The loop ends when
			// the tokenizer is exhausted, so a final ";" with nothing after it is accepted.
			while (urlTokenizer.hasMoreTokens()) {
				if (!urlTokenizer.nextToken().equals(";")) {
					Object[] inserts = { "Properties", wellFormedURL };
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
				}
				if (urlTokenizer.hasMoreTokens()) {
					propertyPair = urlTokenizer.nextToken();
					name_and_value = propertyPair.split("=");
					try {
						properties.setProperty(name_and_value[0], name_and_value[1]);
					} catch (ArrayIndexOutOfBoundsException e) {
						if (!urlTokenizer.nextToken().equals(":")) {
							Object[] inserts = { "Properties", wellFormedURL };
							throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
						}
					}
				}
			}

		}
		// The URL must end with ";" whenever any properties were given.
		// "jdbc:ims:DB:datastoreName=D1" is rejected even though its single pair has already been
		// stored in properties.
		if (propertiesInURL && !url.endsWith(";")) {
			String wellFormedURL;
			if (driverType == IMSDataSource.DRIVER_TYPE_4)
				wellFormedURL = T4_WellFormedURL;
			else
				wellFormedURL = T2_WellFormedURL;
			Object[] inserts = { "Properties", wellFormedURL };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
		}
		return properties;
	}

	private static String parseServerName(StringTokenizer urlTokenizer, String url) throws SQLException {
		// Attempt to parse the server name, "//"<token>
		try {
			// nextToken("/") narrows the delimiters to "/", so for a type-4 URL the next token is
			// the first slash itself. Anything else means the text after "jdbc:ims:" did not begin
			// with "/".
			if (!urlTokenizer.nextToken("/").equals("/")) {
				String wellFormedURL;
				if (driverType == IMSDataSource.DRIVER_TYPE_4)
					wellFormedURL = T4_WellFormedURL;
				else
					wellFormedURL = T2_WellFormedURL;
				Object[] inserts = { "datastoreServer", wellFormedURL };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
			}
			// Consumes the second slash; connect chose type-4 only because the text starts with
			// "//".
			urlTokenizer.nextToken();
			// A URL that stops right after "//" has no server name.
			if (!urlTokenizer.hasMoreTokens()) {
				String wellFormedURL;
				if (driverType == IMSDataSource.DRIVER_TYPE_4)
					wellFormedURL = T4_WellFormedURL;
				else
					wellFormedURL = T2_WellFormedURL;
				Object[] inserts = { "datastoreServer", wellFormedURL };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
			}
			// The host ends at the next ":" or "/", which leaves the port separator or the path
			// slash for parseOptionalPortNumber.
			String serverName = urlTokenizer.nextToken(":/");
			// check for IPv6 literal address which must be enclosed in brackets
			if (serverName.charAt(0) != '[')
				return serverName;  // no brackets so return simple server name
			// For "[fe80::1]" the first token was "[fe80", because ":" is a delimiter. Reading up
			// to "]" collects "::1", and joining the two pieces without the "[" gives "fe80::1".
			String restOfServerName = urlTokenizer.nextToken("]");
			String completeServerName = serverName.substring(1) + restOfServerName;
			urlTokenizer.nextToken(":/");  // strip closing bracket from url tokenizer
			return completeServerName;
		} catch (NoSuchElementException e) {
			String wellFormedURL;
			if (driverType == IMSDataSource.DRIVER_TYPE_4)
				wellFormedURL = T4_WellFormedURL;
			else
				wellFormedURL = T2_WellFormedURL;
			Object[] inserts = { "datastoreServer", wellFormedURL };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
		}
	}

	/**
	 * Returns the port given as ":<digits>/", or 0 when the host is followed directly by "/". For
	 * "h1:5555/DB" it reads ":", "5555", "/" and returns 5555. For "h1/DB" it reads only the "/"
	 * and returns 0, which connect turns into 8888. Either way the tokenizer ends just after the
	 * slash before the database name.
	 */
	private static int parseOptionalPortNumber(StringTokenizer urlTokenizer, String url, String server) throws SQLException {
		try {
			// Attempt to parse the optional port number, [":" <token>]
			String firstToken = urlTokenizer.nextToken(":/");
			// When the port is absent, the token just read is the "/" before the database name. It
			// stays consumed, which is the position parseMetadataURL expects.
			if (!firstToken.equals(":")) {
				return 0;
			}
			// Reads everything up to the next "/", so "h1:55a5/DB" yields "55a5" and fails below
			// with INVALID_PORT_NUMBER. An empty port, as in "h1:/DB", yields "/" itself and then
			// fails the slash check as a port syntax error.
			String port = urlTokenizer.nextToken("/");
			// The port must be followed by "/". "h1:5555" with no database part runs out of tokens
			// and is reported by the NoSuchElementException handler as a databaseName error.
			if (!urlTokenizer.nextToken("/").equals("/")) {
				String wellFormedURL;
				if (driverType == IMSDataSource.DRIVER_TYPE_4)
					wellFormedURL = T4_WellFormedURL;
				else
					wellFormedURL = T2_WellFormedURL;
				Object[] inserts = { "port", wellFormedURL };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
			}
			try {
				return (Integer.parseInt(port));
			} catch (NumberFormatException e) {
				Object[] inserts = new Object[2];
				if (port.equals("/") && server.equals("class")) {
					inserts[0] = "metadataURL";
					inserts[1] = T2_WellFormedURL;
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
				}
				// Otherwise the port text itself goes into the INVALID_PORT_NUMBER message. A
				// number too large for int, such as "99999999999", also ends up here.
				inserts[0] = port;
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_PORT_NUMBER", inserts));
			}
		} catch (NoSuchElementException e) {
			String wellFormedURL;
			if (driverType == IMSDataSource.DRIVER_TYPE_4)
				wellFormedURL = T4_WellFormedURL;
			else
				wellFormedURL = T2_WellFormedURL;
			Object[] inserts = { "databaseName", wellFormedURL };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
		}
	}

	/**
	 * Returns the databaseName part, which ends at the next ":" or at the end of the URL. Plain
	 * names are returned as read, e.g. "DB" from "DB:datastoreName=D1;". For "class", "xml" or
	 * "XML", the next ":" and one more piece are appended, so "class:com.x.MyView:user=u1;" gives
	 * "class:com.x.MyView".
	 */
	private static String parseMetadataURL(StringTokenizer urlTokenizer, String url) throws SQLException {
		// Attempt to parse the databaseName (or its components)
		try {
			StringBuffer metadataURL = new StringBuffer();
			metadataURL.append(urlTokenizer.nextToken(":"));
			// These are exact, case-sensitive matches, so "Xml" or "CLASS" is treated as a plain
			// name and returned alone.
			if (metadataURL.toString().equals("class") || metadataURL.toString().equals("xml") || metadataURL.toString().equals("XML")) {
				String colon = urlTokenizer.nextToken();
				// With ":" as the only delimiter, the token after "class" is either ":" or
				// missing. A missing one, as in "jdbc:ims:class", fails through the
				// NoSuchElementException handler with a databaseName syntax error.
				if (!colon.equals(":") && !urlTokenizer.hasMoreTokens()) {
					String wellFormedURL;
					if (driverType == IMSDataSource.DRIVER_TYPE_4)
						wellFormedURL = T4_WellFormedURL;
					else
						wellFormedURL = T2_WellFormedURL;
					Object[] inserts = { "databaseName", wellFormedURL };
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
				}
				// The piece after the colon is required. "jdbc:ims:class:" has nothing after the
				// colon and also ends in the handler below.
				metadataURL.append(colon);
				metadataURL.append(urlTokenizer.nextToken());
			}
			return metadataURL.toString();

		} catch (NoSuchElementException e) {
			String wellFormedURL;
			if (driverType == IMSDataSource.DRIVER_TYPE_4)
				wellFormedURL = T4_WellFormedURL;
			else
				wellFormedURL = T2_WellFormedURL;
			Object[] inserts = { "databaseName", wellFormedURL };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_URL_SYNTAX", inserts));
		}
	}


	/**
	 * Returns the parent that the LogManager assigned to this class's logger: the nearest existing
	 * ancestor logger, or the root logger. If that parent is null, the driver's own logger is
	 * returned instead. The method never actually throws SQLFeatureNotSupportedException despite
	 * its declaration.
	 */
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		Logger parentLogger = logger.getParent();
		if (parentLogger == null)
			parentLogger = logger;
		return parentLogger;
	}

}
