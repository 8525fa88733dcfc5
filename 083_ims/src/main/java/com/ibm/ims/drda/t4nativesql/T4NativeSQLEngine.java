package com.ibm.ims.drda.t4nativesql;

import com.ibm.ims.dli.IMSConnectionSpecImpl;
import com.ibm.ims.dli.util.TranStateManager;
import com.ibm.ims.drda.db.DRDAEngine;

/**
 * The native SQL engine over a type-4 connection's DRDA engine; closing it closes the
 * connection to the server.
 */
public class T4NativeSQLEngine implements NativeSQLEngine {

	private DRDAEngine drdaEngine;

	public T4NativeSQLEngine(DRDAEngine drdaEngine, IMSConnectionSpecImpl imsConnSpec, TranStateManager tranStateManager, boolean managed) {
		this.drdaEngine = drdaEngine;
	}

	public void close() {
		drdaEngine.close();
	}
}
