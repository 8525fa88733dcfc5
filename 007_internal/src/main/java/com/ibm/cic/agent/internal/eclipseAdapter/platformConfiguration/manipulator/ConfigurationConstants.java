package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

/**
 * Names of the files and folders that the configuration manipulator reads, writes or deletes under
 * a configuration area.
 */
public interface ConfigurationConstants {

	/** The name of eclipse configuration folder on the file system */
	public final static String CONFIGURATOR_FOLDER = "org.eclipse.update"; //$NON-NLS-1$

	/** The name of the eclipse platform configuration file */
	public final static String PLATFORM_XML = "platform.xml"; //$NON-NLS-1$

	/** The name of the equinox configuration file */
	public final static String CONFIG_INI = "config.ini"; //$NON-NLS-1$
	
	/** The name of the p2 configuration folder on the file system */
	public final static String p2_CONFIGURATOR_FOLDER = "org.eclipse.equinox.simpleconfigurator"; //$NON-NLS-1$

	/** The name of the p2 list of bundles file */
	public final static String p2_BUNDLES_INFO = "bundles.info"; //$NON-NLS-1$
	
	/** Backup copies of configuration bundles.info file **/
	public final static String p2_SAVED_CONFIGURATION_FOLDER = "cic.configuration.before.reconcile"; //$NON-NLS-1$
	
	public final static String RESTART_FILE = "restart"; //$NON-NLS-1$
	
	/** The list of folders which should be cleaned if the user agent is asked to
	 * do a clean reconcilliation of the configuration. */
	public final static String[] configDirsToDelete = {
			"org.eclipse.osgi", //$NON-NLS-1$
			"org.eclipse.core.runtime", //$NON-NLS-1$
			"org.eclipse.equinox.app", //$NON-NLS-1$
			"org.eclipse.equinox.launcher", //$NON-NLS-1$
			"org.eclipse.equinox.source", //$NON-NLS-1$
			"org.eclipse.ui.intro.universal", //$NON-NLS-1$
			"org.eclipse.equinox.simpleconfigurator", //$NON-NLS-1$
			"cic.configuration.before.reconcile", //$NON-NLS-1$
			".settings", //$NON-NLS-1$
			};
	
	/** The list of files which should be cleaned if the user agent is asked to
	 * do a clean reconcilliation of the configuration. */
	public final static String[] configFilesToDelete = {
			"config.ini", //$NON-NLS-1$
			"restart" //$NON-NLS-1$
			};


}
