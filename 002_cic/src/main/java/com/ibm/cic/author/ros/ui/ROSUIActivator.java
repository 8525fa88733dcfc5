/*
 * UI plugin activator that stores itself in a static field when constructed. On bundle start, it
 * sets the instance area to the pluginState folder under the app data location unless one is
 * already set. A failed status from that step is ignored, so bundle start still completes.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ROSUIActivator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.cic.author.ros.ui"; //$NON-NLS-1$
	public static final Logger log = Logger.getLogger(ROSUIActivator.class);

	private static ROSUIActivator plugin;

	public ROSUIActivator() {
		// getDefault returns null until the framework constructs this activator.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ROSUIActivator getDefault() {
		return plugin;
	}
	
    @Override
	public void start(BundleContext context) throws Exception {
        super.start(context);
        IStatus instanceAreaStatus = PUAppDataUtil.setInstanceArea();
        if (!instanceAreaStatus.isOK()){
            //Errors setting the instance area are ignored
            return;
        }
    }

	@Override
    public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
	
}
