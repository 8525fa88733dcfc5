package com.ibm.cic.agent.internal.core;

/**
 * Constants for specific agent model elements to be used in multiple places and to avoid typing
 * mistakes.
 */
public interface AgentConstants {

	/**
	 * Installation roots, ending with a separator, to use as default values.
	 */
	public interface DefaultInstallLocation {
		String Windows = "C:\\IBM\\"; //$NON-NLS-1$ 

		String Linux = "/opt/IBM/"; //$NON-NLS-1$ 
	}

	/**
	 * Shared-location roots, given without a trailing separator.
	 */
	public interface DefaultSharedLocation {
		String Windows = "C:\\IBM\\common"; //$NON-NLS-1$ 
		String Linux = "/opt/IBM/common"; //$NON-NLS-1$ 

	}

}
