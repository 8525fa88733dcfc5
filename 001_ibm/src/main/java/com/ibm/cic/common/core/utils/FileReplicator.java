package com.ibm.cic.common.core.utils;

import java.io.File;

/**
 * Keeps replicas (copies of files in use) in one folder.
 */
public class FileReplicator {

	private final File replicaDir;

	public FileReplicator(File replicaDir) {
		this.replicaDir = replicaDir;
	}

	/**
	 * Deletes every replica; the folder itself stays. A replica still in use stays too.
	 */
	public void cleanAllReplicas() {
		File[] replicas = replicaDir.listFiles();
		for (int i = 0; replicas != null && i < replicas.length; i++)
			delete(replicas[i]);
	}

	private static void delete(File file) {
		File[] children = file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}
}
