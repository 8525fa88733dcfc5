/*
 * Gathers translated copies of one license text file, keyed by locale. setRootFile clears the map
 * and, for a non-null file, registers that file under the default locale's language. It then goes
 * two folders up, opens the nl folder there, and looks in each recognised locale directory for a
 * licenses folder holding a file with the root's name. Each match is added under its locale
 * directory name, replacing an earlier entry with the same key. Lookups, getters and dispose all
 * work on this shared map.
 */
package com.ibm.cic.author.core.atoms;

import com.ibm.cic.author.core.ILocalCodes;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Collection of license.txt files under the specified nl folder structure.
 */
public class LicenseTextNLSet {
	
	private static final String LICENSES = "licenses"; //$NON-NLS-1$
	private static final String NL = "nl"; //$NON-NLS-1$
	private File fRoot;
	/**
	 * Maps a locale string to the NLFile for that locale.
	 */
	private HashMap fNLFiles = new HashMap();
	
	public void setRootFile(File file) {
		fNLFiles.clear();
		fRoot = file;
		if (file != null)
			readNLStructure();
	}
	
	public boolean containsLocale(String locale) {
		// Returns true only when the locale has a non-null entry.
		if (fNLFiles.get(locale) != null)
			return true;
		return false;
	}
	
	public NLFile getFile(String locale) {
		return (NLFile)fNLFiles.get(locale);
	}
	
	public NLFile[] getFiles() {
		Collection vals = fNLFiles.values();
		NLFile [] ret = new NLFile[vals.size()];
		// Array order follows HashMap iteration, which is not specified.
		return (NLFile[]) vals.toArray(ret);
	}
	
	public String[] getDefinedLocales() {
		Collection c = fNLFiles.keySet();
		String[] ret = new String[c.size()];
		return (String[]) c.toArray(ret);
	}
	
	/**
	 * An existing entry for the same locale is replaced.
	 */
	protected void add(String locale, File f) {
		fNLFiles.put(locale, new NLFile(locale, f));
	}
	
	public File getRootFile() {
		return fRoot;
	}
	
	public class NLFile {
		public NLFile(String locale, File f) {
			fFile = f;
			fLocale = locale;
		}
		public File fFile;
		public String fLocale;
	}
	
	private void readNLStructure() {
		// The root is added under the JVM default language, such as "en". An nl folder with that
		// same name is added later and replaces it.
		add(Locale.getDefault().getLanguage(), fRoot);
		File parent = fRoot.getParentFile();
		if (parent == null) return;
		
		// For root "x/licenses/license.txt", parent becomes "x", so each locale is checked at
		// "x/nl/<locale>/licenses/license.txt".
		parent = parent.getParentFile(); //folder containing the licenses folder
		if (parent == null) return;
		
		File nl = new File(parent, NL);
		if (nl.exists() && nl.isDirectory()) {
			File [] nlRoots = nl.listFiles(new NLDirFilter());
			for (int i = 0; i < nlRoots.length; i++) {
				File licFolder = new File(nlRoots[i], LICENSES);
				if (licFolder.exists() && licFolder.isDirectory()) {
					// The filter matches the exact root file name, so each licenses folder gives
					// at most one match.
					File[] licMatches = licFolder.listFiles(new TxtFilter(fRoot.getName()));
					for (int t = 0; t < licMatches.length; t++) {
						add(nlRoots[i].getName(), licMatches[t]);
					}
				}
			}
		}
		
	}
	
	private class TxtFilter implements FilenameFilter {

		private String fLicName;
		public TxtFilter(String licFileName) {
			fLicName = licFileName;
		}
		
		/* (non-Javadoc)
		 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		 */
		public boolean accept(File dir, String name) {
			return fLicName.equals(name);
		}
		
	}
	
	private class NLDirFilter implements FileFilter {

		/* (non-Javadoc)
		 * @see java.io.FileFilter#accept(java.io.File)
		 */
		public boolean accept(File file) {
			// Only existing, readable directories pass. Their names are then checked against the
			// fixed locale codes.
			if (file.isDirectory() && file.canRead() && file.exists()) {
				return accept(file, file.getName());
			}
			return false;
		}

		/**
		 * Accepts only the fourteen listed ILocalCodes names; any other folder name is skipped.
		 */
		public boolean accept(File dir, String name) {
			if (ILocalCodes.CZECH.equals(name)) return true;
			if (ILocalCodes.FRENCH.equals(name)) return true;
			if (ILocalCodes.GERMAN.equals(name)) return true;
			if (ILocalCodes.HUNGARIAN.equals(name)) return true;
			if (ILocalCodes.ITALIAN.equals(name)) return true;
			if (ILocalCodes.JAPANESE.equals(name)) return true;
			if (ILocalCodes.KOREAN.equals(name)) return true;
			if (ILocalCodes.POLISH.equals(name)) return true;
			if (ILocalCodes.PORTUGUESE.equals(name)) return true;
			if (ILocalCodes.RUSSIAN.equals(name)) return true;
			if (ILocalCodes.SIMPLIFIED_CHINESE.equals(name)) return true;
			if (ILocalCodes.SPANISH.equals(name)) return true;
			if (ILocalCodes.TRADITIONAL_CHINESE_1.equals(name)) return true;
			if (ILocalCodes.TRADITIONAL_CHINESE_2.equals(name)) return true;
	
			return false;
		}
		
	}

	public void dispose() {
		fNLFiles.clear();
		fRoot = null;	
	}
}
