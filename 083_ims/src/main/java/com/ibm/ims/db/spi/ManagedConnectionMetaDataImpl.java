package com.ibm.ims.db.spi;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

import com.ibm.ims.opendb.BuildNumber;

/**
 * What a managed connection is connected to: the DL/I database through the PSB it scheduled.
 */
public class ManagedConnectionMetaDataImpl implements ManagedConnectionMetaData {

	private ManagedConnectionImpl mc;

	public ManagedConnectionMetaDataImpl(ManagedConnectionImpl mc) {
		this.mc = mc;
	}

	public String getEISProductName() throws ResourceException {
		return "DL/I";
	}

	/**
	 * The adapter's build; the database system does not report its level over the call
	 * interface.
	 */
	public String getEISProductVersion() throws ResourceException {
		return BuildNumber.BUILD_NUMBER;
	}

	/**
	 * A managed connection schedules one PSB and so serves one connection handle at a time.
	 */
	public int getMaxConnections() throws ResourceException {
		return 1;
	}

	public String getUserName() throws ResourceException {
		return mc.getIMSConnectionSpec().getUser();
	}
}
