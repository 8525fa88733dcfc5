package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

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

	// Windows registry functions of the native library; keyWithName is the key path ending in the value name.
	public static native boolean regWrite(String path, String name, String data, String type);

	public static native boolean regWrite(String keyWithName, String data, String type);

	public static native boolean regWrite(String keyWithName, String data, String type, int accessMask);

	public static native String regRead(String keyWithName, boolean expandEnvStrings);

	public static native String regRead(String keyWithName, boolean expandEnvStrings, int accessMask);

	public static native String[] regGetSubkeys(String subkey, int index);

	public static native String[] regGetSubkeys(String subkey, int index, int accessMask);

	public static native boolean regDelete(String pathWithName);

	public static native boolean regDelete(String pathWithName, int accessMask);

	public static native boolean regDelete(String path, String name);

	public static native boolean regDelete(String path, String name, int accessMask);

	public static native String regDataType(String pathWithName, int accessMask);

	public static boolean hasNatives() {
		return hasNatives;
	}

	/**
	 * The id of this process.
	 */
	public static long getCurrentProcId() {
		return ProcessHandle.current().pid();
	}

	/**
	 * Ends the process pid.
	 * @return true when it was asked to end
	 */
	public static boolean stopProcess(long pid) {
		Optional handle = ProcessHandle.of(pid);
		return handle.isPresent() && ((ProcessHandle) handle.get()).destroyForcibly();
	}

	/**
	 * The processes that hold open a file below one of paths (separated by ';', compared
	 * ignoring case). Read from /proc where the system has it; elsewhere none are found.
	 */
	public static List getLockingProcesses(String paths) {
		List result = new ArrayList();
		List prefixes = new ArrayList();
		for (StringTokenizer st = new StringTokenizer(paths, ";"); st.hasMoreTokens();) //$NON-NLS-1$
			prefixes.add(st.nextToken().toLowerCase());
		File[] procs = new File("/proc").listFiles(); //$NON-NLS-1$
		for (int i = 0; procs != null && i < procs.length; i++) {
			long pid;
			try {
				pid = Long.parseLong(procs[i].getName());
			} catch (NumberFormatException e) {
				continue;
			}
			File[] fds = new File(procs[i], "fd").listFiles(); //$NON-NLS-1$
			for (int j = 0; fds != null && j < fds.length; j++) {
				String target;
				try {
					target = Files.readSymbolicLink(fds[j].toPath()).toString();
				} catch (Exception e) {
					continue;
				}
				for (int k = 0; k < prefixes.size(); k++) {
					if (target.toLowerCase().startsWith((String) prefixes.get(k))) {
						ProcessInfo info = new ProcessInfo(pid, target);
						if (!result.contains(info))
							result.add(info);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Writes value as the value name of the Windows registry key (through the reg tool);
	 * type is the registry type (null for a string), flags 256 selects the 64 bit view.
	 * @return true when the value was written
	 */
	public static boolean regWrite(String key, String name, String value, String type, int flags) {
		List args = new ArrayList(Arrays.asList(new String[] { "reg", "add", key, "/v", name, "/t", type == null ? "REG_SZ" : type, "/d", value, "/f" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		if ((flags & 256) != 0)
			args.add("/reg:64"); //$NON-NLS-1$
		return PlatformUtils.runProcess((String[]) args.toArray(new String[args.size()]), null, null, null, null) == 0;
	}
}
