/*
 * Carries the settings of one connection request as a JCA ConnectionRequestInfo. Under that
 * contract, equals and hashCode decide whether two requests match. Here only user, password,
 * metadataURL and datastoreName take part; every other setting is carried along without affecting
 * equality. Most optional settings pair a value with a was...Set flag that its setter turns on, so
 * a reader can tell an explicit value, even one equal to the default, from an untouched default.
 * No setter validates its input, and a later call simply overwrites an earlier one.
 */
package com.ibm.ims.db.spi;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.spi.ConnectionRequestInfo;

public class ConnectionRequestInfoImpl implements ConnectionRequestInfo {

	/**
	 * Shared by all instances; equals and hashCode trace entry and exit only when FINER is
	 * enabled.
	 */
	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.spi");

	/**
	 * user, password, metadataURL and datastoreName feed equals and hashCode; changing any of them
	 * after the instance is placed in a hash-based collection leaves it filed under the old hash.
	 */
	private String user;
	private String password;
	/**
	 * Written by both setMetadataURL and setDatabaseName and read by both getters, so the two
	 * names share one value and the last setter called wins.
	 */
	private String metadataURL;
	private String datastoreName;

	/**
	 * Each was...Set flag starts false and becomes true on the first call to its setter, whatever
	 * value is passed; nothing resets it.
	 */
	private boolean wasFetchSizeSet = false;
	private int fetchSize = 0;

	private boolean wasMaxRowsSet = false;
	private int maxRows = 0;

	private String currentSchema = null;

	private boolean wasLLFieldSet = false;
	private boolean llField = false;

	private boolean wasTreatInvalidDecimalAsNullSet = false;
	private boolean treatInvalidDecimalAsNull = false;

	private boolean wasFlattenTablesSet = false;
	private boolean flattenTables = false;

	private boolean wasSignedCompareSet = false;
	/**
	 * Defaults to true, so getSignedCompare returns true when setSignedCompare was never called;
	 * wasSignedCompareSet tells the two cases apart.
	 */
	private boolean signedCompare = true;

	private String initStatusGroup = null;
	
	/**
	 * sslConnection, currentSchema and initStatusGroup have no companion flag, so readers see only
	 * the value: false or null if never set.
	 */
	private boolean sslConnection = false;
	private boolean wasSslTrustStoreLocationSet = false;
	private String sslTrustStoreLocation = null;
	private boolean wasSslTrustStorePasswordSet = false;
	private String sslTrustStorePassword = null;
	private boolean wasSslTrustMgrAlgorithmSet = false;
	private String sslTrustMgrAlgorithm = null;
	private boolean wasSslKeyStoreLocationSet = false;
	private String sslKeyStoreLocation = null;
	private boolean wasSslKeyStorePasswordSet = false;
	private String sslKeyStorePassword = null;
	private boolean wasSslKeyMgrAlgorithmSet = false;
	private String sslKeyMgrAlgorithm = null;
	private boolean wasKeyStoreTypeSet = false;
	private String keyStoreType = null;
	private boolean wasSecureSocketProtocolSet = false;
	private String secureSocketProtocol = null;
	
	private boolean expandArrayResultSet = false;
	private boolean wasExpandArrayResultSetSet = false;
	
	private boolean ssaOptimization = false;
	private boolean wasSsaOptimizationSet = false;
	
	private boolean removeInvalidCaseFields = false;
	private boolean wasRemoveInvalidCaseFields = false;

	private boolean wasReturnResultOnStatusCodeGESet = false;
	private boolean returnResultOnStatusCodeGE = false;

	private boolean wasTreatIncompleteFieldAsNull = false;
	/**
	 * Also defaults to true, so an explicit false is the only call that changes the stored value.
	 */
	private boolean treatIncompleteFieldAsNull = true;
	 
	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return this.user;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; null, "yes" or "1" give
	 * false, yet the flag is still raised, so callers see an explicit false.
	 */
	public void setExpandArrayResultSet(String expandArrayResultSet) {
		wasExpandArrayResultSetSet = true;
		this.expandArrayResultSet = Boolean.parseBoolean(expandArrayResultSet);
	}

