package com.ibm.ims.db.spi;

import com.ibm.ims.dli.DLIErrorMessages;

/**
 * Messages of the com.ibm.ims.db.spi package, looked up by key.
 */
public class SPIErrorMessages {

	private static final DLIErrorMessages.Bundle BUNDLE = new DLIErrorMessages.Bundle("com.ibm.ims.db.spi.SPIErrorMessages");

	public static DLIErrorMessages.Bundle getIMSBundle() {
		return BUNDLE;
	}
}
