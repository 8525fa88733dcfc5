/*
 * Holds connection settings as plain fields: each setter stores its value unchanged and each
 * getter hands it back, with no checks of range, format or consistency between settings. Boolean
 * and int settings start at false and zero, and string settings start at null. Several getters
 * declare Boolean or Integer but box a primitive field, so they never return null, and callers
 * cannot use them to tell an unset option from false or zero. clone makes a field-by-field copy
 * that can then be changed without touching the original.
 */
package com.ibm.ims.dli;

/**
 * The settings of one connection (data source or URL properties) handed to the PSB layer.
 */
public class IMSConnectionSpecImpl implements Cloneable {

	private String currentSchema;
	private String databaseName;
	private String datastoreName;
	private int driverType;
	private boolean expandArrayResultSet;
	private int fetchSize;
	private boolean flattenTables;
	private String initStatusGroup;
	/**
	 * The key store type and the SSL settings that follow are only stored; nothing here opens a
	 * socket or loads a store.
	 */
	private String keyStoreType;
	private boolean lLField;
	private int maxRows;
	/**
	 * The password is a plain String field and clone carries it over to the copy.
	 */
	private String password;
	private boolean preloadUserTypeConverters;
	private boolean removeInvalidCaseFields;
	private boolean returnResultOnStatusCodeGE;
	private boolean sSLConnection;
	private String secureSocketProtocol;
	private boolean signedCompare;
	private boolean ssaOptimization;
	private String sslKeyMgrAlgorithm;
	private String sslKeyStoreLocation;
	private String sslKeyStorePassword;
	private String sslTrustMgrAlgorithm;
	private String sslTrustStoreLocation;
	private String sslTrustStorePassword;
	/**
	 * A buffer size kept as given; zero when never set.
	 */
	private int t2OutputBufferSize;
	private boolean treatIncompleteFieldAsNull;
	private boolean treatInvalidDecimalAsNull;
	private String user;
	private boolean systemNoHoldCapable;
	private boolean allMetadata;
	private String applicationName;
	private boolean commandCodeAGForceDisable;
	private boolean complexTypeSupport;
	private String databaseViewFileLocation;
	private String datastoreServer;
	private boolean flowApplicationName;
	private boolean gBOForceDisable;
	private boolean javaXercesOverride;
	private int loginTimeout;
	private boolean nativeSQLForceDisable;
	private boolean nativeSQLForceEnable;
	private int portNumber;
	private String transientPSBName;
	private String xmlMetadataLocation;

