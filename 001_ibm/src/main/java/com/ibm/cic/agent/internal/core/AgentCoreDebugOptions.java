/*
 * Loads the agent plugin's debug options into static fields when initialize is called. Until then
 * the fields keep their defaults of false and null. A failure is logged as a warning, and fields
 * set before it keep their new values.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class AgentCoreDebugOptions {
	private AgentCoreDebugOptions() {
	}

	private static final String DEBUG = AgentActivator.getPluginId() + "/debug";
	private static final String METADATACACHE = DEBUG + "/MetadataCache";
	private static final String METADATACACHE_DUMP = METADATACACHE + "/dump";
	private static final String METADATACACHE_DUMP_LOC = METADATACACHE_DUMP + "/location";

	public static boolean isTracing = false;
	
	public static boolean dumpMetadataCache = false;
	public static String dumpMetadataCache2Location;
	
	public static void initialize() {
		try {
			// isTracing must be set first, because isTraceEnabledFor reads it.
			isTracing = AgentActivator.getDefault().isDebugging();
			dumpMetadataCache = isTraceEnabledFor(METADATACACHE_DUMP);
			// The dump location is read even when tracing is off.
			dumpMetadataCache2Location = Platform.getDebugOption( METADATACACHE_DUMP_LOC );
		}
		catch (Exception ex) {
			Logger
					.getGlobalLogger()
					.warning(ex.getLocalizedMessage(),
							ex);
		}
	}

	private static boolean isTraceEnabledFor(final String option) {
		// The Boolean constructor accepts "true" in any case and treats null or any other text as
		// false.
		if (isTracing
				&& Boolean.TRUE.equals(new Boolean(Platform
						.getDebugOption(option)))) {
			return true;
		}

		return false;
	}
	
}
