package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Entry representing a file (or folder) on disk. Its entry name is its path relative to the
 * relative folder (its bare name without one), optionally renamed, under the sub folder.
 */
class FileEntry extends AbstractEntry {

	private final File fFile;
	private final File fRelative;
	private final String fNewName;

	FileEntry(File file, File relative) {
		this(file, relative, null, null);
	}

	FileEntry(File file, File relative, String subFolder, String newFileName) {
		super(subFolder);
		fFile = file;
		fRelative = relative;
		fNewName = newFileName;
	}

	/** The name of the entry in the archive, with forward slashes. */
	public String getEntryName() {
		String name = fNewName != null ? fNewName : fFile.getName();
		String parent = ""; //$NON-NLS-1$
		if (fRelative != null && fFile.getParentFile() != null) {
			String base = fRelative.getAbsolutePath();
			String dir = fFile.getParentFile().getAbsolutePath();
			if (dir.startsWith(base) && dir.length() > base.length())
				parent = dir.substring(base.length() + 1) + '/';
		}
		return getTargetEntryName(parent + name, fFile.isDirectory());
	}

	/** The hash lines of the entry: each parent folder with an empty hash, then the entry. */
	public List<String> getHashStrings() throws IOException {
		List<String> hashes = new ArrayList<String>();
		String entryName = getEntryName();
		for (String parent : getParentDirectories(entryName))
			hashes.add(getHashString(parent, "")); //$NON-NLS-1$
		String hash = ""; //$NON-NLS-1$
		if (!fFile.isDirectory()) {
			InputStream is = new FileInputStream(fFile);
			try {
				hash = computeHash(entryName, is, fFile.length());
			} finally {
				FileUtil.close(is);
			}
		}
		hashes.add(getHashString(entryName, hash));
		return hashes;
	}

	/** Writes the entry (and the file's content) to the open zip stream, which stays open. */
	public void addFileToZip(ZipOutputStream zout) throws IOException {
		zout.putNextEntry(new ZipEntry(getEntryName()));
		if (!fFile.isDirectory()) {
			InputStream is = new FileInputStream(fFile);
			try {
				FileUtility.copyStream(is, zout);
			} finally {
				FileUtil.close(is);
			}
		}
		zout.closeEntry();
	}
}
