package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DiskTagFile {

	/**
	 * The disk tag file name
	 */
	public static final String DISK_TAG_FILE = "diskTag.inf"; //$NON-NLS-1$
	
	/**
	 * DiskTagProperties class.
	 */
	public static class DiskTagProperties {

		/** Version of the disk layout */
		public final static String DISK_LAYOUT_VERSION = "layoutVersion"; //$NON-NLS-1$
		/** Disk set Id */
		public final static String DISK_SET_ID = "diskSetId"; //$NON-NLS-1$
		/** Disk set offering Id */
		public final static String DISK_SET_OFFERING_ID = "diskSetOfferingId"; //$NON-NLS-1$
		/** Disk set offering version */
		public final static String DISK_SET_OFFERING_VERSION = "diskSetOfferingVersion"; //$NON-NLS-1$
		/** Disk number */
		public final static String DISK_NUMBER = "diskNumber"; //$NON-NLS-1$
		
		private Properties properties;

		/**
		 * This constructor is meant for internal framework use only.
		 * Wraps the given properties object.
		 */
		public DiskTagProperties(Properties properties) {
			this.properties = properties;
		}
		
		/**
		 * This constructor is meant for internal framework use only.
		 * Creates an empty properties object.
		 */
		public DiskTagProperties() {
			this(new Properties());
		}
		
		/**
		 * This API is meant for internal framework use only.
		 *
		 * @param property
		 * @param value
		 */
		public void setProperty(String property, String value) {
			properties.setProperty(property, value);
		}
		
		/**
		 * This API is meant for internal framework use only.
		 */
		public String getProperty(String property) {
			return properties.getProperty(property);
		}
		
		/**
		 * This API is meant for internal framework use only.
		 *
		 * @return The disk number of this property
		 */
		public int getDiskNumber() throws NumberFormatException {
			String s = getProperty(DISK_NUMBER);
			// Throws NumberFormatException when the disk number is absent or not an integer, since
			// parseInt rejects null as well as non-numeric text.
			int i = Integer.parseInt(s);
			return i;
		}
		
		Properties getProperties() {
			return properties;
		}
		
		/**
		 * This API exists for debugging purpose only.
		 */
		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(DISK_SET_ID + "=" + getProperty(DISK_SET_ID)); //$NON-NLS-1$
			buf.append(", "); //$NON-NLS-1$
			buf.append(DISK_NUMBER + "=" + getProperty(DISK_NUMBER)); //$NON-NLS-1$
			buf.append(", "); //$NON-NLS-1$
			buf.append(DISK_SET_OFFERING_ID + "=" + getProperty(DISK_SET_OFFERING_ID)); //$NON-NLS-1$
			buf.append(", ");//$NON-NLS-1$
			buf.append(DISK_SET_OFFERING_VERSION + "=" + getProperty(DISK_SET_OFFERING_VERSION)); //$NON-NLS-1$	
			buf.append(", ");//$NON-NLS-1$
			buf.append(DISK_LAYOUT_VERSION + "=" + getProperty(DISK_LAYOUT_VERSION)); //$NON-NLS-1$	
			return buf.toString();
		}		
	}
	
	/**
	 * Get the disk tag file for the specified disk location.
	 * 
	 * @param diskRoot the disk root location
	 * @return the disk tag file
	 */
	public static File getFile(File diskRoot) {
		// The tag file always sits directly in the disk root, so one disk root holds exactly one
		// tag file.
		File diskTagFile = new File(diskRoot, DISK_TAG_FILE);
		return diskTagFile;
	}
	
	/**
	 * Save the disk tag information to file
	 * 
	 * @param dtp the disk tag properties object
	 * @param diskRoot the disk root
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void save(DiskTagProperties dtp, File diskRoot) throws FileNotFoundException, IOException
	{
		File diskTagFile = getFile(diskRoot);
		// The parent directory is created first so that opening the output stream does not fail on
		// a new disk root.
		FileUtil.ensureDestinationDirectory(diskTagFile);
		FileOutputStream out = new FileOutputStream(diskTagFile);
		try { 
			// A null header makes store write no comment line of its own, only the timestamp line
			// followed by the properties.
			String header = null;
			dtp.getProperties().store(out, header);
		}
		finally {
			// The stream is closed on every path, including when store fails partway, which can
			// leave a truncated tag file behind.
			FileUtil.close(out);
		}
	}

	/**
	 * Loads a disk tag file and returns a DiskTagProperties object
	 */
	public static DiskTagProperties load(InputStream is) throws IOException {
		DiskTagProperties properties = new DiskTagProperties();
		// The caller keeps ownership of the stream; load does not close it.
		properties.getProperties().load(is);
		return properties;
	}

}
