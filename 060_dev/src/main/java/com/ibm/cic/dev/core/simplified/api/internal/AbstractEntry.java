package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.utils.UserName;
import com.ibm.cic.common.downloads.DigestValue;
import com.ibm.cic.common.downloads.IContentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * An abstract superclass for an Archive or File Entry.  Contains methods
 * that would be useful for entries e.g. Content Info Computation.
 * 
 *
 */
abstract class AbstractEntry {

	/**
	 * The format to return generated content info hash lines in
	 */
	private String HASH_ENTRY_FORMAT = "{0}: {1}"; //$NON-NLS-1$ //The content hash file line format.
	
	/**
	 * The sub folder to be place the entry under 
	 */
	private String subFolder;

	/**
	 * Constructor without a sub folder.
	 */
	AbstractEntry() {
	}

	/**
	 * Constructor.
	 * 
	 * @param subFolder folder to place the entry 
	 */
	AbstractEntry(String subFolder) {
		// normalize subfolder to forward slashes only
		if (subFolder != null)
			this.subFolder = subFolder.replace('\\', '/');
	}
	
	/**
	 * Return the target entry name from the specified name.
	 * This method adds the sub folder if specified.
	 * 
	 * @param entryName name of the current entry.
	 * @param isDirectory true if entry is a directory
	 * 
	 * @return normalized entry name
	 */
	protected String getTargetEntryName(String entryName, boolean isDirectory) {
		// A directory entry that already ends in a backslash counts as ending in a separator, so
		// it gets no second slash after normalizing.
		StringBuffer buff = new StringBuffer();
		
		if (subFolder != null) {
			buff.append(subFolder);
			buff.append("/"); //$NON-NLS-1$
		}
		buff.append(entryName);
		
		if (isDirectory && !toNormalizedEntryName(entryName).endsWith("/") ) //$NON-NLS-1$
			buff.append("/"); //$NON-NLS-1$
		
		// The whole name is normalized, so backslashes in entryName become forward slashes too:
		// subFolder "x" and entry "a\b" give "x/a/b".
		return toNormalizedEntryName(buff.toString());
	}
	
	/**
	 * Returns the formatted string of entry name and hash value.
	 *
	 * @param entryName
	 * @param hash
	 * @return formatted string entry name and hash value
	 */
	protected String getHashString(String entryName, String hash) {
		// Example: "a/b.txt" and hash "h" give "a/b.txt: h". Directories are bound with an empty
		// hash, giving "a/: ".
		return NLS.bind(HASH_ENTRY_FORMAT, entryName, hash);
	}
	
	/**
	 * Return a list of parent directories from the specified target entry
	 * 
	 * @param targetEntryName the name of the current entry
	 * 
	 * @return list of parent directories from the specified target entry
	 */
	protected List<String> getParentDirectories(String targetEntryName) {
		List<String> parentDirectories = new ArrayList<String>();
		// The last part is never a parent. "a/b/c.txt" gives "a/" and "a/b/". For "a/b/", split
		// drops the trailing empty part, so only "a/" is returned. A name with no slash gives an
		// empty list.
		String[] entryParts = targetEntryName.split("/"); //$NON-NLS-1$
		StringBuffer currentPath = new StringBuffer();
		for (int i = 0; i < entryParts.length -1; i++) {
			currentPath.append(entryParts[i]);
			currentPath.append("/"); //$NON-NLS-1$
			parentDirectories.add(currentPath.toString());
		}
			
		return parentDirectories;
	}
	
	/**
	 * Compute the hash value for the specified input stream.
	 * 
	 * @param entryName name of the current entry
	 * @param is inputstream of current entry
	 * @param size size of current entry
	 * 
	 * @throws IOException if an exception occurs
	 */
	protected String computeHash(final String entryName,
			InputStream is,
			long size) throws IOException {
		ContentInfoComputation cic = new ContentInfoComputation(new byte[4096]);
		
		// The entry name reaches the digest computation only through toString of this anonymous
		// UserName.
		UserName userName = new UserName() {
			@Override
			public String toString() {
				return entryName;
			}
		};
		// The algorithm named here and in the lookup below must match, or the digest lookup
		// misses.
		IContentInfo ci = cic.computeDigest(userName, is, size, "MD5", new NullProgressMonitor()); //$NON-NLS-1$
		return new DigestValue("MD5", ci.getMessageDigest("MD5")).getDigestAsString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Return normalized entry name with forward slash as separator
	 * 
	 * @param entryName the name of the entry
	 * 
	 * @return normalized entry name
	 */
	protected String toNormalizedEntryName (String entryName){
		return entryName.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
