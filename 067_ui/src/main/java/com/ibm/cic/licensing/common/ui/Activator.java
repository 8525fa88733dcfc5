package com.ibm.cic.licensing.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	private static final String UNLICENSED_EXECUTION_ALLOWED = "com.ibm.cic.unlicensed.execution.allowed"; //$NON-NLS-1$

	private static Activator plugin;
	
	private boolean messengerEnabled = false;

	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Clears the shared instance so getDefault returns null after the bundle stops.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Return the plugin-ID.
	 * @return The plugin-id.
	 */
	public static String getPluginId() {
		// Throws NullPointerException once stop has cleared the shared instance.
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.cic.licensing.common.ui", path); //$NON-NLS-1$
	}
	
	public static void closeWorkbench() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// Skips closing when there is no active window or a close is already under way, so a
		// second request does nothing.
		if (window != null && !workbench.isClosing()) {
			workbench.close();
		}
	}
	
	public static void restartWorkbench() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null && !workbench.isClosing()) {
			workbench.restart();
		}
	}

	public boolean isMessengerEnabled() {
		return messengerEnabled;
	}
	
	/**
	 * Reads a JVM system property; true only when it is set to "true" ignoring case, so an absent
	 * property means false.
	 */
	public static boolean isUnlicensedExecutionAllowed() {
		return Boolean.getBoolean(UNLICENSED_EXECUTION_ALLOWED);
	}
	
	/**
	 * Sets messengerEnabled at once when headless or under a UI test application; otherwise it
	 * stays false until the queued check has run in a window without the workbench closing.
	 */
	public void queueLicenseCheck() {
		if (!PlatformUI.isWorkbenchRunning()) {
			// Headless case: no license enforcement
			messengerEnabled = true;
		} else {
			if (isUiTestApplicationRunning()) {
				// No license enforcement for UI tests
				messengerEnabled = true;
			} else {
				final IWorkbench workbench = PlatformUI.getWorkbench();
				// Runs later on the UI thread, so the check needs an active window; if none exists
				// when it runs, the messenger stays disabled.
				workbench.getDisplay().asyncExec(new Runnable() {
					public void run() {
						final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
						if (window != null) {
							EarlyLicenseCheck.checkLicenses(window);
							
							// It is possible that a restart was requested while
							// we were checking licenses. If this is the case, we
							// don't want to enable the messenger.
							if (!workbench.isClosing()) {
								messengerEnabled = true;
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Matches the application ID exactly; any other application, or none, counts as not a UI test.
	 */
	private boolean isUiTestApplicationRunning() {
		String application = System.getProperty("eclipse.application"); //$NON-NLS-1$
		return "org.eclipse.pde.junit.runtime.uitestapplication".equals(application) //$NON-NLS-1$
		   || "org.eclipse.test.uitestapplication".equals(application); //$NON-NLS-1$ 
	}
}
