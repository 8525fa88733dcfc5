package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class NativeAdapterPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter"; //$NON-NLS-1$
	  
	//The shared instance.
	private static NativeAdapterPlugin plugin;
	//Bundle context.
	private BundleContext context;
    	
	/**
	 * The constructor.
	 */
	public NativeAdapterPlugin() {
		super();
		// Set on construction and cleared in stop, so getDefault returns null once the plugin has
		// stopped.
		plugin = this;
	}
    
    public void log(IStatus status) {
        getLog().log(status);
    }
    
    public void log(String message) {
        log(message, null);
    }
    public void log(String message, Exception e) {
        // Every string message is logged at INFO severity, even when an exception is passed.
        getLog().log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, message, e));
    }
    

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		context = bundleContext;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext cc) throws Exception {
		// Passes the context saved in start; the cc parameter is not used.
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static NativeAdapterPlugin getDefault() {
		return plugin;
	}

    public BundleContext getContext() {
        return context;
    }
}
