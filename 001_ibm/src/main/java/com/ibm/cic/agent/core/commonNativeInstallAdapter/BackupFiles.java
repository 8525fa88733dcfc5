/*
 * Backs up each regular file that unzipping an artifact over destinationDir will overwrite, then
 * copies them back later. backupFilesInZip saves the copies in the backup directory as 0, 1, 2 and
 * so on, and writes a properties list that maps each number to the file's absolute path. restore
 * reads that list, copies every file back, and deletes the copies, the list and the directory. The
 * list file is what links the two calls: restore does nothing when it is absent.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Saves the files that unzipping an artifact will replace, in a backup directory with a list of
 * where each one came from, and restores them later.
 */
public class BackupFiles {

	private static final String LIST_FILE = "backup.properties"; //$NON-NLS-1$

	private final File backupDir;
	private final boolean enableBackup;

	public BackupFiles(File backupDir) {
		this(backupDir, true);
	}

	public BackupFiles(File backupDir, boolean enableBackup) {
		this.backupDir = backupDir;
		// When false, backupFilesInZip returns at once and writes nothing to the backup directory.
		this.enableBackup = enableBackup;
	}

	/**
	 * Copies each existing file under destinationDir that the zip holds into the backup directory.
	 */
	public void backupFilesInZip(IArtifact artifact, URL zipURL, File destinationDir, IProgressMonitor monitor) throws IOException {
		if (!enableBackup)
			return;
		Properties list = new Properties();
		ZipInputStream zin = new ZipInputStream(zipURL.openStream());
		try {
			for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
				File target = new File(destinationDir, entry.getName());
				if (!entry.isDirectory() && target.isFile()) {
					// The key is the number of files saved so far. So the first replaced file is
					// stored as backupDir/0 and listed as 0=<its absolute path>.
					String key = String.valueOf(list.size());
					backupDir.mkdirs();
					copy(target, new File(backupDir, key));
					list.setProperty(key, target.getAbsolutePath());
				}
			}
		} finally {
			zin.close();
		}
		// The list is written only when at least one file was saved, so a zip that replaces
		// nothing leaves no list and a later restore returns at once.
		if (!list.isEmpty()) {
			OutputStream out = new FileOutputStream(new File(backupDir, LIST_FILE));
			try {
				list.store(out, null);
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Puts the saved files back where they came from and removes the backup.
	 */
	public void restore(IProgressMonitor monitor) throws IOException {
		File listFile = new File(backupDir, LIST_FILE);
		if (!listFile.exists())
			return;
		Properties list = new Properties();
		InputStream in = new FileInputStream(listFile);
		try {
			list.load(in);
		} finally {
			in.close();
		}
		monitor.beginTask(Messages.restoring, list.size());
		for (Iterator i = list.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			File saved = new File(backupDir, key);
			File target = new File(list.getProperty(key));
			// The original parent directory is created first, so the copy can be written even if
			// that directory no longer exists.
			target.getParentFile().mkdirs();
			copy(saved, target);
			saved.delete();
			monitor.worked(1);
		}
		listFile.delete();
		backupDir.delete();
		monitor.done();
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
