/*
 * Answers result-set capability questions with fixed values that depend only on the type and
 * concurrency arguments, never on a live result set.
 */
package com.ibm.ims.db.cci;

import java.sql.ResultSet;

import javax.resource.ResourceException;
import javax.resource.cci.ResultSetInfo;

/**
 * What the driver's result sets support: forward-only and scroll-insensitive types; updates
 * only on forward-only result sets, made through the result set itself.
 */
public class ResultSetInfoImpl implements ResultSetInfo {

	public boolean updatesAreDetected(int type) throws ResourceException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws ResourceException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws ResourceException {
		return false;
	}

	public boolean supportsResultSetType(int type) throws ResourceException {
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultTypeConcurrency(int type, int concurrency) throws ResourceException {
		// Read-only concurrency is allowed for each supported type, and any other concurrency only
		// for forward-only. So scroll-insensitive with updatable gives false, and forward-only
		// with updatable gives true.
		return concurrency == ResultSet.CONCUR_READ_ONLY ? supportsResultSetType(type) : type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean othersUpdatesAreVisible(int type) throws ResourceException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws ResourceException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws ResourceException {
		return false;
	}

	public boolean ownUpdatesAreVisible(int type) throws ResourceException {
		// Own updates are reported as visible only for forward-only result sets, the one type that
		// accepts updatable concurrency above.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean ownInsertsAreVisible(int type) throws ResourceException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws ResourceException {
		return false;
	}
}
