package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * A set of utilities for managing things specific to Eclipse.
 */
public class EclipseUtil
{
	private static final String OSGI_ID = "org.eclipse.osgi"; //$NON-NLS-1$
	private static final String MANAGER_PATH = "/.manager"; //$NON-NLS-1$
	private static final String INSTANCE_EXT = ".instance"; //$NON-NLS-1$

	/**
	 * Check if Eclipse is running on the specified configuration location
	 * 
	 * @param configurationLocation
	 * @return true if Eclipse is running in this configuration location
	 */
	public static boolean isEclipseRunning(File configurationLocation)
	{
		// The lock directory is <configurationLocation>/org.eclipse.osgi/.manager; only files
		// ending in ".instance" count as instance markers.
		File manager = new File(configurationLocation, OSGI_ID + MANAGER_PATH);
		File[] match = manager.listFiles(new FilenameFilter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
			 */
			public boolean accept(File dir, String name)
			{
				return name.endsWith(INSTANCE_EXT);
			}
		});

		// listFiles returns null when the directory does not exist, so a missing directory means
		// no instance is running. Only the first match is tested.
		if (match != null && match.length > 0)
		{
			// try to delete it, if we can't, eclipse is running on this config
			// location, return true
			return !match[0].delete();
		}

		return false;
	}

	/**
	 * The configuration folder of the running platform, or null outside the platform.
	 */
	public static File getCurrentEclipseConfiguration() {
		Location location = Platform.getConfigurationLocation();
		if (location == null || location.getURL() == null)
			return null;
		return new File(location.getURL().getPath());
	}

	/**
	 * Stops the OSGi framework (the system bundle), which ends the running platform.
	 */
	public static void shutdownFramework() {
		Bundle bundle = FrameworkUtil.getBundle(EclipseUtil.class);
		if (bundle == null || bundle.getBundleContext() == null)
			return;
		try {
			bundle.getBundleContext().getBundle(0).stop();
		} catch (BundleException e) {
			throw new IllegalStateException(e);
		}
	}
}