	public boolean getExpandArrayResultSet() {
		return this.expandArrayResultSet;
	}

	public boolean wasExpandArrayResultSetSet() {
		return this.wasExpandArrayResultSetSet;
	}
	
	/**
	 * Parses like setExpandArrayResultSet: anything but "true", ignoring case, stores false and
	 * still marks the option as set.
	 */
	public void setSsaOptimization(String ssaOptimization) {
		wasSsaOptimizationSet = true;
		this.ssaOptimization = Boolean.parseBoolean(ssaOptimization);
	}

	public boolean getSsaOptimization() {
		return this.ssaOptimization;
	}

	public boolean wasSsaOptimizationSet() {
		return this.wasSsaOptimizationSet;
	}

	/**
	 * Same parsing rule; note the flag here is named wasRemoveInvalidCaseFields, without the Set
	 * suffix.
	 */
	public void setRemoveInvalidCaseFields(String removeInvalidCaseFields) {
		wasRemoveInvalidCaseFields = true;
		this.removeInvalidCaseFields = Boolean.parseBoolean(removeInvalidCaseFields);
	}

	public boolean getRemoveInvalidCaseFields() {
		return this.removeInvalidCaseFields;
	}

	public boolean wasRemoveInvalidCaseFields() {
		return this.wasRemoveInvalidCaseFields;
	}

	public boolean wasReturnResultOnStatusCodeGESet() {
		return this.wasReturnResultOnStatusCodeGESet;
	}

	public boolean getReturnResultOnStatusCodeGE() {
		return this.returnResultOnStatusCodeGE;
	}

	public boolean wasTreatIncompleteFieldAsNull() {
		return this.wasTreatIncompleteFieldAsNull;
	}

	public boolean getTreatIncompleteFieldAsNull() {
		return this.treatIncompleteFieldAsNull;
	}

	@Override
	public boolean equals(Object other) {

		// super.hashCode() is Object's identity hash, used to tag the instance in the trace
		// without calling the overridden hashCode and nesting its trace inside this one.
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "equals(Object)");
			logger.finer("Hash code: " + Integer.toHexString(super.hashCode()));
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		// Starts from the type test, so null or a foreign object yields false, and the checks
		// below can only turn true into false.
		boolean result = other instanceof ConnectionRequestInfoImpl;
		if ((other != null) && (other instanceof ConnectionRequestInfoImpl)) {

			ConnectionRequestInfoImpl aCRI = (ConnectionRequestInfoImpl) other;

			// Each of the four blocks is a null-aware comparison: two non-null values must be
			// equal, one null against a non-null fails, and two nulls match. For example, null
			// passwords on both sides with user "a" on both sides still compare equal.
			if (aCRI.getPassword() != null && this.password != null) {
				if (!aCRI.getPassword().equals(this.password))
					result = false;
			} else if (aCRI.getPassword() != null || this.password != null) {
				result = false;
			}

			String criUser = aCRI.getUser();
			if (criUser != null && this.user != null) {
				if (!criUser.equals(this.user))
					result = false;
			} else if (criUser != null || this.user != null) {
				result = false;
			}

			// getDatabaseName returns the other object's metadataURL, so this compares metadataURL
			// with metadataURL.
			String criMDURL = aCRI.getDatabaseName();
			if (criMDURL != null && this.metadataURL != null) {
				if (!criMDURL.equals(this.metadataURL))
					result = false;
			} else if (criMDURL != null || this.metadataURL != null) {
				result = false;
			}

			String criDSName = aCRI.getDatastoreName();
			if (criDSName != null && this.datastoreName != null) {
				if (!criDSName.equals(this.datastoreName))
					result = false;
			} else if (criDSName != null || this.datastoreName != null) {
				result = false;
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "equals(Object)", result);
		}

