package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Space and mount points of the devices files live on.
 */
public class DeviceSystem {

	/**
	 * The nearest existing folder at or above file; null when there is none.
	 */
	private static File existing(File file) {
		File f = file.getAbsoluteFile();
		while (f != null && !f.exists())
			f = f.getParentFile();
		return f;
	}

	/**
	 * Bytes free for this user on the device of file (the file need not exist yet); 0 when it
	 * cannot be told.
	 */
	public static long getFreeSpace(File file) {
		File f = existing(file);
		return f == null ? 0 : f.getUsableSpace();
	}

	/**
	 * The folder the device of file is mounted at: the highest existing folder above file on the
	 * same file store.
	 */
	public static File getMountPoint(File file) {
		File f = existing(file);
		if (f == null)
			return null;
		try {
			FileStore store = Files.getFileStore(f.toPath());
			Path mount = f.toPath();
			for (Path p = mount.getParent(); p != null; p = p.getParent()) {
				if (!Files.getFileStore(p).equals(store))
					break;
				mount = p;
			}
			return mount.toFile();
		} catch (IOException e) {
			return f;
		}
	}
}
