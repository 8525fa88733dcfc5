package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.FilenameFilter;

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
}
