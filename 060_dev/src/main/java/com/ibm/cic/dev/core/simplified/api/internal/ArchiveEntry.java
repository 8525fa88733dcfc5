package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.CICDevCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Entry representing an existing archive. The entry can return the contents of
 * the archive and their contents, or push the contents of the archive to an
 * open zip out stream.
 * 
 *
 */
class ArchiveEntry extends AbstractEntry {

	/**
	 * The referenced archive. Can be a zip/jar/war.
	 */
	private File theArchive;

	/**
	 * Constructor.
	 * 
	 * @param archive
	 *            zip/jar/war to be represented as an entry
	 */
	ArchiveEntry(File archive) {
		this(archive, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param archive
	 *            zip/jar/war to be represented as an entry
	 * @param subFolder
	 *            sub folder to place the archive. Can be ""
	 */
	ArchiveEntry(File archive, String subFolder) {
		super(subFolder);
		theArchive = archive;
	}

	/**
	 * Return a list of all the entry names contained in the archive. All the
	 * entries could be prefixed by the sub folder if one was specified for this
	 * entry.
	 * 
	 * @return a list of all the entry names contained in the archive. Returns
	 *         <code>null</code> if an error occurred.
	 */
	public List<String> getEntryNames() {
		List<String> entryNames = new ArrayList<String>();

		ZipFile zip = null;
		try {
			// Each method opens its own ZipFile and closes it in finally. A failed close is logged
			// and not rethrown.
			zip = new ZipFile(theArchive);
			Enumeration<ZipEntry> entries = zip.getEntries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				String targetEntryName = getTargetEntryName(entry);

				entryNames.add(targetEntryName);
			}

			return entryNames;
		} catch (IOException e) {
			// not logged here; the failure is reported as a null result
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e1) {
					CICDevCore.getDefault().logException(e1);
				}
			}
		}

		// This is reached only after an IOException, so callers get null rather than a partial
		// list and must check for it.
		return null;
	}

	/**
	 * Return a list of content hashes of this object. Each item of the list has
	 * a representation of the entry name and it's hash value.
	 * 
	 * @return a list of content hashes of this object. Returns
	 *         <code>null</code> if an error occurred.
	 */
	public List<String> getEntryHashStrings() {
		List<String> hashes = new ArrayList<String>();

		ZipFile zip = null;
		try {
			zip = new ZipFile(theArchive);
			Enumeration<ZipEntry> entries = zip.getEntries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				String targetEntryName = getTargetEntryName(entry);

				// Directory entries keep an empty hash. Only file contents are digested.
				String hash = ""; //$NON-NLS-1$
				if (!entry.isDirectory()) {
					InputStream is = zip.getInputStream(entry);
					try {
						// The hash is computed under the target name, which includes the sub
						// folder.
						hash = computeHash(targetEntryName, is, entry.getSize());
					} finally {
						FileUtil.close(is);
					}
				}

				// each parent directory gets an empty hash value
				List<String> parentDirectories = getParentDirectories(targetEntryName);
				// Parents are emitted for every entry, and duplicates are not removed. "a/x" and
				// "a/y" each add "a/: ".
				for (String parentDir : parentDirectories) {
					hashes.add(getHashString(parentDir, ""));
				}

				// Add the entry itself
				hashes.add(getHashString(targetEntryName, hash));
			}

			return hashes;
		} catch (IOException e) {
			// not logged here; the failure is reported as a null result
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e1) {
					CICDevCore.getDefault().logException(e1);
				}
			}
		}

		return null;
	}

	/**
	 * Push the contents of the archive to the open zip output stream
	 * 
	 * @param zout
	 *            an open zip output stream. Not <code>null</code>
	 * 
	 * @throws IOException
	 *             on any exception adding entries to the zipout stream
	 *             <p>
	 *             N.B. This method will not close the zip stream.
	 */
	public void addContentsToZip(ZipOutputStream zout) throws IOException {

		// Unlike the two list methods, an IOException here propagates to the caller, after the
		// archive has been closed.
		ZipFile zip = null;
		try {
			zip = new ZipFile(theArchive);
			Enumeration<ZipEntry> entries = zip.getEntries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				String targetEntryName = getTargetEntryName(entry);

				// prepare a new zip entry for this
				ZipEntry targetEntry = new ZipEntry(targetEntryName);

				// add the entry to the zip output stream
				zout.putNextEntry(targetEntry);

				if (entry.isDirectory()) {
					entry.setSize(0);
				} else {
					InputStream is = zip.getInputStream(entry);

					try {
						FileUtility.copyStream(is, zout);
					} finally {
						FileUtil.close(is);
					}
				}

				// Every entry is closed, directories included. The zip output stream itself stays
				// open for the caller.
				zout.closeEntry();
			}
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e1) {
					CICDevCore.getDefault().logException(e1);
				}
			}
		}
	}

	private String getTargetEntryName(ZipEntry entry) {
		return getTargetEntryName(entry.getName(), entry.isDirectory());
	}
}
