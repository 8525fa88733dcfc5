package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.InstallableUnitPair;

/**
 * The order in which the engine installs and uninstalls units: a list of engine operations.
 */
public class InstallOrderManager {

	/**
	 * One step of the install order: the units an engine run installs (or uninstalls) in one
	 * install context. Ids number the steps in order.
	 */
	public static class EngineOperation {
		private final int id;
		private final InstallContext context;
		private final InstallableUnitPair[] pairs;

		public EngineOperation(int id, InstallContext context, InstallableUnitPair[] pairs) {
			this.id = id;
			this.context = context;
			this.pairs = pairs;
		}

		public int getId() {
			return id;
		}

		public InstallContext getContext() {
			return context;
		}

		public InstallableUnitPair[] getPairs() {
			return pairs;
		}

		public String toString() {
			return id + " " + context.getId() + " (" + pairs.length + ')'; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