		return result;
	}

	@Override
	public int hashCode() {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "hashCode()");
			logger.finer("Hash code: " + Integer.toHexString(super.hashCode()));
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		// Concatenates the same four fields equals uses; concatenation turns null into "null", so
		// user "a", null password, metadataURL "m" and datastoreName "d" hash the string
		// "anullmd". Equal objects always build the same string. Different splits, such as user
		// "ab" with password "c" versus "a" with "bc", collide but stay unequal.
		int answer = (user + password  + this.metadataURL + this.datastoreName).hashCode();
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "hashCode()", answer);
		}

		return answer;
	}

	public String getDatastoreName() {
		return datastoreName;
	}

	/**
	 * The value becomes datastoreName, which takes part in equals and hashCode.
	 */
	public void setDatastoreName(String imsAlias) {
		this.datastoreName = imsAlias;
	}
	
	public String getMetadataURL() {
		return metadataURL;
	}

	public void setMetadataURL(String metadataURL) {
		this.metadataURL = metadataURL;
	}


	public String getDatabaseName() {
		return metadataURL;
	}

	/**
	 * Writes the same field as setMetadataURL, so either call changes equality and the hash of
	 * this request.
	 */
	public void setDatabaseName(String databaseName) {
		this.metadataURL = databaseName;
	}

	public boolean wasFetchSizeSet() {
		return wasFetchSizeSet;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * No range check: zero or a negative value is stored as given and still marks the fetch size
	 * as set.
	 */
	public void setFetchSize(int fetchSize) {
		this.wasFetchSizeSet = true;
		this.fetchSize = fetchSize;
	}

	public boolean wasMaxRowsSet() {
		return wasMaxRowsSet;
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Stored unchecked like the fetch size; a call with 0 is distinguishable from no call only
	 * through wasMaxRowsSet.
	 */
	public void setMaxRows(int maxRows) {
		this.wasMaxRowsSet = true;
		this.maxRows = maxRows;
	}

	public boolean getTreatInvalidDecimalAsNull() {
		return this.treatInvalidDecimalAsNull;
	}

	public void setTreatInvalidDecimalAsNull(boolean treatInvalidDecimalAsNull) {
		this.wasTreatInvalidDecimalAsNullSet = true;
		this.treatInvalidDecimalAsNull = treatInvalidDecimalAsNull;
	}

	public boolean getFlattenTables() {
		return this.flattenTables;
	}

	public void setFlattenTables(boolean flattenTables) {
		this.wasFlattenTablesSet = true;
		this.flattenTables = flattenTables;
	}

	public boolean getSignedCompare() {
		return this.signedCompare;
	}

	public void setSignedCompare(boolean signedCompare) {
		this.wasSignedCompareSet = true;
		this.signedCompare = signedCompare;
	}

	public String getCurrentSchema() {
		return this.currentSchema;
	}

	public void setCurrentSchema(String currentSchema) {
		this.currentSchema = currentSchema;
	}

	public boolean getSslConnection() {
		return this.sslConnection;
	}

	/**
	 * Unlike the SSL store and algorithm setters below, this records no flag.
	 */
	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getSslTrustStoreLocation() {
		return this.sslTrustStoreLocation;
	}

	/**
	 * Null is stored like any other value and still marks the location as set, so
	 * wasSslTrustStoreLocationSet returns true after setting null.
	 */
	public void setSslTrustStoreLocation(String sslTrustStoreLocation) {
		this.sslTrustStoreLocation = sslTrustStoreLocation;
                this.wasSslTrustStoreLocationSet = true;
	}

	public String getSslTrustStorePassword() {
		return this.sslTrustStorePassword;
	}

	public void setSslTrustStorePassword(String sslTrustStorePassword) {
		this.sslTrustStorePassword = sslTrustStorePassword;
                this.wasSslTrustStorePasswordSet = true;
	}

	public String getSslTrustMgrAlgorithm() {
		return this.sslTrustMgrAlgorithm;
	}

	public void setSslTrustMgrAlgorithm(String sslTrustMgrAlgorithm) {
		this.sslTrustMgrAlgorithm = sslTrustMgrAlgorithm;
                this.wasSslTrustMgrAlgorithmSet = true;
	}

	public String getSslKeyStoreLocation() {
		return this.sslKeyStoreLocation;
	}

	public void setSslKeyStoreLocation(String sslKeyStoreLocation) {
		this.sslKeyStoreLocation = sslKeyStoreLocation;
                this.wasSslKeyStoreLocationSet = true;
	}

	public String getSslKeyStorePassword() {
		return this.sslKeyStorePassword;
	}

	public void setSslKeyStorePassword(String sslKeyStorePassword) {
		this.sslKeyStorePassword = sslKeyStorePassword;
                this.wasSslKeyStorePasswordSet = true;
	}

	public String getSslKeyMgrAlgorithm() {
		return this.sslKeyMgrAlgorithm;
	}

	public void setSslKeyMgrAlgorithm(String sslKeyMgrAlgorithm) {
		this.sslKeyMgrAlgorithm = sslKeyMgrAlgorithm;
                this.wasSslKeyMgrAlgorithmSet = true;
	}

	public String getKeyStoreType() {
		return this.keyStoreType;
	}

	/**
	 * Follows the SSL setter pattern: value first, then flag, with no check of the type string.
	 */
	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
		this.wasKeyStoreTypeSet = true;
	}

	public String getSecureSocketProtocol() {
		return this.secureSocketProtocol;
	}

	public void setSecureSocketProtocol(String secureSocketProtocol) {
		this.secureSocketProtocol = secureSocketProtocol;
		this.wasSecureSocketProtocolSet = true;
	}

        public boolean wasSslTrustStoreLocationSet() {
                return this.wasSslTrustStoreLocationSet;
        }

        public boolean wasSslTrustStorePasswordSet() {
                return this.wasSslTrustStorePasswordSet;
        }

        public boolean wasSslTrustMgrAlgorithmSet() {
                return this.wasSslTrustMgrAlgorithmSet;
        }

        public boolean wasSslKeyStoreLocationSet() {
                return this.wasSslKeyStoreLocationSet;
        }

        public boolean wasSslKeyStorePasswordSet() {
                return this.wasSslKeyStorePasswordSet;
        }

        public boolean wasSslKeyMgrAlgorithmSet() {
                return this.wasSslKeyMgrAlgorithmSet;
        }

        public boolean wasKeyStoreTypeSet() {
                return this.wasKeyStoreTypeSet;
        }

        public boolean wasSecureSocketProtocolSet() {
                return this.wasSecureSocketProtocolSet;
        }

        public boolean wasLLFieldSet() {
                return this.wasLLFieldSet;
        }

	public boolean wasTreatInvalidDecimalAsNullSet() {
		return this.wasTreatInvalidDecimalAsNullSet;
	}

	public boolean wasFlattenTablesSet() {
		return this.wasFlattenTablesSet;
	}

	public boolean wasSignedCompareSet() {
		return this.wasSignedCompareSet;
	}

	public boolean getLLField()
        {
            return this.llField;
        }

	/**
	 * Raises wasLLFieldSet even when passing false, the default, so readers can separate an
	 * explicit false from an untouched field.
	 */
	public void setLLField(boolean llField)
        {
            this.wasLLFieldSet = true;
            this.llField = llField;
        }

	public String getInitStatusGroup()
	{
		return this.initStatusGroup;
	}

	public void setInitStatusGroup(String initStatusGroup)
	{
		this.initStatusGroup = initStatusGroup;
	}

	/**
	 * Raises wasReturnResultOnStatusCodeGESet even when passing false, the default, so an explicit
	 * false remains visible to readers.
	 */
	public void setReturnResultOnStatusCodeGE(boolean returnResultOnStatusCodeGE)
        {
                this.wasReturnResultOnStatusCodeGESet = true;
                this.returnResultOnStatusCodeGE = returnResultOnStatusCodeGE;
        }

	/**
	 * wasTreatIncompleteFieldAsNull records that the call happened, whether it passes true, the
	 * default, or false.
	 */
	public void setTreatIncompleteFieldAsNull(boolean treatIncompleteFieldAsNull)
        {
                this.wasTreatIncompleteFieldAsNull = true;
                this.treatIncompleteFieldAsNull = treatIncompleteFieldAsNull;
        }
}
