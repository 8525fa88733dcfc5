/*
 * Holds the disk-set writer's message texts as public static String fields, which the properties
 * bundle named by BUNDLE_NAME fills once when the class loads.
 */
package com.ibm.cic.author.core.internal.volrepowriter;

import org.eclipse.osgi.util.NLS;

/**
 * Translated messages of the disk-set writer.
 */
public class VWMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.author.core.internal.volrepowriter.messages"; //$NON-NLS-1$

	/**
	 * NLS.initializeMessages assigns each field from the bundle key with the same name, so
	 * renaming a field needs the same change to its key.
	 */
	public static String VolumeWriter_maxDiskCount_exceeded;
	public static String VolumeWriter_makeShortNames_failed;
	public static String VolumeWriter_artifact_exceeds_disk_capacity;
	public static String VolumeWriter_copyArtifacts_failed;
	public static String VolumeWriter_finalize_failed;
	public static String VolumeWriter_disk_written;

	static {
		NLS.initializeMessages(BUNDLE_NAME, VWMessages.class);
	}

	private VWMessages() {
	}
}