	public String getCurrentSchema() {
		return currentSchema;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getDatastoreName() {
		return datastoreName;
	}

	public int getDriverType() {
		return driverType;
	}

	/**
	 * Autoboxes the primitive field, so the result is false, never null, when the option was never
	 * set.
	 */
	public Boolean getExpandArrayResultSet() {
		return expandArrayResultSet;
	}

	/**
	 * Autoboxes the int; 0 when setFetchSize was never called.
	 */
	public Integer getFetchSize() {
		return fetchSize;
	}

	public Boolean getFlattenTables() {
		return flattenTables;
	}

	public String getInitStatusGroup() {
		return initStatusGroup;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public Boolean getLLField() {
		return lLField;
	}

	/**
	 * Zero when setMaxRows was never called; a negative value comes back as stored.
	 */
	public Integer getMaxRows() {
		return maxRows;
	}

	public String getPassword() {
		return password;
	}

	public Boolean getPreloadUserTypeConverters() {
		return preloadUserTypeConverters;
	}

	public Boolean getRemoveInvalidCaseFields() {
		return removeInvalidCaseFields;
	}

	public Boolean getReturnResultOnStatusCodeGE() {
		return returnResultOnStatusCodeGE;
	}

	/**
	 * Autoboxed like the other Boolean getters, so false covers both unset and turned off.
	 */
	public Boolean getSSLConnection() {
		return sSLConnection;
	}

	public String getSecureSocketProtocol() {
		return secureSocketProtocol;
	}

	public Boolean getSignedCompare() {
		return signedCompare;
	}

	public Boolean getSsaOptimization() {
		return ssaOptimization;
	}

	public String getSslKeyMgrAlgorithm() {
		return sslKeyMgrAlgorithm;
	}

	public String getSslKeyStoreLocation() {
		return sslKeyStoreLocation;
	}

	public String getSslKeyStorePassword() {
		return sslKeyStorePassword;
	}

	public String getSslTrustMgrAlgorithm() {
		return sslTrustMgrAlgorithm;
	}

	public String getSslTrustStoreLocation() {
		return sslTrustStoreLocation;
	}

	public String getSslTrustStorePassword() {
		return sslTrustStorePassword;
	}

	/**
	 * Integer view of the int field; 0 by default.
	 */
	public Integer getT2OutputBufferSize() {
		return t2OutputBufferSize;
	}

	public Boolean getTreatIncompleteFieldAsNull() {
		return treatIncompleteFieldAsNull;
	}

	public Boolean getTreatInvalidDecimalAsNull() {
		return treatInvalidDecimalAsNull;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Returns the primitive flag, false by default.
	 */
	public boolean isSystemNoHoldCapable() {
		return systemNoHoldCapable;
	}

	/**
	 * Setters from here on store each value as passed and overwrite any earlier value; none of
	 * them validates the value or derives other fields from it.
	 */
	public void setAllMetadata(boolean allMetadata) {
		this.allMetadata = allMetadata;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setCommandCodeAGForceDisable(boolean commandCodeAGForceDisable) {
		this.commandCodeAGForceDisable = commandCodeAGForceDisable;
	}

	public void setComplexTypeSupport(boolean complexTypeSupport) {
		this.complexTypeSupport = complexTypeSupport;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setDatabaseViewFileLocation(String databaseViewFileLocation) {
		this.databaseViewFileLocation = databaseViewFileLocation;
	}

	public void setDatastoreName(String datastoreName) {
		this.datastoreName = datastoreName;
	}

	public void setDatastoreServer(String datastoreServer) {
		this.datastoreServer = datastoreServer;
	}

	/**
	 * The driver type is an int stored without checking it against any set of allowed values.
	 */
	public void setDriverType(int driverType) {
		this.driverType = driverType;
	}

	public void setExpandArrayResultSet(boolean expandArrayResultSet) {
		this.expandArrayResultSet = expandArrayResultSet;
	}

	/**
	 * No range check: 0 or a negative value is stored and later returned by getFetchSize as is.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public void setFlattenTables(boolean flattenTables) {
		this.flattenTables = flattenTables;
	}

	public void setFlowApplicationName(boolean flowApplicationName) {
		this.flowApplicationName = flowApplicationName;
	}

	public void setGBOForceDisable(boolean gBOForceDisable) {
		this.gBOForceDisable = gBOForceDisable;
	}

	public void setInitStatusGroup(String initStatusGroup) {
		this.initStatusGroup = initStatusGroup;
	}

	public void setJavaXercesOverride(boolean javaXercesOverride) {
		this.javaXercesOverride = javaXercesOverride;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public void setLLField(boolean lLField) {
		this.lLField = lLField;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	/**
	 * As with fetch size, any int is accepted and getMaxRows boxes it back unchanged.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * Force-disable and force-enable are separate flags, and nothing here stops both from being
	 * true at once.
	 */
	public void setNativeSQLForceDisable(boolean nativeSQLForceDisable) {
		this.nativeSQLForceDisable = nativeSQLForceDisable;
	}

	public void setNativeSQLForceEnable(boolean nativeSQLForceEnable) {
		this.nativeSQLForceEnable = nativeSQLForceEnable;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Any int is kept, including values outside the 0 to 65535 port range.
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public void setPreloadUserTypeConverters(boolean preloadUserTypeConverters) {
		this.preloadUserTypeConverters = preloadUserTypeConverters;
	}

	public void setRemoveInvalidCaseFields(boolean removeInvalidCaseFields) {
		this.removeInvalidCaseFields = removeInvalidCaseFields;
	}

	public void setReturnResultOnStatusCodeGE(boolean returnResultOnStatusCodeGE) {
		this.returnResultOnStatusCodeGE = returnResultOnStatusCodeGE;
	}

	/**
	 * Turning the SSL flag on does not check that key or trust store settings are present.
	 */
	public void setSSLConnection(boolean sSLConnection) {
		this.sSLConnection = sSLConnection;
	}

	/**
	 * These SSL setters use an SSL prefix while the matching getters use Ssl, e.g.
	 * setSSLKeyMgrAlgorithm pairs with getSslKeyMgrAlgorithm.
	 */
	public void setSSLKeyMgrAlgorithm(String sslKeyMgrAlgorithm) {
		this.sslKeyMgrAlgorithm = sslKeyMgrAlgorithm;
	}

	public void setSSLKeyStoreLocation(String sslKeyStoreLocation) {
		this.sslKeyStoreLocation = sslKeyStoreLocation;
	}

	public void setSSLKeyStorePassword(String sslKeyStorePassword) {
		this.sslKeyStorePassword = sslKeyStorePassword;
	}

	public void setSSLTrustMgrAlgorithm(String sslTrustMgrAlgorithm) {
		this.sslTrustMgrAlgorithm = sslTrustMgrAlgorithm;
	}

	public void setSSLTrustStoreLocation(String sslTrustStoreLocation) {
		this.sslTrustStoreLocation = sslTrustStoreLocation;
	}

	public void setSSLTrustStorePassword(String sslTrustStorePassword) {
		this.sslTrustStorePassword = sslTrustStorePassword;
	}

	public void setSecureSocketProtocol(String secureSocketProtocol) {
		this.secureSocketProtocol = secureSocketProtocol;
	}

	public void setSignedCompare(boolean signedCompare) {
		this.signedCompare = signedCompare;
	}

	public void setSsaOptimization(boolean ssaOptimization) {
		this.ssaOptimization = ssaOptimization;
	}

	public void setT2OutputBufferSize(int t2OutputBufferSize) {
		this.t2OutputBufferSize = t2OutputBufferSize;
	}

	public void setTransientPSBName(String transientPSBName) {
		this.transientPSBName = transientPSBName;
	}

	public void setTreatIncompleteFieldAsNull(boolean treatIncompleteFieldAsNull) {
		this.treatIncompleteFieldAsNull = treatIncompleteFieldAsNull;
	}

	public void setTreatInvalidDecimalAsNull(boolean treatInvalidDecimalAsNull) {
		this.treatInvalidDecimalAsNull = treatInvalidDecimalAsNull;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setXmlMetadataLocation(String xmlMetadataLocation) {
		this.xmlMetadataLocation = xmlMetadataLocation;
	}

	public String getDatastoreServer() {
		return datastoreServer;
	}

	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * Unlike the Boolean getters above, these two return the primitive directly.
	 */
	public boolean getNativeSQLForceEnable() {
		return nativeSQLForceEnable;
	}

	public boolean getNativeSQLForceDisable() {
		return nativeSQLForceDisable;
	}

	/**
	 * Object.clone copies every field; all fields are primitives or Strings, which cannot change,
	 * so the copy and the original share no mutable state.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable; it becomes an error
			// rather than a checked exception, so callers need no try block.
			throw new InternalError(e.toString());
		}
	}
}
