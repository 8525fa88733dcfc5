/*
 * Maps an installer version to the selector names defined for it, and each selector name to its
 * allowed values. The static block registers two selector sets, at 0.0.1 and 1.2.0, in a shared
 * VersionHolder. It also fills the "nl" values once by reflection. Name lookups go through
 * sVersions.get; a null set yields an empty array or false. Value lists depend on the selector
 * name alone, except "os", whose list also depends on the version compared with 1.1.1.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.osgi.framework.Version;

public class VersionedPredefinedSelectors {

	/**
	 * Shared by every lookup and filled only in the static block, so its contents are fixed after
	 * the class loads.
	 */
	private static VersionHolder sVersions = new VersionHolder();

	/**
	 * Boundary for the "os" values: versions below 1.1.1 get the three-entry list, and 1.1.1 and
	 * above get the full list.
	 */
	private static final Version DELTA_111 = new Version(1, 1, 1);
	
	private static final String[] ARCH_VALS = { "ia64", "ia64_32", "PA_RISC",
			"ppc", "sparc", "x86", "x86_64", "s390" };

	private static final String[] OS_VALS = { "aix", "linux", "solaris",
			"win32", "hpux", "macosx", "zos", "os400"};
	private static final String[] PRE_111_OS_VALS = { "linux", "solaris", "win32"};

	private static final String[] WS_VALS = { "win32", "gtk", "motif",
			"unknown", "carbon", "wpf"};

	private static final String[] OS_VERSION_VALS = { "win32_vista" };

	// will be initalized from the ProfileLangaugeCodes class fields.
	private static String[] NL_VALS = null;

	private static final String[] BOOL = {"true", "false"};
	
	private static final String[] ACCESS_RIGHTS = {CicCommonSettings.AccessRights.ADMIN_MODE.toString(),
						CicCommonSettings.AccessRights.NON_ADMIN_MODE.toString(),
						CicCommonSettings.AccessRights.GROUP_MODE.toString()};

	/**
	 * Names for the set registered at 0.0.1; sels_120 repeats them and adds "isBeta" and
	 * "accessRights".
	 */
	private static final String[] pre120 = { "arch", "os", "ws", "nl",
			"os_version"};

	private static final String[] sels_120 = { "arch", "os", "ws", "nl",
			"os_version", "isBeta", "accessRights" };

	static {
		sVersions.addVersion(new SelectorSet(new Version(0, 0, 1), pre120));
		sVersions.addVersion(new SelectorSet(new Version(1, 2, 0), sels_120));

		// initialize all the NL values
        Field[] fields = ProfileLanguageCode.class.getFields();
        // Collects the String values of the public static fields of ProfileLanguageCode;
        // non-String fields are skipped.
        ArrayList NLVals = new ArrayList();
        try {
	        for (int i=0; i<fields.length; i++ ){
	        		int mods = fields[i].getModifiers();
	        		if (Modifier.isStatic(mods) && Modifier.isPublic(mods)){
	        			// For a static field, Field.get ignores its object argument, so passing
	        			// the class object still reads the static value.
	        			Object val = fields[i].get(ProfileLanguageCode.class);
	        			if (val instanceof String)
	        				NLVals.add(val);
	        		}	
	        }
	        
	        // Reached only if no field access threw; on an exception NL_VALS stays null, so the
	        // "nl" lookup yields null and checkValue returns false for it.
	        NL_VALS = new String[NLVals.size()];
	        NLVals.toArray(NL_VALS);
	        NLVals.clear();
        } catch (IllegalArgumentException e ) {
        		e.printStackTrace();
        } catch (IllegalAccessException e){ 
        		e.printStackTrace();
        }
	}

	/**
	 * Returns the set's own array, which is the static array itself, so callers must not modify
	 * it.
	 */
	public static String[] getPredefinedSelectors(Version im) {
		SelectorSet set = (SelectorSet) sVersions.get(im);
		if (set != null) {
			return set.getSelectors();
		}
		return new String[0];
	}

	/**
	 * False for a version below every registered selector set, as getPredefinedSelectors gives
	 * none for it.
	 */
	public static boolean isPrefinedSelector(String selectorId, Version imVer) {
		SelectorSet set = (SelectorSet) sVersions.get(imVer);
		if (set == null)
			return false;
		String[] sels = set.getSelectors();
		for (int i = 0; i < sels.length; i++) {
			if (sels[i].equals(selectorId)) {
				return true;
			}
		}

		return false;
	}

	public static String[] getPredefinedSelectorValues(String selector,
			Version ver) {
		if ("os".equals(selector)) {
			// Example: for 1.0.0, DELTA_111.compareTo gives a positive result, so the short list
			// is returned. For 1.1.1 it gives 0, and for a null version the check is skipped; both
			// return OS_VALS.
			if (ver != null && DELTA_111.compareTo(ver) > 0)
				return PRE_111_OS_VALS;
			return OS_VALS;
		}
		if ("ws".equals(selector)) {
			return WS_VALS;
		}
		if ("os_version".equals(selector)) {
			return OS_VERSION_VALS;
		}
		if ("arch".equals(selector)) {
			return ARCH_VALS;
		}
		if ("nl".equals(selector)) {
			return NL_VALS;
		}
		if ("accessRights".equals(selector)) {
			return ACCESS_RIGHTS;
		}
		if ("isBeta".equals(selector)) {
			return BOOL;
		}
		// Null for any name not listed above, whatever the version.
		return null;
	}

	public static boolean checkValue(String selectorId, String selectorValue,
			Version imVer) {
		// Only the version checked in getPredefinedSelectorValues affects the lookup, so an
		// unknown or custom selector id returns false whatever its value.
		String[] vals = getPredefinedSelectorValues(selectorId, imVer);
		if (vals != null) {
			for (int i = 0; i < vals.length; i++) {
				if (vals[i].equals(selectorValue)) {
					return true;
				}
			}

			return false;
		}
		// not checking selector on unknown version or custom selector
		return false;
	}

	/**
	 * Same test as isPrefinedSelector: true only when the selector appears in the set chosen for
	 * that version.
	 */
	public static boolean valid(String selector, Version im) {
		SelectorSet set = (SelectorSet) sVersions.get(im);
		if (set != null) {
			String[] sels = set.getSelectors();
			for (int i = 0; i < sels.length; i++) {
				if (sels[i].equals(selector)) {
					return true;
				}
			}
			return false;
		}
		return false;

	}

	public static Version[] getDeltaPoints() {
		return sVersions.getVersions();
	}

	/**
	 * Only "isBeta", whose values are "true" and "false", counts as single-selection, for every
	 * version.
	 */
	public static boolean isSingleSelection(String selectorId, Version imVer) {
		return "isBeta".equals(selectorId);
	}

	/**
	 * Pairs a version with selector names; VersionHolder reads the version through
	 * IVersioned.getVersion.
	 */
	private static class SelectorSet implements IVersioned {
		private Version fVer;

		private String[] fSelectors;

		SelectorSet(Version ver, String[] selectors) {
			fVer = ver;
			fSelectors = selectors;
		}

		public Version getVersion() {
			return fVer;
		}

		String[] getSelectors() {
			return fSelectors;
		}
	}
}
