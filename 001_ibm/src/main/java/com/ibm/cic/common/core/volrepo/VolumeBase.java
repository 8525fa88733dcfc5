/*
 * Defines the fixed names used in a volume repository's layout (layout version strings, the disk
 * folder prefix, metadata and table-of-contents locations) and builds a disk folder name from a
 * disk number.
 */
package com.ibm.cic.common.core.volrepo;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class VolumeBase {

	public static final String LAYOUT_WRITE_VERSION = "1"; //$NON-NLS-1$
	public static final String LAYOUT_VERSION_INITIAL = "0";  //$NON-NLS-1$

	public static final String DISK_PATH_PREFIX = "disk"; //$NON-NLS-1$
	public static final String DISK_1 = DISK_PATH_PREFIX + "1"; //$NON-NLS-1$	
	public static final String MD_PATH = "md"; //$NON-NLS-1$
	public static final String DISK_DATOC_XML = "datoc.xml"; //$NON-NLS-1$
	public static final String DISK_DATOC_DIR = "toc/"; //$NON-NLS-1$
	public static final IPath PATH_DATOC_FOLDER = new Path("toc"); //$NON-NLS-1$
	public static final IPath PATH_DATOC_FILE = PATH_DATOC_FOLDER.append(DISK_DATOC_XML);
	public static final String AD_PATH = "ad"; //$NON-NLS-1$
		

	public static IPath getDiskPath(int diskNumber) {
		return new Path(getDiskPathAsString(diskNumber));
	}
	
	/**
	 * Appends the decimal number to the prefix, so disk 3 gives "disk3"; there is no range check,
	 * so 0 or -1 give "disk0" or "disk-1".
	 */
	public static String getDiskPathAsString(int diskNumber) {
		String diskPath = new StringBuffer(DISK_PATH_PREFIX)
				.append(Integer.toString(diskNumber)).toString();
		return diskPath;
	}

}
