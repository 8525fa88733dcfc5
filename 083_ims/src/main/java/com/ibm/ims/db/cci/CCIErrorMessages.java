package com.ibm.ims.db.cci;

import com.ibm.ims.dli.DLIErrorMessages;

/**
 * Messages of the com.ibm.ims.db.cci package, looked up by key.
 */
public class CCIErrorMessages {

	private static final DLIErrorMessages.Bundle BUNDLE = new DLIErrorMessages.Bundle("com.ibm.ims.db.cci.CCIErrorMessages");

	public static DLIErrorMessages.Bundle getIMSBundle() {
		return BUNDLE;
	}
}
