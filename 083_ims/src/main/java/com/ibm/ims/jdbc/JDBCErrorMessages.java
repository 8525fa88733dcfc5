package com.ibm.ims.jdbc;

import com.ibm.ims.dli.DLIErrorMessages;

/**
 * Messages of the com.ibm.ims.jdbc package, looked up by key.
 */
public class JDBCErrorMessages {

	private static final DLIErrorMessages.Bundle BUNDLE = new DLIErrorMessages.Bundle("com.ibm.ims.jdbc.JDBCErrorMessages");

	public static DLIErrorMessages.Bundle getIMSBundle() {
		return BUNDLE;
	}
}
