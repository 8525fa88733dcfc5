package com.ibm.cic.common.core.api.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * The platform helpers offered to other plug-ins: those of the core utilities, plus file modes
 * and links.
 */
public class PlatformUtils extends com.ibm.cic.common.core.utils.PlatformUtils {

	private static final PosixFilePermission[] BITS = {
		PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
		PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
		PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

	/**
	 * Sets the octal mode (e.g. "600") of each file, and with recursive of everything below a
	 * folder.
	 * @return false when the mode is not octal or a file could not be changed
	 */
	public static boolean chmod(String[] files, String mode, boolean recursive) {
		int bits;
		try {
			bits = Integer.parseInt(mode, 8);
		} catch (NumberFormatException e) {
			return false;
		}
		Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
		for (int i = 0; i < BITS.length; i++)
			if ((bits & (1 << i)) != 0)
				perms.add(BITS[i]);
		boolean ok = true;
		for (int i = 0; i < files.length; i++)
			ok &= chmod(new File(files[i]), perms, recursive);
		return ok;
	}

	private static boolean chmod(File file, Set<PosixFilePermission> perms, boolean recursive) {
		boolean ok = true;
		try {
			Files.setPosixFilePermissions(file.toPath(), perms);
		} catch (IOException e) {
			ok = false;
		} catch (UnsupportedOperationException e) {
			ok = false;
		}
		if (recursive && file.isDirectory() && !isSymlink(file.getPath())) {
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++)
				ok &= chmod(children[i], perms, true);
		}
		return ok;
	}

	/**
	 * True when path is a symbolic link, even one whose target does not exist.
	 */
	public static boolean isSymlink(String path) {
		Path p = Paths.get(path);
		return Files.isSymbolicLink(p);
	}
}
