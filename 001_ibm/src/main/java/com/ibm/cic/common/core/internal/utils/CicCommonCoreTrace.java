package com.ibm.cic.common.core.internal.utils;

import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;

/**
 * A trace switched on by one debug option of a plugin; {@link #enabled} tells whether it is on,
 * and println writes a line tagged with the plugin id to standard output.
 */
public class CicCommonCoreTrace {

	/** Suffix of the plugin's main debug option. */
	public static final String DEBUG = "/debug"; //$NON-NLS-1$

	/** Whether the option of this trace is set to true. */
	public boolean enabled;

	private final String pluginId;

	private final String option;

	/**
	 * A trace on the plugin's main debug option (symbolic name + "/debug").
	 */
	public CicCommonCoreTrace(Plugin plugin) {
		this(plugin, plugin == null ? null : plugin.getBundle().getSymbolicName() + DEBUG);
	}

	/**
	 * A trace on the given option; it is enabled only when the plugin is debugging and the option
	 * is "true" (case-insensitive). Without a plugin it stays off.
	 */
	public CicCommonCoreTrace(Plugin plugin, String option) {
		pluginId = plugin == null ? null : plugin.getBundle().getSymbolicName();
		this.option = option;
		enabled = plugin != null && option != null && plugin.isDebugging()
				&& Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(option));
	}

	/**
	 * The logger named after this trace's option; it logs debug entries while the trace is on.
	 */
	public Logger getLog() {
		Logger log = Logger.getLogger(option == null ? CicCommonCoreTrace.class.getName() : option);
		if (enabled)
			log.setMinLevel(Level.DEBUG);
		return log;
	}

	public void println(String msg) {
		if (enabled)
			System.out.println("[" + pluginId + "] " + msg); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Binds the arguments into msg ({0}, {1}, ...) and prints it.
	 */
	public void println(String msg, Object... args) {
		if (enabled)
			println(NLS.bind(msg, args));
	}
}
