package com.ibm.ims.dli;

import com.ibm.ims.db.spi.ManagedConnectionImpl;
import com.ibm.ims.dli.t2.T2PSBImpl;
import com.ibm.ims.drda.db.DRDAEngine;

/**
 * Creates the PSB a connection works through: scheduled in-process (type 2) or over the
 * DRDA connection of a type-4 connection.
 */
public class PSBInternalFactory {

	/**
	 * Type 4: the PSB would be allocated over the DRDA socket; this build carries no DRDA PSB
	 * layer, so the allocation is refused.
	 */
	public static Object createPSB(DRDAEngine drdaEngine, IMSConnectionSpecImpl imsConnSpec, boolean unmanaged, boolean managed) throws DLIException {
		drdaEngine.close();
		Object[] inserts = { imsConnSpec.getDatabaseName() };
		throw new NotSupportedException(DLIErrorMessages.getIMSBundle().getString("T4_PSB_NOT_SUPPORTED", inserts));
	}

	/**
	 * Type 2: schedules the PSB the connection's database name names; owner is the managed
	 * connection under an application server, null otherwise.
	 */
	public static Object createPSB(IMSConnectionSpecImpl imsConnSpec, boolean unmanaged, boolean managed, ManagedConnectionImpl owner) throws DLIException {
		return new T2PSBImpl(imsConnSpec, managed);
	}
}
