package com.ibm.cic.dev.core.atoms;

import com.ibm.cic.author.core.ILocalCodes;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds a collection of LicenseText folders that represent the NL folders for a
 * license.
 * 
 * Will always represent the main locale.nl of the parent. This means that if
 * the given file is for another lang, one of the nl files provided by this
 * class will be the same file.
 * 
 */
public class LicenseTextNLSet {
	private static final String LICENSES = "licenses"; //$NON-NLS-1$
	private static final String NL = "nl"; //$NON-NLS-1$

	private File fRoot;
	private HashMap fNLFiles;

	/**
	 * Constructs a NLset object.
	 */
	public LicenseTextNLSet() {
		fNLFiles = new HashMap();
	}

	/**
	 * Sets the given file as the root plugin side entry for a license. If the
	 * parent structure follows the default NL specifications, the existance of
	 * other locale folders will be discovered. Only discovers related NL
	 * licenses if the root file is not null. Will clear the Set of any
	 * previous information.
	 * 
	 * @param file
	 *            root file
	 */
	public void setRootFile(File file) {
		fNLFiles.clear();
		this.fRoot = file;
		if (file != null) {
			readNLStructure();
		}
	}

	/**
	 * @param locale
	 * @return true if a license text for the given locale exists.
	 */
	public boolean containsLocale(String locale) {
		if (fNLFiles.get(locale) != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param locale
	 * @return NLFile that has the same locale code or null if it does not
	 *         exist.
	 */
	public NLFile getFile(String locale) {
		return (NLFile) fNLFiles.get(locale);
	}

	/**
	 * 
	 * @return NLFile set for all of the discovered NL locales.
	 */
	public NLFile[] getFiles() {
		// Order of the returned array follows HashMap iteration and is unspecified.
		Collection vals = fNLFiles.values();
		NLFile[] ret = new NLFile[vals.size()];
		return (NLFile[]) vals.toArray(ret);
	}

	/**
	 * @return String set for the locales discovered. Output does not have the
	 *         license File being returned.
	 */
	public String[] getDefinedLocales() {
		Collection c = fNLFiles.keySet();
		String[] ret = new String[c.size()];
		return (String[]) c.toArray(ret);
	}

	protected void add(String locale, File f) {
		fNLFiles.put(locale, new NLFile(locale, f));
	}

	/**
	 * 
	 * @return the base file that is used as the root for the license text
	 *         information in the NL of the many licenses.
	 */
	public File getRootFile() {
		return fRoot;
	}

	private void readNLStructure() {
		// The root is always entered under the default locale's language, so it also shows up
		// among the NL files.
		add(Locale.getDefault().getLanguage(), fRoot);
		File parent = fRoot.getParentFile();
		if (parent == null) {
			// no parent to search
			return;
		}
		// Goes up two levels from the root file, e.g. <base>/licenses/a.txt looks for
		// <base>/nl/<locale>/licenses/a.txt.
		parent = parent.getParentFile();
		if (parent == null) {
			return;
		}
		File nl = new File(parent, NL);
		if (!nl.exists() || !nl.isDirectory()) {
			// no NL structure exists
			return;
		}
		// listFiles returns null on an I/O error, which would throw in the loop below.
		File[] nlRoots = nl.listFiles(new NLDirFilter());

		for (int i = 0; i < nlRoots.length; i++) {
			File licFolder = new File(nlRoots[i], LICENSES);
			if (licFolder.exists() && licFolder.isDirectory()) {
				File[] licMatches = licFolder.listFiles(new TxtFilter(fRoot
						.getName()));
				for (int t = 0; t < licMatches.length; t++) {
					// A locale found on disk replaces the root entry when it has the same language
					// code.
					add(nlRoots[i].getName(), licMatches[t]);
				}
			}
		}
	}

	// all that get counted as a potential match to a locale.
	private class NLDirFilter implements FileFilter {
		public boolean accept(File file) {
			// Only readable directories whose names are in ILocalCodes.CODES count as locale
			// folders.
			if ((file.isDirectory()) && (file.canRead()) && (file.exists())) {
				return accept(file, file.getName());
			}
			return false;
		}

		public boolean accept(File dir, String name) {
			for (int i = 0; i < ILocalCodes.CODES.length; i++) {
				if (ILocalCodes.CODES[i].equals(name)) {
					return true;
				}
			}
			return false;
		}
	}

	private class TxtFilter implements FilenameFilter {
		private String fLicName;

		public TxtFilter(String licFileName) {
			fLicName = licFileName;
		}

		public boolean accept(File dir, String name) {
			// has to be the same license name
			return fLicName.equals(name);
		}
	}

	public class NLFile {
		public File fFile;
		public String fLocale;

		public NLFile(String locale, File f) {
			this.fFile = f;
			this.fLocale = locale;
		}
	}

	public void dispose() {
		fNLFiles.clear();
		fRoot = null;
	}
}
