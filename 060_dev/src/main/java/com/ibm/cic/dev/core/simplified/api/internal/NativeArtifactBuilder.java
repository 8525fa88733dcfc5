/*
 * Collects loose files, directories and existing archives, then writes them into one zip in an
 * output directory, named from an id and a version. The add methods only record entries. create
 * writes archive contents first and loose files second, the same order getEntries uses to list
 * names and report duplicates. When no version was set, create derives one from a hash of the
 * content, so the version follows the content rather than the order of the adds. setId and
 * setOutputDir need to be called before create.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.downloads.DigestUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.Exclusion;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.zip.ZipOutputStream;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class NativeArtifactBuilder {

	private List<FileEntry> fFiles;
	private List<ArchiveEntry> fArchives;
	private File fTargetDir;
	private String fId;
	private Version fVersion;
 
	/**
	 * Null keeps the zip stream's default name encoding; create applies it before any entry is
	 * written.
	 */
	private String encoding = null;

	public NativeArtifactBuilder() {
		super();
		fFiles = new ArrayList<FileEntry>();
		fArchives = new ArrayList<ArchiveEntry>();
	}
	
	public FileEntry addFile(File f) throws IllegalArgumentException {
		return addFile(f, null, null, null, null);
	}

	public FileEntry addFile(File f, File relative) {
		return addFile(f, relative, null, null, null);
	}
	
	public FileEntry addFile(File f, File relative, Exclusion excludes) {
		return addFile(f, relative, null, null, excludes);
	}

	public FileEntry addFile(File f, File relative, String subFolder) {
		return addFile(f, relative, subFolder, null, null);
	}
	
	public FileEntry addFile(File f, String subFolder) {
		return addFile(f, null, subFolder, null, null);
	}
	
	public FileEntry addFile(File f, File relative, String subFolder, String newFileName) {
		return addFile(f, relative, subFolder, newFileName, null);
	}	

	public FileEntry addFile(File f, String subFolder, String newFileName) {
		return addFile(f, null, subFolder, newFileName, null);
	}	
	
	/**
	 * Each shorter addFile overload ends here, passing null for what it omits. A missing file
	 * throws; an excluded file is not recorded and null is returned, so callers must allow for a
	 * null result.
	 */
	public FileEntry addFile(File f, File relative, String subFolder, String newFileName, Exclusion excludes) {
		FileEntry entry = null;
		if (!f.exists()) {
			throw new IllegalArgumentException(Messages.NativeArtifactBuilder_err_file_not_exist);
		}
		if (excludes == null || !excludes.isExcluded(f)) {
			entry = new FileEntry(f, relative, subFolder, newFileName);
			fFiles.add(entry);
		}
		return entry;
	}

	public ArchiveEntry addArchive(File archiveFile, String subFolder) {
		ArchiveEntry entry = new ArchiveEntry(archiveFile, subFolder);
		fArchives.add(entry);
		return entry;
	}

	public void addDirectory(File dir, boolean recurse, File relDir, boolean root, boolean includeEmpty) {
		addDirectory(dir, recurse, relDir, null, root, includeEmpty);
	}
	
	/**
	 * The root directory gets no entry of its own. Below it, each subdirectory gets a directory
	 * entry when includeEmpty is set, whether or not it is empty. With recurse false,
	 * subdirectories are recorded as single entries, like files. An excluded subdirectory is still
	 * recursed into, so only its own entry is dropped. Every level passes down the same relDir.
	 */
	public void addDirectory(File dir, boolean recurse, File relDir, Exclusion excludes, boolean root, boolean includeEmpty) {
		if (dir.exists() && dir.isDirectory() && dir.canRead()) {
			if (!root && includeEmpty && (excludes == null || !excludes.isExcluded(dir))) {
				fFiles.add(new FileEntry(dir, relDir));
			}
			File []files = dir.listFiles();
			for (int i = 0; i <files.length; i++) {
				if (recurse && files[i].isDirectory()) {
					addDirectory(files[i], recurse, relDir, excludes, false, includeEmpty);
				} else {
					if (excludes == null || !excludes.isExcluded(files[i])) {
						fFiles.add(new FileEntry(files[i], relDir));
					}
				}
			}
		} else {
			throw new IllegalArgumentException(Messages.bind(Messages.NativeArtifactBuilder_err_no_read_dir, dir.getPath()));
		}
	}

	public int getFileCount() {
		return getEntries().size();
	}

	public List<String> getEntries() {
		return getEntries(null);
	}
	
	/**
	 * Archive names are taken before loose file names, and the first occurrence of a name wins. A
	 * repeated name is reported once in duplicates unless it ends with a slash, so shared
	 * directory entries do not count; passing null skips reporting. Example: an archive entry
	 * lib/a.dll followed by a file entry of the same name gives one lib/a.dll in the result and
	 * lib/a.dll in duplicates.
	 */
	public List<String> getEntries(List<String> duplicates) {
		List<String> fileEntries = new ArrayList<String>();
		Iterator<ArchiveEntry> iterArchives = fArchives.iterator();
		while (iterArchives.hasNext()) {
			ArchiveEntry ae = iterArchives.next();
			List<String> entries = ae.getEntryNames();
			Iterator<String> iterEntries = entries.iterator();
			while (iterEntries.hasNext()) {
				String entry = iterEntries.next();
				if (fileEntries.contains(entry)) {
					if (!entry.endsWith("/")) {//$NON-NLS-1$
						if (duplicates != null && !duplicates.contains(entry)) {
							duplicates.add(entry);
						}
					}
				} else {
					fileEntries.add(entry);
				}
			}
		}
		Iterator<FileEntry> iterFileEntries = fFiles.iterator();
		while (iterFileEntries.hasNext()) {
			FileEntry fe = iterFileEntries.next();
			String entry = fe.getEntryName();
			if (fileEntries.contains(entry)) {
				if (!entry.endsWith("/")) {//$NON-NLS-1$
					if (duplicates != null && !duplicates.contains(entry)) {
						duplicates.add(entry);
					}
				}
			} else {
				fileEntries.add(entry);
			}
		}
		
		return fileEntries;
	}
	
	public void setId(String id) {
		fId = id;
	}

	public void setVersion(Version ver) {
		fVersion = ver;
	}
	
	public void setOutputDir(File dir) {
		fTargetDir = dir;
	}
	
	/**
	 * With overwrite false, an existing artifact is returned as is, without checking that it
	 * matches the current entries.
	 */
	public File create(boolean overwrite) throws CoreException {
		boolean failed = false;
		if (fVersion == null) {
			computeVersion();
		}
		String fileName = CoreNomenclature.createNativeArtifactName(fId, fVersion);
		File target = new File(fTargetDir, fileName);
		if (target.exists()) {
			if (!overwrite) {
				return target;
			} else {
				target.delete();
			}
		}
		
		FileOutputStream fout = null;
		ZipOutputStream zout = null;
		try {
			fout = new FileOutputStream(target);
			zout = new ZipOutputStream(fout);
			
			if (this.encoding != null){
				zout.setEncoding(this.encoding);
			}
			// Archives go in before loose files, matching getEntries.
			addArchiveEntries(zout);
			addFileEntries(zout);
			return target;
		} catch (Exception ex) {
			// On any failure, the finally block deletes the partly written zip after both streams
			// are closed.
			failed = true;
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.NativeArtifactBuilder_err_create_failed, ex);
			throw new CoreException(err);
		} finally {
			FileUtil.close(zout);
			FileUtil.close(fout);
			zout = null;
			fout = null;
			if (failed) {
				target.delete();
			}
		}
		
	}

	private void addFileEntries(ZipOutputStream zout) throws IOException {
		Iterator<FileEntry> iter = fFiles.iterator();
		while (iter.hasNext()) {
			FileEntry next = iter.next();
			next.addFileToZip(zout);
		}
	}

	private void addArchiveEntries(ZipOutputStream zout) throws IOException {
		Iterator<ArchiveEntry> iter = fArchives.iterator();
		while (iter.hasNext()) {
			ArchiveEntry next = iter.next();
			next.addContentsToZip(zout);
		}
	}

	/**
	 * Hash strings from file entries, then from archive entries, are deduplicated and sorted
	 * before digesting, so the order of adds does not matter and repeated content counts once.
	 * Example: strings b and a feed the digest as a then b in either order. The MD5 digest is
	 * returned as hex; if MD5 is unavailable the error is logged and null is returned.
	 */
	public String computeHash() throws IOException {
		List<String> contentHashes = new ArrayList<String>();
		for (FileEntry entry : fFiles) {
			List<String> hashStrings = entry.getHashStrings();
			for (String hashString : hashStrings) {
				if (!contentHashes.contains(hashString)) {
					contentHashes.add(hashString);
				}
			}
		}

		for (ArchiveEntry entry : fArchives) {
			List<String> hashStrings = entry.getEntryHashStrings();
			for (String hashString : hashStrings) {
				if (!contentHashes.contains(hashString)) {
					contentHashes.add(hashString);
				}
			}
		}

		Collections.sort(contentHashes);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");//$NON-NLS-1$
			for (String contentHash : contentHashes) {
				digest.update(Encodings.UTF8.toBytes(contentHash));
			}
			return DigestUtil.bytesToHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			CICDevCore.getDefault().logException(e);
		}
		return null;
	}

	public void computeVersion() throws CoreException {
		try {
			// The content hash becomes the qualifier of version 1.0.0, so the version changes
			// whenever the hashed content does.
			fVersion = CoreNomenclature.safeToVersion(String.format("1.0.0.%s", computeHash())); //$NON-NLS-1$
		} catch (IOException ex) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.NativeArtifactBuilder_err_create_failed, ex);
			CICDevCore.getDefault().logException(ex);
			throw new CoreException(err);
		}
	}

	public Version getVersion() {
		return fVersion;
	}
	
	public void setEncoding(String encoding){
		this.encoding = encoding;
	}
}
