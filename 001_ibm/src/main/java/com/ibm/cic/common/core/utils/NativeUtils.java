package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.logging.Logger;

public class NativeUtils {

	// link types
	public static final int LINK_TYPE_NO_LINK = 0;

	public static final int LINK_TYPE_SYMBOLIC_LINK = 1;

	public static final int LINK_TYPE_MOUNT_POINT = 2;

	/**
	 * Callers must check hasNatives before calling the native methods, which throw
	 * UnsatisfiedLinkError when the library did not load.
	 */
	private static boolean hasNatives = false;
	static {
		try {
			// Searches java.library.path; a failure is logged once and the class still loads.
			System.loadLibrary("nativeUtils"); //$NON-NLS-1$
			hasNatives = true;
		} catch (UnsatisfiedLinkError e) {
			Logger.getLogger(NativeUtils.class).error(e);
			hasNatives = false;
		}
	}

	/**
	 * @return the target part of the specified link
	 */
	public static native String nativeGetLinkTarget(String linkPath);

	/**
	 * @return The link type LINK_TYPE_xxx
	 */
	public static native int nativeGetLinkType(String linkPath);

	/**
	 * Calculates the free available space of a specified volume.
	 * 
	 * @param rootPathName
	 *            a directory name in the root directory
	 * @return free space at specified path, in bytes
	 */
	public static native long nativeGetFreeSpace(String rootPathName);

	/**
	 * @return if current user is administrator
	 */
	public static native boolean isAdministrator();
	
	public static native String getDefaultAgentDataLocation();

	public static boolean hasNatives() {
		return hasNatives;
	}
}
