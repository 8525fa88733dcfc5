package com.ibm.cic.licensing.itlm;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ItlmPlugin extends Plugin {
	
	/**
	 * The shared instance.
	 */
	private static ItlmPlugin plugin;
	public static final String NAME = "com.ibm.cic.licensing.itlm";
	public static final String EXT_POINT_PRODUCT_INFORMATION = NAME + ".productInformation";
	
	/**
	 * Debug option key that the static initializer reads to choose the toolkit trace level.
	 */
	private static final String OPTION_DEBUG_ITLM_TRACE_LEVEL 	= NAME + "/trace/ItlmTraceLevel";
	
	/**
	 * Default is 3000; "medium" gives 2000 and "maximum" gives 1000, so a lower number means more
	 * tracing.
	 */
	private static int ITLM_TRACE_LEVEL = 3000;

	
	/**
	 * The constructor.
	 */
	public ItlmPlugin() {
		super();
		// getDefault returns null until the platform has constructed this plugin; requestLicenses
		// depends on it for the state location.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
			// Licenses are released before super.stop, while the plugin and its toolkit objects
			// are still active.
			ItlmCheck.releaseLicenses();
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ItlmPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the ITLM toolkit trace level.
	 */
	public static int getItlmTraceLevel() {	
		return ITLM_TRACE_LEVEL;
	}
	
	
	static {
		// Runs once when the class loads; the option is matched ignoring case, and any other
		// value, or none, keeps the default.
		String debugOption = Platform.getDebugOption(OPTION_DEBUG_ITLM_TRACE_LEVEL);
		
		if ("medium".equalsIgnoreCase(debugOption)) {
			ITLM_TRACE_LEVEL = 2000;
		} 
		if ("maximum".equalsIgnoreCase(debugOption)) {
			ITLM_TRACE_LEVEL = 1000;
		}
	}

	
	
}
