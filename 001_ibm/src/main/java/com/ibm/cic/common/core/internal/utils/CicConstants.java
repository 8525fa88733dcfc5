/*
 * Holds shared constants for model file extensions and maps a model element type to its extension.
 * getFileExt tests a series of model interfaces in a fixed order. It loads each interface by name
 * on first use and caches it in a static field. fileMatchesDEFAULT_EXTENSIONS compares the text
 * after a file name's last dot against the same extension set.
 */
package com.ibm.cic.common.core.internal.utils;

import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;

import java.util.Arrays;
import java.util.HashSet;

public class CicConstants {

	public static final String EMPTY_STR = ""; //$NON-NLS-1$
	
	public static final ICicLocation EMPTY_LOCATION = new CicFileLocation(EMPTY_STR);

	public static final String DEFAULT_IU_EXT = "iu"; //$NON-NLS-1$
	public static final String DEFAULT_SU_EXT = "su"; //$NON-NLS-1$
	public static final String DEFAULT_ASSEMBLY_EXT = "assembly"; //$NON-NLS-1$
	public static final String DEFAULT_OFFERING_EXT = "offering"; //$NON-NLS-1$
	public static final String DEFAULT_FIX_EXT = "fix"; //$NON-NLS-1$

	private static final String ZIP_FILE_DOT_EXT = ".zip"; //$NON-NLS-1$

	/**
	 * @return the file extension of zip files, with its dot
	 */
	public static String getZipFileDotExt() {
		return ZIP_FILE_DOT_EXT;
	}

	/**
	 * Holds the five extensions without dots, so lookups must strip the dot first, as
	 * fileMatchesDEFAULT_EXTENSIONS does.
	 */
	public static final HashSet DEFAULT_EXTENSIONS = new HashSet(Arrays.asList(new String[] { CicConstants.DEFAULT_IU_EXT, CicConstants.DEFAULT_SU_EXT, CicConstants.DEFAULT_ASSEMBLY_EXT, CicConstants.DEFAULT_OFFERING_EXT, CicConstants.DEFAULT_FIX_EXT }));

	/**
	 * Returns whether a file name matches one of the CIC specific extensions.
	 * 
	 * @param fileName
	 *            the name of the file to check.
	 * @return <code>true</code> if it matches,<code>false</code> otherwise.
	 */
	public static boolean fileMatchesDEFAULT_EXTENSIONS(String fileName) {
		// For "a.b.offering" the last dot is found, and "offering" is looked up, giving true. With
		// no dot, lastIndexOf returns -1, so the whole name is compared and "iu" alone matches.
		// The match is case-sensitive, so "x.IU" gives false. A null name throws
		// NullPointerException.
		return DEFAULT_EXTENSIONS.contains(fileName.substring(fileName.lastIndexOf('.') + 1));
	}

	/**
	 * Filled lazily by getFileExt and never cleared; access is unsynchronized, so two first calls
	 * may each load the class.
	 */
	static Class offeringClassCache;
	static Class shareableUnitClassCache;
	static Class assemblyClassCache;
	static Class fixClassCache;
	static Class installableUnitClassCache;

	/**
	 * Order decides the result: the first interface the class implements wins. A type implementing
	 * both IOffering and IInstallableUnit therefore yields "offering", not "iu".
	 */
	public static String getFileExt(Class elementClass) {
		Class offeringClass = offeringClassCache;
		if (offeringClass == null) {
			try {
				offeringClass = Class.forName("com.ibm.cic.common.core.model.IOffering"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// Turns the checked exception into an Error, so callers of getFileExt need no
				// catch, but a missing model type stops the call.
				throw new NoClassDefFoundError(e.getMessage());
			}
			offeringClassCache = offeringClass;
		}
		// Class.isAssignableFrom is true for the interface itself or any implementer; a null
		// elementClass throws NullPointerException.
		if (offeringClass.isAssignableFrom(elementClass)) {
			return CicConstants.DEFAULT_OFFERING_EXT;
		}

		Class shareableUnitClass = shareableUnitClassCache;
		if (shareableUnitClass == null) {
			try {
				shareableUnitClass = Class.forName("com.ibm.cic.common.core.model.IShareableUnit"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			shareableUnitClassCache = shareableUnitClass;
		}
		if (shareableUnitClass.isAssignableFrom(elementClass)) {
			return CicConstants.DEFAULT_SU_EXT;
		}

		Class assemblyClass = assemblyClassCache;
		if (assemblyClass == null) {
			try {
				assemblyClass = Class.forName("com.ibm.cic.common.core.model.IAssembly"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			assemblyClassCache = assemblyClass;
		}
		if (assemblyClass.isAssignableFrom(elementClass)) {
			return CicConstants.DEFAULT_ASSEMBLY_EXT;
		}

		Class fixClass = fixClassCache;
		if (fixClass == null) {
			try {
				fixClass = Class.forName("com.ibm.cic.common.core.model.IFix"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			fixClassCache = fixClass;
		}
		if (fixClass.isAssignableFrom(elementClass)) {
			return CicConstants.DEFAULT_FIX_EXT;
		}

		Class installableUnitClass = installableUnitClassCache;
		if (installableUnitClass == null) {
			try {
				installableUnitClass = Class.forName("com.ibm.cic.common.core.model.IInstallableUnit"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			installableUnitClassCache = installableUnitClass;
		}
		if (installableUnitClass.isAssignableFrom(elementClass)) {
			return CicConstants.DEFAULT_IU_EXT;
		}

		// Reached when no listed interface fits, so callers must handle null.
		return null;
	}

	/**
	 * A zero-length array that can be shared, since an empty array has no elements to change.
	 */
	public static final String[] EMPTY_STR_ARRAY = new String[0];

	/**
	 * The extension of jar files, with its dot.
	 */
	public static String getJarFileExt() {
		// Returns the extension without a leading dot; getJarFileDotExt gives the dotted form.
		return "jar"; //$NON-NLS-1$
	}

	/**
	 * The extension of jar files, with its dot.
	 */
	public static String getJarFileDotExt() {
		return ".jar"; //$NON-NLS-1$
	}
}
