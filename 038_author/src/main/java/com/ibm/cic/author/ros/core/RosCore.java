package com.ibm.cic.author.ros.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Version;

/**
 * Activator of the authoring core plug-in (com.ibm.cic.author.ros.core).
 */
public class RosCore extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.author.ros.core"; //$NON-NLS-1$

	private static RosCore plugin;

	public RosCore() {
		plugin = this;
	}

	public static RosCore getDefault() {
		return plugin;
	}

	/**
	 * @return the version of the running authoring program (this plug-in's version), or null when the
	 *         plug-in is not running
	 */
	public static Version getRunningPUVersion() {
		if (plugin == null || plugin.getBundle() == null) {
			return null;
		}
		return plugin.getBundle().getVersion();
	}

	/**
	 * Called when the authoring window closes, before the instance lock is released. The core keeps
	 * no session state of its own, so there is nothing to release here.
	 */
	public static void cleanUp() {
	}
}
